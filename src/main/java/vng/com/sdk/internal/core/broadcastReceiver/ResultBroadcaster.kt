package vng.com.sdk.internal.core.broadcastReceiver

import android.content.Context
import android.content.Intent

/** The result of a shown message: true when it completed. */
class BroadcastResult(val isCompleted: Boolean)

/** Sends a screen's result to the app's own receivers, as an intent with the action's name. */
class ResultBroadcaster private constructor(private val context: Context) {
    fun sendResult(result: BroadcastResult, action: String) {
        context.sendBroadcast(
            Intent(action).setPackage(context.packageName).putExtra(EXTRA_IS_COMPLETED, result.isCompleted)
        )
    }

    companion object {
        const val EXTRA_IS_COMPLETED = "isCompleted"

        fun create(context: Context): ResultBroadcaster = ResultBroadcaster(context)
    }
}
