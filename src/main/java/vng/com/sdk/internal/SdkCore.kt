package vng.com.sdk.internal

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import vng.com.sdk.VGSDK
import vng.com.sdk.VGSDKAppInbox
import vng.com.sdk.core.data.models.TrackingType
import vng.com.sdk.core.interfaces.ShowPageListener
import vng.com.sdk.internal.core.data.models.InAppMessageModel
import vng.com.sdk.internal.core.data.models.InAppMessagePayload
import vng.com.sdk.internal.core.data.models.MessageType
import vng.com.sdk.internal.core.data.remote.executors.ApolloExecutorImpl
import vng.com.sdk.internal.core.di.components.InjectionComponent
import vng.com.sdk.internal.core.helper.Logger
import vng.com.sdk.internal.core.helper.extensions.DateExtensions
import vng.com.sdk.internal.core.ui.activities.main.MainActivity
import vng.com.sdk.internal.core.ui.fragments.inAppMessage.InAppMessageFragment

/** The in-game SDK's core: its context, its coroutine scope, pages, deep links and tracking. */
class SdkCore private constructor(private val context: Context) : InjectionComponent {
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Opens an SDK page: the page's URL shown full screen in the SDK's own screen. */
    fun showPage(path: String, listener: ShowPageListener?) {
        val page = InAppMessageModel(type = MessageType.H5_FULL_SCREEN, payload = InAppMessagePayload(webUrl = path))
        context.startActivity(
            MainActivity.newIntent(context, Gson().toJson(page), true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun getAppContext(): Context = context

    fun getCoroutineScope(): CoroutineScope = coroutineScope

    /** Hands the deep link to the game's listener (VGSDKAppInbox). */
    fun openDeepLink(link: String) {
        VGSDKAppInbox.deepLinkListener?.onDeepLink(link)
    }

    fun track(eventName: String, params: Map<String, Any?>, type: TrackingType) {
        when (type) {
            is TrackingType.APOLLO -> coroutineScope.launch(Dispatchers.IO) { sendToApollo(eventName, params) }
        }
    }

    /** Sends one event, with the game context, to Apollo at the manifest's APOLLO_URL. */
    private suspend fun sendToApollo(eventName: String, params: Map<String, Any?>) {
        val event = hashMapOf<String, Any>(
            "event_name" to eventName,
            "event_time" to DateExtensions.getCurrentTimestamp(),
            "params" to params,
        )
        VGSDK.gameContext?.let { event["game_context"] = it }
        try {
            val url = MetaDataReader.getMetaData(context, APOLLO_URL) as String
            ApolloExecutorImpl().execute(url, null, listOf(event))
        } catch (e: Exception) {
            Logger.logError(Logger.Tag.inAppMessage(), "Apollo tracking failed: $eventName", e)
        }
    }

    /** The in-app message fragment declares nothing to inject. */
    override fun inject(fragment: InAppMessageFragment) {}

    companion object {
        const val APOLLO_URL = "vng.com.sdk.APOLLO_URL"

        @Volatile
        private var instance: SdkCore? = null

        /** Starts the SDK with the application context. No caller says what the flag means. */
        fun initialize(context: Context, flag: Boolean) {
            instance = SdkCore(context.applicationContext)
        }

        fun getInstance(): SdkCore = checkNotNull(instance) { "SdkCore.initialize has not been called" }

        internal fun instanceOrNull(): SdkCore? = instance
    }
}
