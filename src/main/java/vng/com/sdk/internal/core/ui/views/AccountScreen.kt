/*
 * Maps each account screen to an integer code and back; fromCode scans the entries in order and
 * returns NONE for any code that matches none.
 */
package vng.com.sdk.internal.core.ui.views

enum class AccountScreen(private val code: Int) {
    NONE(-1),
    LOGIN(0),
    MANAGE_ACCOUNT(1),
    DIALOG(2),
    SWITCH_GUEST_ACCOUNT(3),

    SWITCH_OTHER_ACCOUNT(4),
    PROFILE(5),
    DIALOG_ACCOUNT(6);

    fun getCode(): Int {
        return code
    }

    companion object {
        fun fromCode(code: Int): AccountScreen {
            entries.forEach {
                if (it.getCode() == code) return it
            }
            return NONE
        }
    }
}
