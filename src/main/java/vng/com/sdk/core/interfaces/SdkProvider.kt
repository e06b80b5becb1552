package vng.com.sdk.core.interfaces

import vng.com.sdk.internal.SdkCore
import vng.com.sdk.internal.core.broadcastReceiver.ResultBroadcaster

object SdkProvider {
    /** The result broadcaster for the SDK's context, or null while the SDK isn't initialized. */
    fun getBroadcaster(sdk: Any, factory: ResultBroadcaster.Companion): ResultBroadcaster? =
        (sdk as? SdkCore.Companion)?.instanceOrNull()?.let { factory.create(it.getAppContext()) }
}
