package vng.com.sdk.internal.core.ui.fragments.inAppMessage

import androidx.lifecycle.ViewModel
import vng.com.sdk.internal.core.data.models.InAppMessageModel

/** The message on screen and the mode it is shown in: standalone, or as a widget for a caller. */
class InAppMessageViewModel : ViewModel() {
    var currentModel: InAppMessageModel? = null
    var standalone = true

    fun isStandalone(): Boolean = standalone
}
