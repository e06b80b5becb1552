/*
 * Turns androidx lifecycle events into overridable hooks that do nothing by default. A subclass
 * overrides only the hooks it needs and registers lifecycleObserver with a LifecycleOwner. Each
 * event is logged at debug level before its hook runs.
 */
package vng.com.sdk.internal.core.helper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

abstract class PassLifecycleListener {
    open fun onCreated() {}
    open fun onStarted() {}
    open fun onResumed() {}
    open fun onPaused() {}
    open fun onStopped() {}
    open fun onDestroyed() {}

    /**
     * Built once per listener, so the same observer object can be added to a lifecycle and later
     * removed from it.
     */
    val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            logEvent("onCreate")
            onCreated()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            logEvent("onDestroy")
            onDestroyed()
        }

        override fun onPause(owner: LifecycleOwner) {
            logEvent("onPause")
            onPaused()
        }

        override fun onResume(owner: LifecycleOwner) {
            logEvent("onResume")
            onResumed()
        }

        override fun onStart(owner: LifecycleOwner) {
            logEvent("onStart")
            onStarted()
        }

        override fun onStop(owner: LifecycleOwner) {
            logEvent("onStop")
            onStopped()
        }
    }

    /**
     * Throwable() is created inside logEvent, so stackTrace[1] is the frame of its caller, for
     * example the observer's onCreate. this::class names the concrete subclass.
     */
    protected fun logEvent(params: String?) {
        Logger.log(
            Logger.LogLevel.DEBUG,
            "$" + this::class.simpleName + "\n\t" + Throwable().stackTrace[1].methodName + "\n\tparams: " + params
        )
    }
}
