/*
 * Forwards analytics events. sendCustomEvent sends one event to each requested platform's SDK
 * using the app context from SdkCore, and customEvent routes the SDK's own events through
 * SdkCore.track with no properties.
 */
package vng.com.sdk

import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import vng.com.sdk.core.data.models.VGSDKAnalyticsPlatform
import vng.com.sdk.core.data.models.VGSDKAnalyticsProvider
import vng.com.sdk.core.data.models.TrackingType
import vng.com.sdk.internal.SdkCore
import vng.com.sdk.internal.core.enums.Analytics

object VGSDKAnalytics {
    /** Sends one custom event, with the given properties, to each listed provider. */
    @JvmStatic
    fun sendCustomEvent(eventName: String, properties: Map<String, Any?>?, vararg platforms: VGSDKAnalyticsPlatform) {
        val context = SdkCore.getInstance().getAppContext()
        // A null properties map is sent as an empty one.
        val values = properties.orEmpty()
        for (platform in platforms) {
            when (platform.provider) {
                // If CleverTap has no default instance, the event is skipped for that platform
                // only.
                VGSDKAnalyticsProvider.cleverTap -> CleverTapAPI.getDefaultInstance(context)?.pushEvent(eventName, values)
                VGSDKAnalyticsProvider.appsFlyer -> AppsFlyerLib.getInstance().trackEvent(context, eventName, values)
                VGSDKAnalyticsProvider.firebase -> FirebaseAnalytics.getInstance(context).logEvent(
                    eventName,
                    Bundle().apply { values.forEach { (key, value) -> putString(key, value?.toString()) } },
                )
            }
        }
    }

    /** Tracks one of the SDK's own events, under its name, on Apollo. */
    internal fun customEvent(eventName: Analytics.EventName) {
        SdkCore.getInstance().track(eventName.eventName, emptyMap(), TrackingType.APOLLO())
    }
}
