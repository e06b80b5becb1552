package vng.com.sdk.core.data.models

data class VGSDKGameContext(val roleId: String?, val serverId: String?)

enum class VGSDKAnalyticsProvider { cleverTap, appsFlyer, firebase }

/** A provider to send an event to; no caller says what the second value is (always ""). */
class VGSDKAnalyticsPlatform(val provider: VGSDKAnalyticsProvider, val key: String)

/** The channel a tracked event goes to. */
sealed class TrackingType {
    class APOLLO : TrackingType()
}
