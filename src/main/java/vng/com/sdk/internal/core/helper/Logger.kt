package vng.com.sdk.internal.core.helper

import android.util.Log

object Logger {
    private const val TAG = "VGSDK"

    enum class LogLevel {
        DEBUG,
        IN_APP_MESSAGE,
        BACKGROUND_SERVICE
    }

    /** The log levels named by feature. */
    object Tag {
        fun inAppMessage(): LogLevel = LogLevel.IN_APP_MESSAGE
    }

    fun log(level: LogLevel, message: String) {
        Log.d("$TAG.$level", message)
    }

    fun logError(level: LogLevel, message: String, throwable: Throwable?) {
        Log.e("$TAG.$level", message, throwable)
    }

    /** One step of a multi-step task, e.g. a screen's rendering. */
    fun logStep(step: String, detail: String) {
        Log.d("$TAG.STEP", "$step: $detail")
    }
}
