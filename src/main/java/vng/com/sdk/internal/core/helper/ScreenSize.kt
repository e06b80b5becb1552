package vng.com.sdk.internal.core.helper

import android.content.res.Resources

/** The display's size in its natural (portrait) orientation: width the short side, height the long. */
object ScreenSize {
    private val metrics get() = Resources.getSystem().displayMetrics

    fun getWidthInPixels(): Int = minOf(metrics.widthPixels, metrics.heightPixels)

    fun getHeightInPixels(): Int = maxOf(metrics.widthPixels, metrics.heightPixels)
}
