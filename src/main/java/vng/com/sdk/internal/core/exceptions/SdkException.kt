package vng.com.sdk.internal.core.exceptions

import vng.com.sdk.internal.core.enums.ErrorCode

/** The SDK's one exception type: an error code and its cause. */
class SdkException private constructor(val errorCode: Int, message: String, cause: Throwable?) :
    Exception(message, cause) {
    companion object {
        internal fun create(errorCode: ErrorCode, cause: Throwable? = null): SdkException =
            SdkException(errorCode.errorCode, errorCode.name, cause)
    }
}
