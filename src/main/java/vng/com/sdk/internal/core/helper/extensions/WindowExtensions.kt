/*
 * Thin wrappers that pass a view and its params straight to a WindowManager. getDisplayHeight
 * reads the current window bounds through currentWindowMetrics, which needs API level 30 or later.
 */
package vng.com.sdk.internal.core.helper.extensions

import android.view.View
import android.view.WindowManager

fun addView(wm: WindowManager, view: View, params: WindowManager.LayoutParams) {
    wm.addView(view, params)
}

fun updateView(wm: WindowManager, view: View, params: WindowManager.LayoutParams) {
    wm.updateViewLayout(view, params)
}

fun removeView(wm: WindowManager, view: View) {
    wm.removeView(view)
}

fun getDisplayHeight(wm: WindowManager): Int = wm.currentWindowMetrics.bounds.height()
