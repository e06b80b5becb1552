/*
 * Each class holds views that were already looked up and hands one of them back from getRoot. That
 * root is the FrameLayout for the message, the header's FrameLayout for the header, the CardView
 * for both modals and the RelativeLayout for the main screen. Nothing here inflates or finds
 * views, so a caller must pass each view in the constructor's order.
 */
package vng.com.sdk.databinding

import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding
import vng.com.sdk.internal.core.ui.views.CustomWebView

// View bindings of the layouts in_app_message, header, half_modal, full_modal and main_activity,
// written by hand: the views the code binds, in the order the code passes them.

class InAppMessageBinding(
    val rootView: FrameLayout,
    val fltContent: RelativeLayout,
    val imgClose: ImageView,
    val stubFullModal: ViewStub,
    val stubHalfModal: ViewStub,
    val stubHeader: ViewStub,
    val webView: CustomWebView,
) : ViewBinding {
    /**
     * The root is the outer FrameLayout, not the content or the web view, so whatever uses getRoot
     * gets the whole message layout.
     */
    override fun getRoot(): View = rootView
}

class HeaderBinding(
    val rootHeader: FrameLayout,
    val bottomSpacer: View,
    val btnClose: ImageView,
    val imgHeader: ImageView,
    val llButtons: LinearLayout,
    val tvMsg: TextView,
    val tvTitle: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootHeader
}

class HalfModalBinding(
    val card: CardView,
    val bottomSpacer: View,
    val imageView: ImageView,
    val btnClose: ImageView,
    val llButtons: LinearLayout,
    val tvBody: TextView,
    val tvTitle: TextView,
) : ViewBinding {
    /**
     * Both modal bindings return the card itself as root, so sizing or placing the root moves the
     * card.
     */
    override fun getRoot(): View = card
}

class FullModalBinding(
    val card: CardView,
    val bottomSpacer: View,
    val btnClose: ImageView,
    val imageView: ImageView,
    val llButtons: LinearLayout,
    val progressContainer: LinearLayout,
) : ViewBinding {
    override fun getRoot(): View = card
}

/**
 * MainActivity inflates main_activity, finds container by id and passes both here; the message
 * fragment is later added into container.
 */
class MainActivityBinding(val rootView: RelativeLayout, val container: FrameLayout) : ViewBinding {
    override fun getRoot(): View = rootView
}
