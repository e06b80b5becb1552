package vng.com.sdk.internal.core.di.components

import vng.com.sdk.internal.core.ui.fragments.inAppMessage.InAppMessageFragment

/** Gives the SDK's screens what they need; the SDK core implements it. */
interface InjectionComponent {
    fun inject(fragment: InAppMessageFragment)
}
