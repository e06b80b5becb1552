package vng.com.sdk.internal

object StringResources {
    @JvmStatic
    fun isBlank(value: CharSequence?): Boolean = value.isNullOrBlank()
}
