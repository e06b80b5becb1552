package vng.com.sdk

/** Receives the deep link of an in-app message action. */
fun interface InAppMessageDeepLinkListener {
    fun onDeepLink(deepLink: String)
}

object VGSDKAppInbox {
    internal var deepLinkListener: InAppMessageDeepLinkListener? = null
        private set

    @JvmStatic
    fun setInAppMessageDeepLinkListener(listener: InAppMessageDeepLinkListener?) {
        deepLinkListener = listener
    }
}
