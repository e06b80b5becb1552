package vng.com.sdk.internal

object StringResources {
    /** A string resource resolved with the SDK's context. */
    fun getString(resId: Int): String = SdkCore.getInstance().getAppContext().getString(resId)

    @JvmStatic
    fun isBlank(value: CharSequence?): Boolean = value.isNullOrBlank()
}
