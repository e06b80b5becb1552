package vng.com.sdk.internal.core.helper

import android.util.Log

object Logger {
    private const val TAG = "VGSDK"

    enum class LogLevel {
        DEBUG
    }

    fun log(level: LogLevel, message: String) {
        Log.d("$TAG.$level", message)
    }
}
