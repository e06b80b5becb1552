/*
 * A parsed response that reports blankness and gives possibly null data.
 */
package vng.com.sdk.internal.core.domain.remote.responses

import vng.com.sdk.internal.ResponseProvider

abstract class BaseResponse<T> : ResponseProvider<T> {
    abstract fun isBlank(): Boolean

    abstract fun getData(): T?
}
