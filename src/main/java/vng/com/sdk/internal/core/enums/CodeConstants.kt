/*
 * Holds one shared integer constant, the code for a cancelled login.
 */
package vng.com.sdk.internal.core.enums

object CodeConstants {
    const val CANCEL_LOGIN_CODE = 9003
}
