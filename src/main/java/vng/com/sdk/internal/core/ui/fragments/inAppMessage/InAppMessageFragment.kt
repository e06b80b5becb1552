/*
 * Shows one in-app message, taken from the view model's current model, either as a web page in the
 * WebView (H5 types) or as a native header, half modal or full modal inflated from a view stub.
 * showMessage tracks the display, picks the form by message type and binds it; each native bind
 * method and the H5 path then call scheduleDismiss, which sets up an auto-dismiss timer or a
 * tap-outside handler. setUpViews and onConfigurationChanged wait for a laid-out root and then
 * post positionContent or repositionContent to size and animate the content. onEnter and
 * onDestroyView call updateLayoutForState, which reshapes the host activity's container and window
 * for the message type. The three nullable bindings are shared by sizing, animation and touch
 * code, and the isDismissing flag makes dismissMessage and finishActivityOnce act only once,
 * whether dismissal comes from the close button, the timer, an action, a swipe or onStop.
 */
package vng.com.sdk.internal.core.ui.fragments.inAppMessage

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.cardview.widget.CardView
import androidx.core.view.WindowCompat
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vng.com.sdk.R
import vng.com.sdk.core.data.models.TrackingType
import vng.com.sdk.core.interfaces.SdkProvider
import vng.com.sdk.databinding.FullModalBinding
import vng.com.sdk.databinding.HalfModalBinding
import vng.com.sdk.databinding.HeaderBinding
import vng.com.sdk.databinding.InAppMessageBinding
import vng.com.sdk.databinding.MainActivityBinding
import vng.com.sdk.internal.SdkCore
import vng.com.sdk.internal.core.broadcastReceiver.BroadcastResult
import vng.com.sdk.internal.core.broadcastReceiver.ResultBroadcaster
import vng.com.sdk.internal.core.data.models.ActionType
import vng.com.sdk.internal.core.data.models.InAppMessageModel
import vng.com.sdk.internal.core.data.models.InAppMessagePayload
import vng.com.sdk.internal.core.data.models.InappMessageAction
import vng.com.sdk.internal.core.data.models.MessageType
import vng.com.sdk.internal.core.di.components.InjectionComponent
import vng.com.sdk.internal.core.enums.TrackingSource
import vng.com.sdk.internal.core.helper.Logger
import vng.com.sdk.internal.core.helper.ScreenSize
import vng.com.sdk.internal.core.helper.extensions.DateExtensions
import vng.com.sdk.internal.core.helper.extensions.DimensionExtensions
import vng.com.sdk.internal.core.helper.extensions.ViewExtensions
import vng.com.sdk.internal.core.helper.extensions.getOrientation
import vng.com.sdk.internal.core.notification.push.PushTracker
import vng.com.sdk.internal.core.ui.base.BaseBindingFragment
import vng.com.sdk.internal.core.ui.views.CustomWebView

/**
 * Fragment for a single in-app message; the base class supplies the binding, the view model, the
 * host activity and the hooks overridden here (sizing, setUpViews, showMessage, onEnter,
 * commitDismiss).
 */
class InAppMessageFragment :
    BaseBindingFragment<InAppMessageBinding, InAppMessageViewModel>() {

    /**
     * Set only once the header stub is inflated; animateOut, positionContent and the tap-outside
     * check read it, and they skip their header work while it is null.
     */
    private var headerBinding: HeaderBinding? = null
    /**
     * Set when the half-modal stub is inflated; applyMessageTypeLayout and the tap-outside check
     * look up the card through it.
     */
    private var halfModalBinding: HalfModalBinding? = null
    /**
     * Set on every full-modal bind, including retries; a non-null value tells bindFullModalLayout
     * that the stub is already inflated and the card can be reused.
     */
    private var fullModalBinding: FullModalBinding? = null
    /**
     * Becomes true on the first dismissMessage or finishActivityOnce call and is not reset in this
     * class, so every later dismissal request returns at once.
     */
    private var isDismissing = false

    /**
     * Builds the root binding by hand: each child is looked up by ID, and a missing one raises a
     * NullPointerException that names the resource. The root view is cast to FrameLayout, so the
     * layout's top-level element must be one.
     */
    override fun inflateBinding(inflater: LayoutInflater): InAppMessageBinding {
        // Inflated with no parent, so the root has no layout params at first; the header branch of
        // updateLayoutForState copes with that by creating FrameLayout params when the cast fails.
        val view = inflater.inflate(R.layout.in_app_message, null, false)
        val fltContent = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.fltContent)
            ?: throw missingViewException(view, R.id.fltContent)
        val imgClose = ViewBindings.findChildViewById<ImageView>(view, R.id.imgClose)
            ?: throw missingViewException(view, R.id.imgClose)
        val stubFullModal = ViewBindings.findChildViewById<ViewStub>(view, R.id.viewStubFullModal)
            ?: throw missingViewException(view, R.id.viewStubFullModal)
        val stubHalfModal = ViewBindings.findChildViewById<ViewStub>(view, R.id.viewStubHalfModal)
            ?: throw missingViewException(view, R.id.viewStubHalfModal)
        val stubHeader = ViewBindings.findChildViewById<ViewStub>(view, R.id.viewStubHeader)
            ?: throw missingViewException(view, R.id.viewStubHeader)
        val webView = ViewBindings.findChildViewById<CustomWebView>(view, R.id.webView)
            ?: throw missingViewException(view, R.id.webView)
        return InAppMessageBinding(
            view as FrameLayout,
            fltContent,
            imgClose,
            stubFullModal,
            stubHalfModal,
            stubHeader,
            webView
        )
    }

    override fun inject(injectionComponent: InjectionComponent) {
        injectionComponent.inject(this)
    }

    override fun getViewModelClass(): Class<InAppMessageViewModel> =
        InAppMessageViewModel::class.java

    /**
     * Native types return WRAP_CONTENT because their size comes from the layout params set in
     * applyMessageTypeLayout and updateHeaderWidth. Otherwise the height is a share of a screen
     * dimension: in portrait, with a 2000 px height, H5_FULL_SCREEN gives 2000 * 90 / 100 = 1800
     * and other types give 1000.
     */
    override fun computeHeight(): Int? {
        val message = getViewModel().currentModel
        val messageType = message?.type

        return if (messageType == MessageType.NATIVE_HEADER ||
            messageType == MessageType.NATIVE_HALF_MODAL ||
            messageType == MessageType.NATIVE_FULL_MODAL
        ) {
            // Managed by explicit layout params
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            // H5_FULL_SCREEN uses 90%, other types a smaller share
            val orientation = getHostActivity()?.getOrientation()
            if (messageType == MessageType.H5_FULL_SCREEN) {
                when (orientation) {
                    // In landscape the base is the screen width in pixels, so a 2400 px width
                    // gives 2160.
                    Configuration.ORIENTATION_PORTRAIT -> ScreenSize.getHeightInPixels() * 90 / 100
                    Configuration.ORIENTATION_LANDSCAPE -> ScreenSize.getWidthInPixels() * 90 / 100
                    else -> ScreenSize.getHeightInPixels() * 90 / 100
                }
            } else {
                // The share is 50% in portrait, 80% in landscape and 70% when the orientation is
                // unknown, and it is paired with the base size picked just below.
                val percentage = when (orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> 50
                    Configuration.ORIENTATION_LANDSCAPE -> 80
                    else -> 70
                }
                val baseSize = when (orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> ScreenSize.getHeightInPixels()
                    Configuration.ORIENTATION_LANDSCAPE -> ScreenSize.getWidthInPixels()
                    else -> ScreenSize.getHeightInPixels()
                }
                // Multiplying before dividing keeps integer precision: 50 * 1999 / 100 = 999,
                // whereas 1999 / 100 * 50 would give 950.
                percentage * baseSize / 100
            }
        }
    }

    /**
     * Wide messages take 90% of a screen dimension, with the height as base in landscape and the
     * width otherwise. Other messages take three quarters of computeHeight; for native types that
     * value is WRAP_CONTENT (-2), so -6 / 4 truncates to -1, the value of MATCH_PARENT.
     */
    override fun computeWidth(): Int? {
        val orientation = getHostActivity()?.getOrientation()
        val message = getViewModel().currentModel
        return if (message?.isWide == true) {
            when (orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> ScreenSize.getHeightInPixels() * 90 / 100
                Configuration.ORIENTATION_PORTRAIT -> ScreenSize.getWidthInPixels() * 90 / 100
                else -> ScreenSize.getWidthInPixels() * 90 / 100
            }
        } else {
            // For non-wide screen: 3/4 of height
            val height = computeHeight()!!
            // Example: an H5_BANNER in portrait on a 2000 px-high screen has a height of 1000, so
            // the width is 1000 * 3 / 4 = 750.
            height * 3 / 4
        }
    }

    /**
     * Calls the base setup first, then arranges for positionContent to run once the root has real
     * bounds, and wires the root's close icon.
     */
    override fun setUpViews() {
        super.setUpViews()
        // Trigger layout positioning based on message type for all types
        val contentView = getBinding().rootView
        // A view that is laid out and has no pending layout request already has final bounds, so
        // positioning can be posted now; otherwise the code waits for the next layout pass.
        if (contentView.isLaidOut() && !contentView.isLayoutRequested()) {
            // View already laid out, post immediately
            val type = getViewModel().currentModel?.type
            if (type != null) {
                // The header gets no delay so its slide-in starts right away; the other types wait
                // 500 ms before applyMessageTypeLayout runs.
                val delay = if (type == MessageType.NATIVE_HEADER) 0L else 500L
                getBinding().rootView.postDelayed({ positionContent(type) }, delay)
            }
        } else {
            // View not yet laid out, wait for layout then post
            contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    val message = getViewModel().currentModel
                    // The model is read when the layout happens, not when the listener is added;
                    // if it is null by then, nothing is posted.
                    val type = message?.type ?: return
                    val delay =
                        if (type == MessageType.NATIVE_HEADER) 0L else 500L
                    getBinding().rootView.postDelayed({ positionContent(type) }, delay)
                }
            })
        }
        // Dismissal is tracked only when both the host activity and the model exist, but the
        // message is dismissed as completed in every case.
        ViewExtensions.setOnSafeClickListener(getBinding().imgClose) {
            val activity = getHostActivity()
            if (activity != null) {
                val message = getViewModel().currentModel
                if (message != null) {
                    PushTracker.trackDismissed(activity, TrackingSource.IN_APP, message.id)
                }
            }
            dismissMessage(true)
        }
    }

    /**
     * After the base call, the web content is clipped to its background's outline. Tracking and
     * rendering need both a host activity and a model; without either the method returns before
     * anything is tracked. Native branches return early because each bind method calls
     * scheduleDismiss itself.
     */
    override fun showMessage() {
        super.showMessage()
        getBinding().fltContent.outlineProvider = ViewOutlineProvider.BACKGROUND
        getBinding().fltContent.clipToOutline = true
        val activity = getHostActivity() ?: return
        val message = getViewModel().currentModel ?: return
        Logger.log(
            Logger.Tag.inAppMessage(),
            "Displaying message: ${message.name}"
        )
        // The display is tracked before any layout is bound, so a message that then fails to
        // render is still counted as displayed.
        PushTracker.trackDisplayed(
            activity,
            TrackingSource.IN_APP,
            message.id
        )
        val type = message.type
        when (type) {
            // Both web types show the content frame and load the payload URL; they fall through to
            // scheduleDismiss at the end.
            MessageType.H5_FULL_SCREEN, MessageType.H5_BANNER -> {
                getBinding().fltContent.visibility = View.VISIBLE
                loadWebContent(activity, message)
            }

            MessageType.NATIVE_HEADER -> {
                bindHeaderLayout(message)
                return
            }

            MessageType.NATIVE_HALF_MODAL -> {
                bindHalfModalLayout(message)
                return
            }

            MessageType.NATIVE_FULL_MODAL -> {
                bindFullModalLayout(message)
                return
            }

            else -> {
                // Any other type is reported as a render error and dismissed as completed; it
                // still reaches scheduleDismiss, and any dismissal that sets up returns at once
                // because isDismissing is already true.
                trackRenderError("unsupported_type", "Unsupported in-app message type: ${message.type}")
                dismissMessage(true)
            }
        }
        // Reached only by the web branches and the unsupported branch.
        scheduleDismiss()
    }

    /**
     * Resources.getResourceName gives the full "package:type/entry" name, which makes a missing
     * view easy to find in the exception message.
     */
    private fun missingViewException(view: View, id: Int): NullPointerException {
        val resourceName = view.resources.getResourceName(id)
        return NullPointerException("Missing required view with ID: $resourceName")
    }

    // Positions the content once the root view has been laid out
    private fun positionContent(type: MessageType) {
        // Runs after layout, when views have measured sizes: the header is resized and then slid
        // in from above, and the modals get their layout params. Web types need nothing here
        // because computeHeight and computeWidth size them.
        when (type) {
            MessageType.NATIVE_HEADER -> {
                updateHeaderWidth()
                // With no inflated header, there is nothing to animate and the call is skipped.
                headerBinding?.rootHeader?.let { slideInFromTop(it) }
            }

            MessageType.NATIVE_HALF_MODAL, MessageType.NATIVE_FULL_MODAL -> applyMessageTypeLayout(type)
            else -> {}
        }
    }

    // Re-applies the layout after an orientation change and shows the content again
    private fun repositionContent(isHeader: Boolean, type: MessageType) {
        // Called after an orientation change; it re-applies the width or modal layout for the new
        // orientation and then shows the root, which onConfigurationChanged had hidden. For web
        // types only the visibility is restored.
        if (isHeader) {
            updateHeaderWidth()
        } else if (type == MessageType.NATIVE_HALF_MODAL || type == MessageType.NATIVE_FULL_MODAL) {
            applyMessageTypeLayout(type)
        }
        getBinding().rootView.visibility = View.VISIBLE
    }

    // ========== NATIVE HEADER LAYOUT ==========

    private fun bindHeaderLayout(message: InAppMessageModel) {
        // WebView hidden, native layout shown instead
        getBinding().fltContent.visibility = View.GONE

        // ViewStub.inflate replaces the stub in its parent, so a second call on the same stub
        // fails; unlike the full modal, the header has no reuse path.
        val inflated = getBinding().stubHeader.inflate()
        val bottomSpacer = ViewBindings.findChildViewById<View>(inflated, R.id.bottomSpacer)
            ?: throw missingViewException(inflated, R.id.bottomSpacer)
        val btnClose = ViewBindings.findChildViewById<ImageView>(inflated, R.id.imgClose)
            ?: throw missingViewException(inflated, R.id.imgClose)
        val imgHeader = ViewBindings.findChildViewById<ImageView>(inflated, R.id.imgHeader)
            ?: throw missingViewException(inflated, R.id.imgHeader)
        val llButtons = ViewBindings.findChildViewById<LinearLayout>(inflated, R.id.llButtons)
            ?: throw missingViewException(inflated, R.id.llButtons)
        val tvMsg = ViewBindings.findChildViewById<TextView>(inflated, R.id.tvMsg)
            ?: throw missingViewException(inflated, R.id.tvMsg)
        val tvTitle = ViewBindings.findChildViewById<TextView>(inflated, R.id.tvTitle)
            ?: throw missingViewException(inflated, R.id.tvTitle)

        // The header root must be a FrameLayout; the binding is stored so that later sizing,
        // animation and touch code can reach it.
        val binding = HeaderBinding(
            inflated as FrameLayout,
            bottomSpacer,
            btnClose,
            imgHeader,
            llButtons,
            tvMsg,
            tvTitle
        )
        headerBinding = binding

        val payload = message.payload

        // Bind text
        payload?.title?.takeIf { it.isNotEmpty() }?.let { tvTitle.text = it; tvTitle.visibility = View.VISIBLE }
        payload?.body?.takeIf { it.isNotEmpty() }?.let { tvMsg.text = it; tvMsg.visibility = View.VISIBLE }

        // Bind image (priority: imageUrl > fallbackImageUrl > hide)
        val imageUrl = payload?.imageUrl ?: payload?.fallbackImageUrl
        if (!imageUrl.isNullOrEmpty()) {
            imgHeader.visibility = View.VISIBLE
            // First attempt, so the retry count passed to error tracking is 0.
            loadImageInto(imageUrl, imgHeader, 0) {
                // Hide image on error
                binding.imgHeader.visibility = View.GONE
            }
            // Image taps are wired only when there is an image to tap.
            setupImageClick(imgHeader, payload)
        }

        // Bind action buttons
        populateActionButtons(llButtons, payload?.actions, bottomSpacer)

        // Close button — track dismissal
        ViewExtensions.setOnSafeClickListener(btnClose) {
            val activity = getHostActivity()
            if (activity != null) {
                PushTracker.trackDismissed(activity, TrackingSource.IN_APP, message.id)
            }
            // In standalone mode the message is dismissed at once; in widget mode the header first
            // slides out and dismisses when the animation ends.
            if (getViewModel().isStandalone()) {
                dismissMessage(true)
            } else {
                animateOut { dismissMessage(true) }
            }
        }

        // Swipe-to-dismiss is set only on the header, not on the modals.
        setupSwipeToDismiss(inflated, message)

        // Setup schedule dismiss
        scheduleDismiss()
    }

    // Swipe up on the header to dismiss it
    private fun setupSwipeToDismiss(headerRoot: View, message: InAppMessageModel) {
        // Follows the finger upward only and dismisses on a release more than 80 dp above the
        // start. Example: down at rawY 500 and up at 380 gives -120 px, which passes the threshold
        // on a density-1 screen (80 px) but not on a density-2 screen (160 px), where the header
        // springs back.
        var downY = 0f
        // The threshold is converted to pixels because it is compared with raw pixel coordinates.
        val threshold = DimensionExtensions.dp(80)
        headerRoot.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning true on DOWN claims the gesture, so the MOVE and UP events reach
                    // this listener.
                    downY = event.rawY
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    val deltaY = event.rawY - downY
                    // Downward movement is not consumed and leaves translationY where it was, so
                    // the header never moves below its resting place.
                    if (deltaY < 0f) {
                        headerRoot.translationY = deltaY
                        true
                    } else {
                        false
                    }
                }

                // CANCEL is handled like UP, so an interrupted gesture either dismisses or springs
                // back over 200 ms.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (event.rawY - downY < -threshold) {
                        val activity = getHostActivity()
                        if (activity != null) {
                            PushTracker.trackDismissed(activity, TrackingSource.IN_APP, message.id)
                        }
                        animateOut { dismissMessage(true) }
                    } else {
                        headerRoot.animate().translationY(0f).setDuration(200L).start()
                    }
                    true
                }

                else -> false
            }
        }
    }

    // ========== NATIVE HALF MODAL LAYOUT ==========

    private fun bindHalfModalLayout(message: InAppMessageModel) {
        // The same pattern as the header: hide the web frame, inflate the stub once, bind the
        // views by ID, then fill them from the payload.
        getBinding().fltContent.visibility = View.GONE

        val inflated = getBinding().stubHalfModal.inflate()
        val bottomSpacer = ViewBindings.findChildViewById<View>(inflated, R.id.bottomSpacer)
            ?: throw missingViewException(inflated, R.id.bottomSpacer)
        // The half-modal root must be a CardView; it becomes the card that applyMessageTypeLayout
        // sizes and the tap-outside check measures.
        val card = inflated as CardView
        val imageView = ViewBindings.findChildViewById<ImageView>(inflated, R.id.imageView)
            ?: throw missingViewException(inflated, R.id.imageView)
        val btnClose = ViewBindings.findChildViewById<ImageView>(inflated, R.id.imgClose)
            ?: throw missingViewException(inflated, R.id.imgClose)
        val llButtons = ViewBindings.findChildViewById<LinearLayout>(inflated, R.id.llButtons)
            ?: throw missingViewException(inflated, R.id.llButtons)
        val tvBody = ViewBindings.findChildViewById<TextView>(inflated, R.id.tvMsg)
            ?: throw missingViewException(inflated, R.id.tvMsg)
        val tvTitle = ViewBindings.findChildViewById<TextView>(inflated, R.id.tvTitle)
            ?: throw missingViewException(inflated, R.id.tvTitle)

        halfModalBinding = HalfModalBinding(
            card,
            bottomSpacer,
            imageView,
            btnClose,
            llButtons,
            tvBody,
            tvTitle
        )

        // Called right after the binding is stored, because applyMessageTypeLayout finds the card
        // through halfModalBinding and returns if it is null.
        applyMessageTypeLayout(MessageType.NATIVE_HALF_MODAL)

        // A local copy gives a stable non-null reference; the field was assigned just above.
        val b = halfModalBinding
        if (b != null) {
            val payload = message.payload

            // The half modal shows title and body under the same non-empty rule as the header.
            payload?.title?.takeIf { it.isNotEmpty() }?.let { b.tvTitle.text = it; b.tvTitle.visibility = View.VISIBLE }
            payload?.body?.takeIf { it.isNotEmpty() }?.let { b.tvBody.text = it; b.tvBody.visibility = View.VISIBLE }

            val imageUrl = payload?.imageUrl ?: payload?.fallbackImageUrl
            if (!imageUrl.isNullOrEmpty()) {
                b.imageView.visibility = View.VISIBLE
                loadImageInto(imageUrl, b.imageView, 0) {
                    b.imageView.visibility = View.GONE
                }
                setupImageClick(b.imageView, payload)
            }

            // No actions means no button row, and for this type the bottom spacer is shown
            // instead.
            populateActionButtons(b.llButtons, payload?.actions, b.bottomSpacer)

            // Unlike the header close button, this one dismisses without an exit animation in both
            // modes.
            ViewExtensions.setOnSafeClickListener(b.btnClose) {
                val activity = getHostActivity()
                if (activity != null) {
                    PushTracker.trackDismissed(activity, TrackingSource.IN_APP, message.id)
                }
                dismissMessage(true)
            }
        }

        // Runs after the bindings exist, because the tap-outside check looks up the card through
        // halfModalBinding.
        scheduleDismiss()
    }

    // ========== NATIVE FULL MODAL LAYOUT ==========

    private fun bindFullModalLayout(message: InAppMessageModel) {
        // Also re-entered as the retry after an image failure; each pass rebuilds the binding from
        // the same card.
        getBinding().fltContent.visibility = View.GONE

        // The stub can only be inflated once; a retry reuses the inflated card
        val inflated = fullModalBinding?.card ?: getBinding().stubFullModal.inflate()
        // The views are looked up inside the reused card on a retry, so their IDs must still
        // resolve there.
        val bottomSpacer = ViewBindings.findChildViewById<View>(inflated, R.id.bottomSpacer)
            ?: throw missingViewException(inflated, R.id.bottomSpacer)
        val card = inflated as CardView
        val btnClose = ViewBindings.findChildViewById<ImageView>(inflated, R.id.imgClose)
            ?: throw missingViewException(inflated, R.id.imgClose)
        val imageView = ViewBindings.findChildViewById<ImageView>(inflated, R.id.imgContainer)
            ?: throw missingViewException(inflated, R.id.imgContainer)
        val llButtons = ViewBindings.findChildViewById<LinearLayout>(inflated, R.id.llButtons)
            ?: throw missingViewException(inflated, R.id.llButtons)
        val progress = ViewBindings.findChildViewById<LinearLayout>(inflated, R.id.llProgress)
            ?: throw missingViewException(inflated, R.id.llProgress)

        // Replaced on every call, so the image container, button row and retry view always refer
        // to the current card's children.
        fullModalBinding = FullModalBinding(
            card,
            bottomSpacer,
            btnClose,
            imageView,
            llButtons,
            progress
        )

        // Sizes the image container before the image load starts, so a load that waits for layout
        // gets the new size.
        applyMessageTypeLayout(MessageType.NATIVE_FULL_MODAL)

        val b = fullModalBinding
        if (b != null) {
            val payload = message.payload

            val imageUrl = payload?.imageUrl ?: payload?.fallbackImageUrl
            if (!imageUrl.isNullOrEmpty()) {
                // The retry view is hidden before each attempt and shown again only through
                // onFail.
                b.progressContainer.visibility = View.GONE
                // On failure the image area turns light gray and the progress container becomes a
                // tap target that runs the whole bind again. That retry clears and rebuilds the
                // buttons, replaces the click listeners and calls scheduleDismiss again, which may
                // start another auto-dismiss timer.
                loadImageInto(imageUrl, b.imageView, 0,
                    onFail = {
                        b.imageView.setBackgroundColor(Color.LTGRAY)
                        // Show the retry view
                        b.progressContainer.visibility = View.VISIBLE
                        ViewExtensions.setOnSafeClickListener(b.progressContainer) {
                            bindFullModalLayout(message) // retry
                        }
                    },
                )
                // The full modal has no title or body; its content is the image and the buttons.
                setupImageClick(b.imageView, payload)
            }

            populateActionButtons(b.llButtons, payload?.actions, b.bottomSpacer)

            ViewExtensions.setOnSafeClickListener(b.btnClose) {
                val activity = getHostActivity()
                if (activity != null) {
                    PushTracker.trackDismissed(activity, TrackingSource.IN_APP, message.id)
                }
                dismissMessage(true)
            }
        }

        scheduleDismiss()
    }

    // ========== SHARED: COMPUTE DIALOG WIDTH ==========

    private fun computeDialogWidth(messageType: MessageType? = null): Int {
        // Landscape widths come from the screen height: 30% for the full modal and 40% for other
        // types. Portrait takes 80% of the width, so a 1080 px-wide screen gives 864 px.
        val orientation = getHostActivity()?.getOrientation()
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val isFullModal = messageType == MessageType.NATIVE_FULL_MODAL

        return if (isLandscape) {
            if (isFullModal) {
                ScreenSize.getHeightInPixels() * 30 / 100
            } else {
                ScreenSize.getHeightInPixels() * 40 / 100
            }
        } else {
            ScreenSize.getWidthInPixels() * 80 / 100
        }
    }

    /**
     * Does nothing until the header is inflated. The header is 90% of the screen width in portrait
     * (1080 px gives 972) and 50% of the screen height in landscape, and it is pinned to the top
     * center.
     */
    private fun updateHeaderWidth() {
        val root = headerBinding?.rootHeader ?: return
        val orientation = getHostActivity()?.getOrientation()
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val width = (if (isLandscape) ScreenSize.getHeightInPixels() else ScreenSize.getWidthInPixels()) *
            (if (isLandscape) 50 else 90) / 100
        // The cast requires the header root's parent to give it FrameLayout params.
        val params = root.layoutParams as FrameLayout.LayoutParams
        params.width = width
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        root.layoutParams = params
        // The new params take effect in the next layout pass.
        root.requestLayout()
    }

    /**
     * Only the two modal types have a card to size; any other type, or a modal whose binding is
     * not yet set, returns without change.
     */
    private fun applyMessageTypeLayout(messageType: MessageType) {
        var targetView: View? = null
        when (messageType) {
            MessageType.NATIVE_HALF_MODAL -> {
                targetView = halfModalBinding?.card
            }

            MessageType.NATIVE_FULL_MODAL -> {
                targetView = fullModalBinding?.card
            }

            else -> {}
        }
        // Lets positionContent and repositionContent call this before a bind method has created
        // the card.
        val root = targetView ?: return

        // For the full modal, the image container gets a fixed 3:4 size and the card wraps it; the
        // half modal instead gets a computed card width.
        if (messageType == MessageType.NATIVE_FULL_MODAL) {
            val orientation = getHostActivity()?.getOrientation()
            val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE

            // Set size for the image container (not card)
            fullModalBinding?.imageView?.let { imgContainer ->
                val params = imgContainer.layoutParams
                if (isLandscape) {
                    // Landscape also starts from the screen width: a 2400 px width gives a height
                    // of 1920 and a width of 1440.
                    val h = ScreenSize.getWidthInPixels() * 80 / 100
                    params.width = h * 3 / 4
                    params.height = h
                } else {
                    // Portrait example: a 1080 px width gives a 864 px width and a 1152 px height,
                    // a 3:4 box.
                    val w = ScreenSize.getWidthInPixels() * 80 / 100
                    params.width = w
                    params.height = w * 4 / 3
                }
                imgContainer.layoutParams = params
            }

            // WRAP_CONTENT for card so it doesn't block touches
            val cardParams = root.layoutParams as FrameLayout.LayoutParams
            cardParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            cardParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            cardParams.gravity = Gravity.CENTER
            root.layoutParams = cardParams
        } else {
            // The half modal's width comes from computeDialogWidth and its height wraps the
            // content, centered in the root frame.
            val params = root.layoutParams as FrameLayout.LayoutParams
            params.width = computeDialogWidth(messageType)
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            root.layoutParams = params
        }
        // Requests a new layout pass so the changed params are applied.
        root.requestLayout()
    }

    // ========== SHARED: ACTION BUTTONS ==========

    private fun populateActionButtons(
        llButtons: LinearLayout,
        actions: List<InappMessageAction>?,
        bottomSpacer: View? = null,
    ) {
        // ALWAYS clear first — prevents duplicates on retry
        llButtons.removeAllViews()

        // Actions without a type are dropped before the first two are kept, so with [untyped, A,
        // B, C] the row shows A and B.
        val validActions = actions
            ?.filter { it.type != null }
            ?.take(2)
            ?: emptyList()

        // With no usable actions the row is hidden; the spacer is shown only for header and half
        // modal, based on the current model's type rather than the caller's.
        if (validActions.isEmpty()) {
            llButtons.visibility = View.GONE
            // Show the spacer when there are no buttons on a header or half modal
            val messageType = getViewModel().currentModel?.type
            bottomSpacer?.visibility =
                if (messageType == MessageType.NATIVE_HEADER || messageType == MessageType.NATIVE_HALF_MODAL) View.VISIBLE else View.GONE
            return
        }

        llButtons.visibility = View.VISIBLE
        // Hide spacer when buttons are present
        bottomSpacer?.visibility = View.GONE

        val ctx = llButtons.context
        val dp8 = DimensionExtensions.dp(8)
        // Parsed once and used for the primary fill, the secondary stroke and the secondary text.
        val primaryColor = Color.parseColor("#FF6900")

        // The sort key is 0 for non-primary and 1 for primary, so primary buttons come last;
        // sortedWith is stable, so buttons with the same key keep their order. Example: [primary
        // "OK", secondary "Later"] becomes ["Later", "OK"].
        validActions
            .sortedWith(compareBy { if (it.style == "primary") 1 else 0 })
            .forEachIndexed { index, action ->
                val isPrimary = action.style == "primary"

                // Use ContextThemeWrapper to apply theme-based styles
                val styleId = if (isPrimary) {
                    // The style is applied through a themed context so the button picks up the
                    // SDK's primary or secondary button style.
                    R.style.VgSdkButtonPrimary
                } else {
                    R.style.VgSdkButtonSecondary
                }
                val button = Button(
                    ContextThemeWrapper(ctx, styleId),
                    null,
                    styleId,
                )
                // Text is kept to one line and truncated at the end, in a small medium-weight sans
                // font, with no forced upper case.
                button.text = action.text
                button.textSize = 10f
                button.isAllCaps = false
                button.setSingleLine(true)
                button.ellipsize = TextUtils.TruncateAt.END
                button.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

                // Programmatic background
                val bg = GradientDrawable()
                // This drawable replaces any background from the style: primary buttons are
                // filled, and secondary ones are white with a 1 dp colored border.
                bg.cornerRadius = DimensionExtensions.dp(4).toFloat()
                if (isPrimary) {
                    bg.setColor(primaryColor)
                } else {
                    bg.setColor(Color.WHITE)
                    bg.setStroke(DimensionExtensions.dp(1), primaryColor)
                }
                button.background = bg
                button.setTextColor(if (isPrimary) Color.WHITE else primaryColor)

                // Reduce padding so long text fits on one line
                button.setPadding(0, DimensionExtensions.dp(4), 0, DimensionExtensions.dp(4))

                // Equal width distribution using weight
                val params = LinearLayout.LayoutParams(
                    0,
                    DimensionExtensions.dp(32),
                    1f,
                )
                // The margin goes only between buttons, so the first one stays flush with the
                // row's start.
                if (index > 0) params.marginStart = dp8
                button.layoutParams = params

                // Click with tracking
                ViewExtensions.setOnSafeClickListener(button) {
                    // Clicks go through the tracking wrapper, which then runs the action.
                    onPayloadActionFor(action)
                }

                llButtons.addView(button)
            }
    }

    // ========== SHARED: HANDLE ACTION ==========

    private fun dismissMessage(
        isCompleted: Boolean,
        isSendBroadcast: Boolean = true,
    ) {
        // The flag is set before any work, so a second request from another path (timer, close
        // button, onStop) does nothing. isCompleted is true for user actions and timers and false
        // for onStop and standalone commitDismiss.
        if (isDismissing) return
        isDismissing = true

        // Standalone mode hides the content and restores the host container and window before
        // asking the host to dismiss the screen.
        if (getViewModel().isStandalone()) {
            // Standalone mode → let the activity dismiss the screen
            getBinding().rootView.visibility = View.GONE
            updateLayoutForState(false)
            getHostActivity()?.dismissScreen(true, false)
        } else {
            // Widget mode → broadcast the result and finish
            ResultBroadcaster.Companion.takeIf { isSendBroadcast }
                ?.let {
                    // When no broadcaster is available nothing is sent, but the activity still
                    // finishes below.
                    SdkProvider.getBroadcaster(SdkCore, it)
                        ?.sendResult(BroadcastResult(isCompleted), "show_in_app_message")
                }
            getHostActivity()?.finish()
        }
    }

    /**
     * Force finish the activity directly.
     * Used for standalone actions that must close the activity (e.g. Deep Link)
     * because updateLayoutForState(false) in standalone mode hides the container
     * instead of actually closing the window.
     */
    private fun finishActivityOnce() {
        // Uses the same flag as dismissMessage, so once this runs, later dismissMessage calls
        // return at once; the flag is set even when there is no activity to finish.
        if (isDismissing) return
        isDismissing = true
        val activity = getHostActivity() ?: return
        activity.finish()
    }

    /**
     * Restores the container and window while the binding still exists, since updateLayoutForState
     * reads the root view, before the base class tears the view down.
     */
    override fun onDestroyView() {
        updateLayoutForState(false)
        super.onDestroyView()
    }

    /**
     * In widget mode, stopping ends the message as not completed; when a dismissal already ran,
     * isDismissing makes this a no-op.
     */
    override fun onStop() {
        super.onStop()
        if (!getViewModel().isStandalone()) {
            dismissMessage(false)
        }
    }

    /**
     * The base onEnter is reached only through updateLayoutForState, and only for web types and
     * unknown types.
     */
    override fun onEnter() {
        updateLayoutForState(true)
    }

    /**
     * The root is hidden first, then re-laid out for the new orientation once it has bounds, using
     * the same 0 ms header / 500 ms other delay as setUpViews; repositionContent makes it visible
     * again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Hide container before orientation change to avoid flicker
        getBinding().rootView.visibility = View.INVISIBLE

        super.onConfigurationChanged(newConfig)

        // Recalculate layout after orientation change
        val contentView = getBinding().rootView
        // The same laid-out check as in setUpViews decides between posting now and waiting for one
        // layout change.
        if (contentView.isLaidOut() && !contentView.isLayoutRequested()) {
            val type = getViewModel().currentModel?.type
            if (type != null) {
                val isHeader = type == MessageType.NATIVE_HEADER
                val delay = if (isHeader) 0L else 500L
                getBinding().rootView.postDelayed({ repositionContent(isHeader, type) }, delay)
            }
        } else {
            contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener removes itself so it fires for this one configuration change
                    // only.
                    v.removeOnLayoutChangeListener(this)
                    val message = getViewModel().currentModel
                    val type = message?.type ?: return
                    val isHeader = type == MessageType.NATIVE_HEADER
                    val delay = if (isHeader) 0L else 500L
                    getBinding().rootView.postDelayed({ repositionContent(isHeader, type) }, delay)
                }
            })
        }
    }

    /**
     * In standalone mode the base dismiss is replaced by dismissMessage with a not-completed
     * result, so the isDismissing guard and the layout restore apply.
     */
    override fun commitDismiss(isForce: Boolean, isExecutePending: Boolean) {
        if (getViewModel().isStandalone()) {
            // Standalone: bypass super.commitDismiss(), use our own dismiss logic
            dismissMessage(false)
        } else {
            super.commitDismiss(isForce, isExecutePending)
        }
    }

    /**
     * The message can always be cancelled.
     */
    override fun isCancelable(): Boolean = true

    /**
     * The message is always treated as full screen by the base class.
     */
    override fun isFullScreen(): Boolean = true

    // ========== SHARED: ANIMATIONS ==========

    private fun slideInFromTop(view: View) {
        // Depends on a measured height, which is why positionContent runs only after layout.
        // Example: a 300 px header with a 40 px dp(20) spacing starts at -340 and decelerates to 0
        // over 350 ms.
        val height = view.height.toFloat()
        val spacing = DimensionExtensions.dp(20).toFloat()
        view.translationY = -height - spacing // Start 20dp above its final position
        view.animate()
            .translationY(0f)
            .setDuration(350)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * With no header, onEnd runs at once, so modals and web content dismiss without an animation.
     * Otherwise the header accelerates upward over 300 ms to its height plus 20 dp off screen, and
     * onEnd runs from withEndAction, which ViewPropertyAnimator calls only when the animation ends
     * without being cancelled.
     */
    private fun animateOut(onEnd: () -> Unit) {
        val view = headerBinding?.rootHeader

        if (view == null) {
            onEnd()
            return
        }

        val targetY = -view.height.toFloat() - DimensionExtensions.dp(20)

        view.animate()
            .translationY(targetY)
            .setDuration(300)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction { onEnd() }
            .start()
    }

    // ========== SHARED: HELPERS ==========

    private fun loadWebContent(activity: Activity, message: InAppMessageModel) {
        // White background behind the page while it loads.
        val webView = getBinding().webView
        webView.setBackgroundColor(Color.WHITE)

        // JavaScript and DOM storage are turned on for the page; overview mode with a wide
        // viewport fits the page to the view's width, and both zoom controls are off.
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setBuiltInZoomControls(false)
        webView.getSettings().setDisplayZoomControls(false)

        // Load errors are only reported as render errors with a retry count of 0; the message
        // stays shown and is not dismissed.
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?,
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                trackRenderError(
                    errorType = "webview_error",
                    errorMessage = "WebView error $errorCode: $description, url=$failingUrl"
                )
            }
        })

        webView.loadUrl(message.payload?.webUrl ?: "")
        // Logged as soon as loading starts, not when the page finishes.
        Logger.logStep("iam_ui_render_done", "5 of 5 steps")
    }

    /**
     * isCreate is true from onEnter and false from onDestroyView and standalone dismissMessage.
     * The host's view binding is cast to MainActivityBinding; when it is null, container is null
     * and every container step is skipped, while the window and root changes still run.
     */
    private fun updateLayoutForState(isCreate: Boolean) {
        val message = getViewModel().currentModel
        val type = message?.type
        val hostActivity = getHostActivity()
        val mainBinding = hostActivity?.getViewBinding() as MainActivityBinding?
        val container = mainBinding?.container
        val isStandaloneMode = getViewModel().isStandalone()

        // Ensure container starts hidden in standalone mode
        if (isCreate && isStandaloneMode && container != null) {
            container.visibility = View.INVISIBLE
        }

        when (type) {
            // On create the header gets a transparent status bar, content drawn behind the system
            // bars, a full-width container pinned to the top, and a window that lets outside
            // touches through. On exit the window is restored and the container wraps and centers
            // again.
            MessageType.NATIVE_HEADER -> {
                if (!isCreate) {
                    setWindowFullscreen(false)
                    container?.let {
                        val lp = it.layoutParams as RelativeLayout.LayoutParams
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                        it.layoutParams = lp
                    }
                } else {
                    // Reset status bar color BEFORE making header transparent
                    val act = getHostActivity()
                    if (act != null) {
                        // The status bar color is set before the window stops fitting system
                        // windows, so the header appears above a transparent bar.
                        act.window.statusBarColor = Color.TRANSPARENT
                        WindowCompat.setDecorFitsSystemWindows(act.window, false)
                    }

                    container?.let {
                        val lp = it.layoutParams as RelativeLayout.LayoutParams
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        lp.removeRule(RelativeLayout.CENTER_IN_PARENT)
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        it.layoutParams = lp
                    }

                    // Set header frame to top
                    val contentLayout = getBinding().rootView
                    // Uses a safe cast with a fallback, because the root may not have FrameLayout
                    // params yet.
                    val fp =
                        contentLayout.layoutParams as? FrameLayout.LayoutParams
                            ?: FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            )
                    fp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    fp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    fp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    // The 8 dp top margin keeps the header off the very top edge.
                    fp.setMargins(0, DimensionExtensions.dp(8), 0, 0)
                    getBinding().rootView.layoutParams = fp
                    getBinding().rootView.requestLayout()

                    // Runs last, after the container and root are sized, and clears the hydrated
                    // state through setWindowFullscreen.
                    setWindowFullscreen(true)
                }
            }

            // On create the container fills its parent and the root fills the container, so the
            // card's CENTER gravity centers it on screen; the view is then marked hydrated. On
            // exit the container shrinks back to wrapping its content.
            MessageType.NATIVE_HALF_MODAL,
            MessageType.NATIVE_FULL_MODAL,
            -> {
                if (!isCreate) {
                    container?.let {
                        val lp = it.layoutParams as RelativeLayout.LayoutParams
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        it.layoutParams = lp
                    }
                } else {
                    container?.let {
                        val lp = it.layoutParams as RelativeLayout.LayoutParams
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                        it.layoutParams = lp
                    }

                    // Dialog sits directly on top of MATCH_PARENT container
                    val contentLayout = getBinding().rootView
                    // Unlike the header branch, this cast has no fallback, so the root must
                    // already have FrameLayout params.
                    val fp = contentLayout.layoutParams as FrameLayout.LayoutParams
                    fp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    fp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    contentLayout.layoutParams = fp

                    markHydrated()
                }
            }

            // Web types only need to be marked hydrated and passed to the base onEnter; they have
            // no exit work.
            MessageType.H5_FULL_SCREEN, MessageType.H5_BANNER -> {
                if (isCreate) {
                    markHydrated()
                    super.onEnter()
                }
            }

            else -> {
                // Unknown types get the base onEnter and no layout changes.
                if (isCreate) super.onEnter()
            }
        }

        // Standalone: show the container after layout is complete
        if (isCreate && isStandaloneMode && container != null) {
            // Posted so that the container is revealed only after the params set above have been
            // queued.
            container.post {
                container.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Switching on resets the hydrated state, lets touches outside the window reach windows behind
     * it, removes the dim, makes the decor transparent and shrinks the window to a full-width,
     * content-high strip at the top. Switching off marks the view hydrated and returns the window
     * to full size with no gravity.
     */
    private fun setWindowFullscreen(isFullscreen: Boolean) {
        val activity = getHostActivity() ?: return
        val window = activity.window ?: return

        if (isFullscreen) {
            resetHydrated()
            // Let touches outside the window reach the windows behind it
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // Ensure decorView background is transparent
            window.decorView.setBackgroundColor(Color.TRANSPARENT)

            // Allow drawing into the display cutout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // This change goes straight into the attributes object; it reaches the window
                // through the setAttributes assignment below, so it must come before it.
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }

            // The attributes are edited in place and then assigned back, because only the
            // assignment makes the window apply them.
            window.getAttributes().apply {
                gravity = Gravity.TOP
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
                window.attributes = this
            }

        } else {
            markHydrated()
            // Restore normal layout & flags
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // As in the fullscreen branch, this cutout change is applied by the attributes
                // assignment that follows.
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            }

            window.getAttributes().apply {
                gravity = Gravity.NO_GRAVITY
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
                window.attributes = this
            }
        }
    }

    // ========== Payload Tracking ==========

    /**
     * Tracks the click of an action button, then runs its action.
     *
     * @param action Message action with type, value and text
     */
    private fun onPayloadActionFor(action: InappMessageAction) {
        // A click is tracked only for an action with a non-empty value, and DISMISS actions are
        // also tracked as dismissals; the action then runs in every case. Example: a DISMISS
        // action with no value tracks only the dismissal.
        val value = action.value
        if (!value.isNullOrEmpty()) {
            val activity = getHostActivity()
            if (activity != null) {
                PushTracker.trackClicked(activity, getViewModel().currentModel?.id, action.text)
            }
        }
        if (action.type == ActionType.DISMISS) {
            val activity = getHostActivity()
            if (activity != null) {
                PushTracker.trackDismissed(activity, TrackingSource.IN_APP, getViewModel().currentModel?.id)
            }
        }
        handleAction(action.type, action.value)
    }

    /**
     * Used by action buttons and by image taps.
     */
    private fun handleAction(actionType: ActionType?, actionValue: String?) {
        // DISMISS is handled before the value check, so a dismiss button works without a value;
        // the widget-mode header slides out first. When the value is non-blank, the DISMISS branch
        // below issues the same request again.
        if (actionType == ActionType.DISMISS) {
            val messageType = getViewModel().currentModel?.type
            if (
                messageType == MessageType.NATIVE_HEADER &&
                !getViewModel().isStandalone()
            ) {
                animateOut { dismissMessage(true) }
            } else {
                dismissMessage(true)
            }
        }

        // The check here is isNullOrBlank, while onPayloadActionFor checks isNullOrEmpty, so a
        // value of only spaces is tracked as a click but runs no action.
        if (actionValue.isNullOrBlank()) return
        when (actionType) {
            // Both URL types open the page through the SDK first, then dismiss the message as
            // completed.
            ActionType.URL_INTERNAL, ActionType.URL -> {
                // Synchronous — dismiss immediately
                SdkCore.getInstance().showPage(actionValue, null)
                dismissMessage(true)
            }

            // The message is dismissed before the browser intent is sent; NEW_TASK is required to
            // start an activity from the application context. If starting fails, the error is
            // logged and the message is already gone.
            ActionType.URL_EXTERNAL -> {
                // Synchronous — open external URL, then dismiss
                dismissMessage(true)
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(actionValue),
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    SdkCore.getInstance().getAppContext().startActivity(intent)
                } catch (e: Exception) {
                    Logger.logError(
                        Logger.Tag.inAppMessage(),
                        "Failed to open external URL: $actionValue",
                        e,
                    )
                }
            }

            // Standalone mode finishes the activity directly; widget mode dismisses without
            // sending the broadcast. The deep link is then opened on the SDK's own coroutine
            // scope, not on this fragment's view scope.
            ActionType.DEEP_LINK -> {
                // Asynchronous deep link handling
                if (getViewModel().isStandalone()) {
                    // Standalone: force finish activity directly
                    // because updateLayoutForState(false) hides the container
                    // instead of closing the window
                    finishActivityOnce()
                } else {
                    dismissMessage(true, false)
                }

                val sdk = SdkCore.getInstance()
                sdk.getCoroutineScope().launch {
                    sdk.openDeepLink(actionValue)
                }
            }

            // Reached only for a DISMISS with a non-blank value, after the same request was
            // already made above.
            ActionType.DISMISS -> {
                val currentModel = getViewModel().currentModel
                if (
                    currentModel?.type == MessageType.NATIVE_HEADER &&
                    !getViewModel().isStandalone()
                ) {
                    animateOut { dismissMessage(true) }
                } else {
                    dismissMessage(true)
                }
            }

            else -> {}
        }
    }

    // ========== Auto-Dismiss / Tap Outside Dismiss ==========

    /**
     * Dismisses the message after the payload's delay, or else on a tap
     * outside the content when the payload (or the message type) allows it.
     */
    private fun scheduleDismiss() {
        // Nothing is set up without a model and a payload. A non-null autoDismissSeconds always
        // ends here: a positive value starts a timer, and zero or a negative value sets nothing,
        // with no tap-outside handler either.
        val message = getViewModel().currentModel ?: return
        val payload = message.payload ?: return

        val autoDismissSeconds = payload.autoDismissSeconds
        if (autoDismissSeconds != null) {
            val seconds = autoDismissSeconds
            if (seconds > 0) {
                // The widget-mode header dismisses on the view scope and slides out; other cases
                // run the body only while the lifecycle is resumed, so their dismissal waits for a
                // resumed state.
                if (message.type == MessageType.NATIVE_HEADER && !getViewModel().isStandalone()) {
                    getViewScope().launch {
                        // Example: 5 seconds becomes a 5000 ms delay.
                        delay(seconds * 1000L)
                        animateOut { dismissMessage(true) }
                    }
                } else {
                    getViewScope().launchWhenResumed {
                        delay(seconds * 1000L)
                        dismissMessage(true)
                    }
                }
            }
            return
        }

        val dismissOnTouchOutside = payload.dismissOnTouchOutside
        // When the payload leaves dismissOnTouchOutside null, it defaults to true for every type
        // except the header, so a header with no setting gets no tap-outside handler.
        if (dismissOnTouchOutside ?: (message.type != MessageType.NATIVE_HEADER)) {
            // The system touch slop, in pixels, separates a tap from a drag.
            val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
            var downX = 0f
            var downY = 0f
            var isTouchOutside = false
            // A clickable root can receive the full gesture even where no child handles it.
            getBinding().rootView.isClickable = true
            // DOWN returns whether the touch is outside the content's on-screen rectangle, so only
            // outside gestures are consumed and inside touches still reach buttons and images.
            // Example: content at left 100 with width 800 spans 100 to 900, so a DOWN at x 950
            // counts as outside.
            getBinding().rootView.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.rawX
                        downY = event.rawY
                        isTouchOutside = false
                        val location = IntArray(2)
                        // The content view depends on the type; for web types it is the frame
                        // holding the WebView.
                        val content: View? = when (message.type) {
                            MessageType.NATIVE_HEADER -> headerBinding?.rootHeader
                            MessageType.NATIVE_HALF_MODAL -> halfModalBinding?.card
                            MessageType.NATIVE_FULL_MODAL -> fullModalBinding?.card
                            else -> getBinding().fltContent
                        }
                        if (content != null) {
                            content.getLocationOnScreen(location)
                            val left = location[0]
                            val top = location[1]
                            val right = content.width + left
                            val bottom = content.height + top
                            isTouchOutside = downX < left || downX > right || downY < top || downY > bottom
                        }
                        isTouchOutside
                    }

                    // Dismissal happens only when the gesture started outside and moved no more
                    // than the slop. Example: with a slop of 16, a move of (10, 10) gives 200 <=
                    // 256, which counts as a tap.
                    MotionEvent.ACTION_UP -> {
                        if (isTouchOutside) {
                            val deltaX = event.rawX - downX
                            val deltaY = event.rawY - downY
                            // A tap, not a drag
                            if (deltaY * deltaY + deltaX * deltaX <= touchSlop * touchSlop) {
                                val activity = getHostActivity()
                                if (activity != null) {
                                    PushTracker.trackDismissed(activity, TrackingSource.IN_APP, message.id)
                                }
                                dismissMessage(true)
                                return@setOnTouchListener true
                            }
                        }
                        false
                    }

                    // A cancelled gesture clears the flag, so a later UP cannot dismiss.
                    MotionEvent.ACTION_CANCEL -> {
                        isTouchOutside = false
                        false
                    }

                    else -> isTouchOutside
                }
            }
        }
    }

    // ========== Image Loading ==========

    /**
     * Image loading that hides or replaces the image on error.
     * Waits for the view's layout when it is not laid out yet.
     */
    private fun loadImageInto(
        imageUrl: String,
        imgView: ImageView,
        retryCount: Int,
        originalScaleType: ImageView.ScaleType = imgView.scaleType,
        onFail: () -> Unit,
    ) {
        // Returns without loading when the fragment has no context. The placeholder is centered
        // while loading; Glide gives up after 5000 ms and the listener then restores the scale
        // type or reports the failure.
        val ctx = context ?: return

        imgView.scaleType = ImageView.ScaleType.CENTER // Temporary, restored once loaded

        // The explicit Unit makes the lambda a () -> Unit, so it can run now or from the layout
        // listener.
        val loadCallback = {
            Glide.with(ctx)
                .load(imageUrl)
                .apply(
                    RequestOptions()
                        .timeout(5000)
                        .placeholder(R.color.vng_sdk_image_placeholder),
                )
                .listener(
                    imageLoadListener(
                        imgView, retryCount, imageUrl, originalScaleType,
                        onFail,
                    ),
                )
                .into(imgView)
            Unit
        }

        // The load waits for a laid-out view so Glide has a target size; the one-shot listener
        // removes itself and loads once.
        if (imgView.isLaidOut() && !imgView.isLayoutRequested()) {
            loadCallback() // Available size → load immediately
        } else {
            imgView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    loadCallback()
                }
            })
        }
    }

    /**
     * Both callbacks return false, so Glide still updates the target itself after the listener
     * runs.
     */
    private fun imageLoadListener(
        imgView: ImageView,
        retryCount: Int,
        imageUrl: String,
        originalScaleType: ImageView.ScaleType,
        onFail: () -> Unit,
    ): RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            // The failure is tracked with the caller's retry count before onFail hides the image
            // or shows the retry view.
            trackRenderError("image_load_failed", "Failed to load image: $imageUrl", retryCount)
            onFail()
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            // The scale type captured when the load started is put back once the image is ready.
            imgView.scaleType = originalScaleType
            return false
        }
    }

    /**
     * Sets up the image click with tracking.
     */
    private fun setupImageClick(imgView: ImageView, payload: InAppMessagePayload?) {
        // Image taps are wired only when the payload has both an action type and a non-empty
        // action value.
        val actionType = payload?.actionType ?: return
        val actionValue = payload.actionValue?.takeIf { it.isNotEmpty() } ?: return

        ViewExtensions.setOnSafeClickListener(imgView) {
            val activity = getHostActivity()
            if (activity != null) {
                // Image taps are tracked as image clicks, separately from button clicks, before
                // the action runs through handleAction.
                PushTracker.trackImageClicked(activity, getViewModel().currentModel?.id)
            }
            handleAction(actionType, actionValue)
        }
    }

    // ========== Error Tracking ==========

    /**
     * Track render errors
     */
    private fun trackRenderError(errorType: String, errorMessage: String, attempts: Int = 0) {

        // The error data is nested under "error_data" with a fixed "RENDER_FAILED" code; attempts
        // defaults to 0 for errors that have no retry.
        val errorTimestamp = DateExtensions.getCurrentTimestamp()

        val errorData = hashMapOf<String, Any?>(
            "error_timestamp" to errorTimestamp,
            "error_code" to "RENDER_FAILED",
            "error_type" to errorType,
            "retry_count" to attempts,
            "error_message" to errorMessage,
        )

        val eventMap = hashMapOf<String, Any>("error_data" to errorData)
        // Sent as an "error_data" event through the SDK's tracker.
        SdkCore.getInstance().track("error_data", eventMap, TrackingType.APOLLO())
    }

}
