/*
 * Builds an expandable event button: a main floating button plus a row of child buttons in
 * lltChild. setData sizes and decorates the main button, links it to lltChild and starts it not
 * visible, then adds one same-sized child button per visible child that has a title. Child icons
 * are loaded on an IO coroutine after each button is already added. A main-button click flips its
 * expanded state. A child click goes through onChildClick, which sends tracking to the imported
 * core SdkCore and page opening to the SdkCore in vng.com.sdk.internal.
 */
package vng.com.sdk.internal.core.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import vng.com.sdk.R
import vng.com.sdk.databinding.LayoutFloatingButtonBinding
import vng.com.sdk.internal.core.SdkCore
import vng.com.sdk.internal.core.data.models.EventButtonChildData
import vng.com.sdk.internal.core.data.models.EventButtonData
import vng.com.sdk.internal.core.helper.extensions.dpToPx
import vng.com.sdk.internal.core.helper.extensions.getField
import vng.com.sdk.internal.core.helper.extensions.setField
import vng.com.sdk.internal.core.helper.extensions.toBitmap
import vng.com.sdk.internal.core.ui.widgets.MovableFloatingActionButton

class EventButtonsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CoordinatorLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this layout as parent, so the main button and lltChild live inside it.
     */
    val binding = LayoutFloatingButtonBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Used as the main button's click listener; the clicked view is not consulted.
     */
    private fun toggleExpanded(fab: MovableFloatingActionButton, v: View) {
        fab.isExpanded = !fab.isExpanded
    }

    /**
     * A click hands the child a tracker, whose events go to SdkCore with null extras, then runs the
     * child's action, which opens a path as an SDK page.
     */
    private fun onChildClick(data: EventButtonChildData, v: View) {
        // The tracker is set again on every click, replacing any earlier one.
        data.setTrackListener(::trackChildEvent)
        data.handleClick { path -> vng.com.sdk.internal.SdkCore.getInstance().showPage(path, null) }
    }

    private fun trackChildEvent(eventName: String) {
        SdkCore.getInstance().trackEvent(eventName, null)
    }

    fun setData(data: EventButtonData) {
        // size is the dimension resource in pixels, truncated to Int; margin is 3dp in pixels,
        // used as the gap around each button.
        val size = context.resources.getDimension(R.dimen.custom_size_event_fab).toInt()
        val margin = 3.dpToPx()
        // If loading or scaling the icon throws, the main button is hidden. If the drawable is
        // simply null, nothing here runs and the button is left as inflated.
        runCatching {
            ContextCompat.getDrawable(context, R.drawable.ic_main_fab)?.toBitmap(size, size)
        }.onSuccess { bitmap ->
            bitmap?.let {
                // The FAB's internal impl keeps its own max image size, so it is overridden by reflection
                FloatingActionButton::class.java.getField<Any>("impl", binding.button)?.let { impl ->
                    impl.javaClass.setField("maxImageSize", impl, size)
                }
                binding.button.setCustomSize(size)
                binding.button.setOnClickListener { toggleExpanded(binding.button, it) }
                binding.button.setImageBitmap(it)
                binding.button.setChildView(binding.lltChild)
                binding.button.setFabVisible(false, 0L)
            }
        }.onFailure {
            binding.button.hide()
        }
        (binding.lltChild.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = size + margin
        (binding.lltChild.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin = size + margin

        // lltChild is not cleared first, so each call appends its children after any already
        // there. Hidden children are dropped and the rest are sorted by
        // EventButtonChildComparator. A null or blank title skips the child, since the title is
        // also the icon name.
        data.getChildren().filter { it.isVisibleButton() }.sortedWith(EventButtonChildComparator())
            .forEach { child ->
                child.getTitle()?.takeIf { it.isNotBlank() }?.let { iconName ->
                    FloatingActionButton(context).apply {
                        // maxImageSize is set both on the button and on its internal impl, so the
                        // image can fill the custom size.
                        FloatingActionButton::class.java.setField("maxImageSize", this, size)
                        FloatingActionButton::class.java.getField<Any>("impl", this)?.let { impl ->
                            impl.javaClass.setField("maxImageSize", impl, size)
                        }
                        // A failed background bitmap is ignored; the button is still added with no
                        // image until its icon loads.
                        runCatching {
                            ContextCompat.getDrawable(context, R.drawable.ic_background_child_fab)
                                ?.toBitmap(size, size)
                        }.getOrNull()?.let {
                            setImageBitmap(it)
                        }
                        setCustomSize(size)
                        setOnClickListener { v -> onChildClick(child, v) }
                        val params = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        params.leftMargin = margin
                        params.rightMargin = margin
                        binding.lltChild.addView(this, params)

                        // Runs off the main thread with the title as icon name and this button as
                        // target.
                        CoroutineScope(Dispatchers.IO).launch {
                            loadEventIcon(iconName, size, this@apply)
                        }
                    }
                }
            }
    }

}
