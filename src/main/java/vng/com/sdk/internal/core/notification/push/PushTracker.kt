/*
 * Each public method picks an event name and sends one Apollo event through SdkCore.track. Every
 * event has a message_id entry, plus at most one more entry: source, button_text or none.
 */
package vng.com.sdk.internal.core.notification.push

import android.content.Context
import vng.com.sdk.core.data.models.TrackingType
import vng.com.sdk.internal.SdkCore
import vng.com.sdk.internal.core.enums.TrackingSource

/** Tracks what happens to a message on Apollo, by message id. */
object PushTracker {
    fun trackDisplayed(context: Context, source: TrackingSource, messageId: String?) =
        track("in_app_message_displayed", messageId, "source" to source.name)

    fun trackDismissed(context: Context, source: TrackingSource, messageId: String?) =
        track("in_app_message_dismissed", messageId, "source" to source.name)

    fun trackClicked(context: Context, messageId: String?, buttonText: String?) =
        track("in_app_message_clicked", messageId, "button_text" to buttonText)

    fun trackImageClicked(context: Context, messageId: String?) =
        track("in_app_message_image_clicked", messageId)

    /**
     * SdkCore.getInstance throws before initialize, and message_id is sent even when null. For
     * example, trackClicked(ctx, "m1", "OK") sends in_app_message_clicked with {message_id=m1,
     * button_text=OK}.
     */
    private fun track(eventName: String, messageId: String?, vararg params: Pair<String, Any?>) =
        SdkCore.getInstance().track(eventName, hashMapOf("message_id" to messageId, *params), TrackingType.APOLLO())
}
