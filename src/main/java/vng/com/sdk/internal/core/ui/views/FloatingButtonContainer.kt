/*
 * Hosts the main event floating button in a coordinator layout inflated under a full-screen theme.
 * On construction the button gets its size and icon, is linked to the child container and starts
 * not visible. setRead repeats those steps with either the read or the new-event icon. The two
 * listener properties forward to the button and keep a copy. showAt places the button and then
 * shows the container, and attachTo passes the window manager and params to the button with the
 * binding root.
 */
package vng.com.sdk.internal.core.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import vng.com.sdk.R
import vng.com.sdk.databinding.LayoutFloatingButtonBinding
import vng.com.sdk.internal.core.helper.extensions.toBitmap
import vng.com.sdk.internal.core.ui.widgets.DragStateListener
import vng.com.sdk.internal.core.ui.widgets.PositionChangedListener

class FloatingButtonContainer : CoordinatorLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr)

    /**
     * Declared before the init block, so it is already inflated when setupButton runs; moving it
     * below init would make setupButton see it uninitialised.
     */
    val binding = LayoutFloatingButtonBinding.inflate(
        LayoutInflater.from(ContextThemeWrapper(context, R.style.EventSDK_Theme_FullScreen)),
        this
    )

    init {
        setupButton()
    }

    private fun setupButton() {
        val size = context.resources.getDimension(R.dimen.custom_size_main_fab).toInt()
        runCatching {
            ContextCompat.getDrawable(context, R.drawable.ic_event)?.toBitmap(size, size)
        }.onSuccess { bitmap ->
            bitmap?.let {
                binding.button.setCustomSize(size)
                binding.button.setImageBitmap(it)
                binding.button.setChildView(binding.lltChild)
                binding.button.setFabVisible(false)
            }
        }.onFailure {
            // Hidden only when loading throws; a null drawable leaves the button unchanged.
            binding.button.hide()
        }
    }

    var positionChangedListener: PositionChangedListener? = null
        set(value) {
            // The button receives the value, null included, before the copy is stored.
            binding.button.setPositionChangedListener(value)
            field = value
        }

    var dragStateListener: DragStateListener? = null
        set(value) {
            binding.button.setDragStateListener(value)
            field = value
        }

    fun setRead(isRead: Boolean) {
        val size = context.resources.getDimension(R.dimen.custom_size_main_fab).toInt()
        runCatching {
            // true restores the same icon used at construction; false shows the new-event icon.
            ContextCompat.getDrawable(context, if (isRead) R.drawable.ic_event else R.drawable.ic_new_event)?.toBitmap(size, size)
        }.onSuccess { bitmap ->
            bitmap?.let {
                binding.button.setCustomSize(size)
                binding.button.setImageBitmap(it)
                binding.button.setChildView(binding.lltChild)
                binding.button.setFabVisible(false, 0L)
            }
        }.onFailure {
            binding.button.hide()
        }
    }

    fun showAt(lastOffsetX: Float, lastOffsetY: Float) {
        binding.button.showAt(lastOffsetX, lastOffsetY)
        visibility = VISIBLE
    }

    fun attachTo(wm: WindowManager, lp: WindowManager.LayoutParams) {
        binding.button.attachTo(wm, lp, binding.root)
    }

}
