/*
 * A CoordinatorLayout holding a movable floating button and a row of child buttons. setData sizes
 * the main button, then adds one round button to the row for each active child with an icon URL,
 * in order, and downloads each icon in the background. Tapping the main button flips its expanded
 * state. Tapping a child hands showPage to the child's own click handling. Each setData call
 * appends child buttons without removing earlier ones.
 */
package vng.com.sdk.internal.core.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vng.com.sdk.R
import vng.com.sdk.internal.BitmapUtils
import vng.com.sdk.internal.DimenUtils
import vng.com.sdk.internal.EventButtonBinding
import vng.com.sdk.internal.ReflectionUtils
import vng.com.sdk.internal.SdkCore
import vng.com.sdk.internal.core.data.models.EventButtonChildData
import vng.com.sdk.internal.core.data.models.EventButtonData
import vng.com.sdk.internal.core.ui.widgets.MovableFloatingActionButton

internal class EventButtonView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {
  /**
   * Assigned once in init. It holds the root view, the main button and the child row.
   */
  val binding: EventButtonBinding

  init {
    LayoutInflater.from(context).inflate(R.layout.vng_layout_event_button, this)
    // bind the required child views, failing if one is missing
    val button = ViewBindings.findChildViewById<MovableFloatingActionButton>(this, R.id.button)
      ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.button))
    val lltChild = ViewBindings.findChildViewById<LinearLayout>(this, R.id.lltChild)
      ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.lltChild))
    // Reached only when both views were found; otherwise construction throws.
    binding = EventButtonBinding(this, button, lltChild)
  }

  fun setData(data: EventButtonData) {
    // Size in pixels taken from a Material dimension. Every button size, icon size and row margin
    // below derives from it.
    val buttonSize = context.resources.getDimension(com.google.android.material.R.dimen.m3_small_touch_target_size).toInt()
    val childPadding = DimenUtils.dpToPx(3)


    // set main button
    val bitLoading = runCatching {
      ContextCompat.getDrawable(context, R.drawable.vng_button_circle)?.let {
        BitmapUtils.drawableToBitmap(
          it,
          buttonSize,
          buttonSize
        )
      }
    }
    // If getDrawable returns null, the result is a success holding null. The main button is then
    // neither configured nor hidden.
    if (bitLoading.isSuccess) {
      val loadingBitmap = bitLoading.getOrNull()
      if (loadingBitmap != null) {
        // scale of button icon
        binding.button.apply {
          // Reaches FloatingActionButton's private impl object and sets its maxImageSize to
          // buttonSize, so the icon can fill the whole button. If the lookup yields null, this
          // step is skipped.
          ReflectionUtils.getFieldValue(FloatingActionButton::class.java, "impl", this)?.let { fab ->
            ReflectionUtils.setFieldValue(
              fab.javaClass,
              "maxImageSize",
              fab,
              buttonSize
            )
          }
          setCustomSize(buttonSize)
          setOnClickListener { toggleExpanded(this, it) }
          setImageBitmap(loadingBitmap)
          // Links the row to the movable button and starts it collapsed.
          setChildView(binding.lltChild)
          applyExpanded(false, 0L)
        }
      }
    }
    // Only a thrown failure hides the button.
    if (bitLoading.exceptionOrNull() != null) {
      // hide button
      binding.button.hide()
    }

    // update padding for lltChild
    (binding.lltChild.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = buttonSize + childPadding
    (binding.lltChild.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin = buttonSize + childPadding


    // Above, the row got side margins of buttonSize + childPadding, for example 144 + 9 = 153 px,
    // which keeps children clear of the main button. Inactive children are dropped and the rest
    // sorted by ascending order. sortedBy is stable, so ties keep their list order.
    data.children.filter { it.isActive }.sortedBy { it.order }.forEach { childData ->
      val iconUrl = childData.icon

      // A child whose URL is null, empty or whitespace gets no button at all.
      if (iconUrl.isNullOrBlank()) return@forEach
      val childButton = FloatingActionButton(context).apply {
        // scale of button icon
        ReflectionUtils.setFieldValue(FloatingActionButton::class.java, "maxImageSize", this, buttonSize)
        ReflectionUtils.getFieldValue(FloatingActionButton::class.java, "impl", this)?.let { fab ->
          ReflectionUtils.setFieldValue(
            fab.javaClass,
            "maxImageSize",
            fab,
            buttonSize
          )
        }
        // A placeholder image shown until the downloaded icon arrives. If it fails or is missing,
        // the button stays without an image.
        val loadingResult = runCatching {
          ContextCompat.getDrawable(context, R.drawable.vng_button_circle_loading)?.let {
            BitmapUtils.drawableToBitmap(
              it,
              buttonSize,
              buttonSize
            )
          }
        }
        if (loadingResult.isSuccess) {
          val b = loadingResult.getOrNull()
          if (b != null) setImageBitmap(b)
        }
        setCustomSize(buttonSize)
        setOnClickListener { onChildClick(childData, it) }
      }
      val childLp = ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      ).apply {
        leftMargin = childPadding
        rightMargin = childPadding
      }
      // Added synchronously in sorted order, so the row's order does not depend on which download
      // finishes first.
      binding.lltChild.addView(childButton, childLp)

      // load the child icon in the background and show it on the button
      CoroutineScope(Dispatchers.IO).launch {
        // A bad URL, a network error, or decodeStream returning null ends the coroutine and leaves
        // the placeholder.
        val iconBitmap = runCatching {
          URL(iconUrl).openStream().use { BitmapFactory.decodeStream(it) }
        }.getOrNull() ?: return@launch
        // Scaled to a buttonSize square without keeping its aspect ratio.
        val scaledBitmap = Bitmap.createScaledBitmap(iconBitmap, buttonSize, buttonSize, true)
        // The view is only touched on the main thread.
        withContext(Dispatchers.Main) {
          childButton.setImageBitmap(scaledBitmap)
        }
      }
    }
  }

  companion object {
    private fun showPage(path: String) {
      val app = SdkCore
      val instance = app.instance
      // Opens the page by path through the SDK instance, passing null as the second argument.
      instance.showPage(path, null)
    }

    private fun onChildClick(childData: EventButtonChildData, it: View) {
      // showPage is handed over as a (String) -> Unit callback, and the child data decides whether
      // and how to use it.
      childData.handleClick(Companion::showPage)
    }

    private fun toggleExpanded(button: MovableFloatingActionButton, v: View) {
      button.setExpanded(!button.isExpanded())
    }
  }
}
