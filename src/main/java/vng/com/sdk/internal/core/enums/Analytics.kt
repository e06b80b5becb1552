/*
 * Groups the string constants used in analytics records as nested internal enums. Each enum maps
 * its constants to fixed strings, and all of them except EventName also carry a companion KEY
 * string, such as "remote" or "step". The class holds no state or logic of its own and only serves
 * as a namespace.
 */
package vng.com.sdk.internal.core.enums

class Analytics {
    /**
     * DataSource values are the digit strings "0" to "2" rather than words, and its KEY is
     * "remote", not a name that matches the enum.
     */
    internal enum class DataSource(val value: String) {
        LOCAL("0"),
        SERVER("1"),
        SERVER_CACHE("2");

        companion object {
            const val KEY: String = "remote"
        }
    }

    internal enum class ActionStage(val value: String) {
        START("Start"),
        END("End"),
        CANCEL("Cancel");

        companion object {
            const val KEY: String = "action"
        }
    }

    internal enum class Status(val value: String) {
        SUCCESS("Success"),
        FAILED("Failed"),
        CANCELED("Canceled");
        companion object {
            const val KEY: String = "status"
        }
    }

    /**
     * FlowType has two values. Code that compares or parses these strings must match their exact
     * mixed case.
     */
    internal enum class FlowType(val value: String) {
        CREATE_USER("CreateUser"),
        UPDATE_USER("UpdateUser");

        companion object {
            const val KEY: String = "flow"
        }
    }

    /**
     * Several strings differ from their constant names: START_PLATFORM carries "Start_Legacy" and
     * P13_AGREE carries "D13_Agree". Renaming a constant does not change the string that value
     * returns.
     */
    internal enum class StepName(val value: String) {
        SHOW_VIEW("Show_View"),
        CLICK("Click"),
        START_3RD("Start_3rd"),
        END_3RD("End_3rd"),
        START_PLATFORM("Start_Legacy"),
        END_PLATFORM("End_Legacy"),
        P13_AGREE("D13_Agree"),
        P13_DENY("D13_Deny"),
        ZINGID_SCREEN("ZingID_Screen"),
        ZINGID_START_REG("ZingID_Start_Reg"),
        ZINGID_END_REG("ZingID_End_Reg"),
        ZINGID_START_FORGOT("ZingID_Start_Forgot"),
        ZINGID_END_FORGOT("ZingID_End_Forgot");

        companion object {
            const val KEY: String = "step"
        }
    }

    /**
     * EventName exposes its string as eventName rather than value and has no KEY companion. Its
     * strings mix dotted numeric codes, snake_case names and upper-case names equal to the
     * constant, so any lookup by string must use the exact text.
     */
    internal enum class EventName(val eventName: String) {

        SDK_LOGIN_FORM_SHOWN("01.010.000"),
        SDK_CLICK_LANGUAGE_BTN("01.010.001"),
        SDK_CLICK_SUPPORT_BTN("01.010.002"),
        SDK_CLICK_GGID_LOGIN_BTN("01.010.003"),
        SDK_CLICK_ZING_LOGIN_BTN("01.010.004"),
        SDK_CLICK_FB_LOGIN_BTN("01.010.005"),
        SDK_CLICK_GOOGLE_LOGIN_BTN("01.010.006"),
        SDK_CLICK_APPLE_LOGIN_BTN("01.010.007"),
        SDK_CLICK_GUEST_LOGIN_BTN("01.010.008"),
        SDK_AUTH_RECEIVE_SUCCESS("01.011.000.01"), // Perform authentication successfully.
        SDK_AUTH_RECEIVE_FAILURE("01.011.000.02"), // Perform authentication unsuccessfully.
        SDK_INSTALL("install"),
        SDK_API_DETECT_COUNTRY("detect_country"),
        SDK_API_GET_BOOTSTRAP("bootstrap"),
        SDK_DIFF_LANGUAGE("SDK_DIFF_LANGUAGE"),
        SDK_CLICK_LOGIN_SUPPORT("SDK_CLICK_LOGIN_SUPPORT"),
        SDK_CLICK_LOGIN_LANGUAGE("SDK_CLICK_LOGIN_LANGUAGE"),
        SDK_LOGIN_FLOW("login_flow"),
        SDK_SHOW_LOGIN_FORM("show_login_form"),
        SDK_CDN_DOWNLOAD_START("cdn_download_start"),
        SDK_CDN_DOWNLOAD_COMPLETE("cdn_download_complete"),
        SDK_RESOURCE_EXTRACT_START("resource_extract_start"),
        SDK_RESOURCE_EXTRACT_COMPLETE("resource_extract_complete"),
        SDK_ACTIVE("app_active"),
        SDK_INACTIVE("app_inactive"),
        SDK_TD_PURCHASE("td_purchase"),
        SDK_REGISTRATION("registration"),
        SDK_REQUEST_INFO("request_info"),
        SDK_QUICK_SELECTION_SCREEN("quick_selection_screen"), // VIEWED
        SDK_CHANNEL_SELECTION_SCREEN("channel_selection_screen"), // VIEWED
        SDK_QUICK_ACCOUNT("quick_account"), // CLICK
        SDK_QUICK_GUEST("quick_guest"), // CLICK
        DC_FORM_RESPONSE("dc_form_response"),
        SHOW_DC_FORM("show_dc_form"), // Track when DC form is shown
        /**
         * The trailing comma after the last constant is allowed here because no members follow the
         * list.
         */
        CLOSE_DC_FORM("close_dc_form"), // Track when user closes DC form

    }
}
