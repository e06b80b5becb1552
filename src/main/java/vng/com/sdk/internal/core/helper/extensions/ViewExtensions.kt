package vng.com.sdk.internal.core.helper.extensions

import android.content.Context
import android.content.res.Resources
import android.os.SystemClock
import android.view.View

object DateExtensions {
    /** Epoch milliseconds. */
    fun getCurrentTimestamp(): Long = System.currentTimeMillis()
}

object DimensionExtensions {
    fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).toInt()
}

object ViewExtensions {
    private const val SAFE_CLICK_INTERVAL_MS = 500L

    /** A click listener that ignores clicks coming within 500 ms of the last one it took. */
    fun setOnSafeClickListener(view: View, onSafeClick: (View) -> Unit) {
        var lastClick = -SAFE_CLICK_INTERVAL_MS
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClick >= SAFE_CLICK_INTERVAL_MS) {
                lastClick = now
                onSafeClick(it)
            }
        }
    }
}

fun Context.getOrientation(): Int = resources.configuration.orientation

/** block's result, or orElse's when block throws. */
inline fun <T> tryOrElse(block: () -> T, orElse: () -> T): T =
    try {
        block()
    } catch (e: Exception) {
        orElse()
    }
