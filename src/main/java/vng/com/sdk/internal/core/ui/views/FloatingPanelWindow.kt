/*
 * Shows a panel as an application-panel window over the activity's window, sliding it up from the
 * bottom edge and back down. show adds the inflated panel just below the screen, then a posted
 * animateIn moves it to sit on the bottom edge and plays a 200 px rise. hide plays a 200 px drop
 * and removes the window after ANIM_DURATION. isShowing blocks a second show or hide.
 * removeAfterHide clears references only if no newer panel has replaced them. The anchor centres
 * and setActive work on btn_anchor inside the panel and do nothing useful without one.
 */
package vng.com.sdk.internal.core.ui.views

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import vng.com.sdk.R
import vng.com.sdk.internal.core.helper.extensions.addView
import vng.com.sdk.internal.core.helper.extensions.getDisplayHeight
import vng.com.sdk.internal.core.helper.extensions.removeView
import vng.com.sdk.internal.core.helper.extensions.updateView

class FloatingPanelWindow(private val activity: Activity) {

  private var panelView: View? = null
  private var anchorView: View? = null
  private var windowManager: WindowManager? = null
  private var isShowing = false

  /**
   * Horizontal centre including scale, e.g. left 100, width 40 and scaleX 1.2 give 100 + 24 = 124.
   */
  val anchorCenterX: Float
    get() {
      // anchorView is cleared only after removal, so a hiding panel still reports its position
      // until then.
      val v = anchorView ?: return 0f
      val loc = IntArray(2)
      v.getLocationOnScreen(loc)
      return loc[0] + v.width * v.scaleX / 2f
    }

  val anchorCenterY: Float
    get() {
      val v = anchorView ?: return 0f
      val loc = IntArray(2)
      v.getLocationOnScreen(loc)
      return loc[1] + v.height * v.scaleY / 2f
    }

  fun show() {
    if (isShowing) return
    // Returns before anything is set when the activity is finishing or destroyed.
    if (activity.isFinishing || activity.isDestroyed) return
    val wm = (activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager) ?: return
    windowManager = wm

    val displayHeight = getDisplayHeight(wm)
    val view = LayoutInflater.from(activity).inflate(R.layout.layout_floating_panel, null)
    anchorView = view.findViewById(R.id.btn_anchor)

    // Added below the bottom edge first; moved into place once its height is known
    val panelParams = WindowManager.LayoutParams(
      WindowManager.LayoutParams.MATCH_PARENT,
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
      WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
      PixelFormat.TRANSLUCENT
    ).apply {
      gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
      // Its top starts at the display height, so the panel is added out of sight below the screen.
      y = displayHeight
      // The panel window is tied to the activity window's token; before the decor view is attached
      // this token can be null.
      token = activity.window.decorView.windowToken
    }
    addView(wm, view, panelParams)

    // Posted so the view has been laid out and view.height is real.
    view.post { animateIn(panelParams, displayHeight, view, wm) }

    panelView = view
    // Set at once, though the slide-in is still pending.
    isShowing = true
  }

  fun hide() {
    if (!isShowing) return
    val view = panelView ?: return
    val wm = windowManager ?: return
    val anim = android.view.animation.TranslateAnimation(0f, 0f, 0f, 200f).apply {
      duration = ANIM_DURATION
      interpolator = android.view.animation.AccelerateDecelerateInterpolator()
      fillAfter = true
    }
    view.startAnimation(anim)
    view.postDelayed({ removeAfterHide(wm, view, this) }, ANIM_DURATION)
    // Cleared before removal, so show() may build a new panel while the old one slides out.
    isShowing = false
  }

  fun isShowing(): Boolean = isShowing

  companion object {
    private const val ANIM_DURATION = 200L

    private fun animateIn(
      panelParams: WindowManager.LayoutParams,
      displayHeight: Int,
      view: View,
      wm: WindowManager
    ) {
      // Bottom aligns with the display, e.g. height 2000 and view 600 give y 1400; the animation
      // then rises from 200 px lower.
      panelParams.y = displayHeight - view.height
      updateView(wm, view, panelParams)
      val anim = android.view.animation.TranslateAnimation(0f, 0f, 200f, 0f).apply {
        // Slide-in takes 300 ms, longer than the 200 ms hide.
        duration = 300L
        interpolator = android.view.animation.AccelerateDecelerateInterpolator()
        fillAfter = true
      }
      view.startAnimation(anim)
    }

    private fun removeAfterHide(
      wm: WindowManager,
      view: View,
      panel: FloatingPanelWindow
    ) {
      // The old window is always removed; only the field reset depends on the identity check.
      removeView(wm, view)
      // References are cleared so the next show() starts from scratch, unless show() has already
      // made a new panel in the meantime.
      if (panel.panelView !== view) return
      panel.panelView = null
      panel.anchorView = null
      panel.windowManager = null
    }
  }

  fun setActive(active: Boolean) {
    val v = anchorView ?: return
    if (active) {
      // Active raises the anchor to 1.2 scale over 150 ms; the centre getters include this scale.
      v.setBackgroundResource(R.drawable.bg_event_gift_on)
      v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150L).start()
    } else {
      v.setBackgroundResource(R.drawable.bg_event_gift)
      v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start()
    }
  }

}
