/*
 * Lists every login method the SDK knows. Each entry bundles a numeric code, a short type code, a
 * display-name source, a config key, UI styling configs, title string resources and an optional
 * sign-in method code. Gson maps JSON values to entries through each entry's SerializedName value
 * and alternates. The companion finds entries by numeric value, sign-in method or config name, and
 * wraps any exception thrown during the search in an SdkException. displayName gives a localized
 * string when nameType holds a numeric resource id, and otherwise the raw nameType.
 */
package vng.com.sdk.internal.core.enums

import com.google.gson.annotations.SerializedName
import java.util.Locale
import vng.com.sdk.R
import vng.com.sdk.internal.core.exceptions.SdkException
import vng.com.sdk.internal.StringResources.getString
import vng.com.sdk.internal.core.helper.extensions.tryOrElse

/**
 * nameType is either readable text such as "Facebook" or a string resource id turned into text,
 * which displayName depends on. title and shortTitle default to -1 when no resource is passed, and
 * both are var, so any code that assigns them changes the one shared enum instance.
 */
enum class LoginType(
    val value: Int,
    val type: String,
    val nameType: String,
    val configName: String,
    val normalTypeConfig: TypeConfig,
    val dimTypeConfig: TypeConfig? = null,
    val highlightTypeConfig: TypeConfig? = null,
    var title: Int = -1,
    var shortTitle: Int = -1,
    val signInMethod: String? = null
) {
    /**
     * The fallback that fromValue and fromConfigName return when nothing matches. Its TypeConfig
     * holds -1 in every slot instead of a resource id.
     */
    @SerializedName("0")
    UNKNOWN(
        0,
        "Unknown",
        "Unknown",
        "Unknown",
        TypeConfig(
            -1, -1, -1
        ),
        title = -1,
        shortTitle = -1
    ),

    /**
     * When Gson reads JSON, both "1" and "FB" become FACEBOOK; when it writes JSON, the primary
     * value "1" is used.
     */
    @SerializedName(value = "1", alternate = ["FB"])
    FACEBOOK(
        1,
        "FB",
        "Facebook",
        "Facebook",
        TypeConfig(
            R.color.vng_sdk_facebook_icon_color,
            R.color.vng_sdk_facebook_bg_color,
            R.drawable.mgc_icon_fb
        ),
        title = R.string.mgc_title_lbl_login_fb,
        shortTitle = R.string.mgc_title_lbl_login_fb,
        signInMethod = "4"
    ),

    @SerializedName(value = "2", alternate = ["ZL"])
    ZALO(
        2,
        "ZL",
        "Zalo",
        "Zalo",
        TypeConfig(
            R.color.vng_sdk_zalo_icon_color,
            R.color.vng_sdk_zalo_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_lbl_login_zalo,
        shortTitle = R.string.mgc_title_lbl_login_zalo,
    ),

    @SerializedName(value = "3", alternate = ["GG"])
    GOOGLE(
        3,
        "GG",
        "Google",
        "Google",
        TypeConfig(
            R.color.vng_sdk_google_icon_color,
            R.color.vng_sdk_google_bg_color,
            R.drawable.mgc_icon_gg
        ),
        title = R.string.mgc_title_lbl_login_gg,
        shortTitle = R.string.mgc_title_lbl_login_gg,
        signInMethod = "5"
    ),

    /**
     * Only highlightTypeConfig is set here, so dimTypeConfig stays null. Its signInMethod "7" is
     * what fromSignInMethod matches for ZingID.
     */
    @SerializedName(value = "4", alternate = ["ZM"])
    ZINGID(
        4,
        "ZM",
        "ZingID",
        "Zing",
        TypeConfig(
            R.color.vng_sdk_zing_icon_color,
            R.color.vng_sdk_zing_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        highlightTypeConfig = TypeConfig(
            R.color.vng_sdk_zing_dim_icon_color,
            R.color.vng_sdk_zing_dim_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_lbl_login_zing,
        shortTitle = R.string.mgc_title_lbl_login_zing,
        signInMethod = "7"
    ),

    /**
     * GUEST is the only entry that sets all three configs. Its highlight config also passes a
     * fourth argument, a string resource, and holds -1 in its first slot.
     */
    @SerializedName(value = "5", alternate = ["GU"])
    GUEST(
        5,
        "GU",
        "Guest",
        "Guest",
        TypeConfig(
            R.color.vng_sdk_guest_icon_color,
            R.color.vng_sdk_guest_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        dimTypeConfig = TypeConfig(
            R.color.vng_sdk_guest_dim_icon_color,
            R.color.vng_sdk_guest_dim_bg_color,
            R.drawable.mgc_icon_guest_dim
        ),
        highlightTypeConfig = TypeConfig(
            -1,
            R.color.vng_sdk_guest_highlight_bg_color,
            R.drawable.mgc_icon_login_default,
            R.string.mgc_title_lbl_login_guest_highlight
        ),
        title = R.string.mgc_title_lbl_login_guest,
        shortTitle = R.string.mgc_title_lbl_login_guest,
        signInMethod = null
    ),

    @SerializedName(value = "7", alternate = ["AP"])
    APPLE(
        7,
        "AP",
        "Apple",
        "Apple",
        TypeConfig(
            R.color.vng_sdk_apple_icon_color,
            R.color.vng_sdk_apple_bg_color,
            R.drawable.mgc_icon_apple
        ),
        title = R.string.mgc_title_lbl_login_apple,
        shortTitle = R.string.mgc_title_lbl_login_apple,
        signInMethod = "6"
    ),

    /**
     * nameType is a resource id as text, so displayName looks up the localized string instead of
     * showing the digits. Gson accepts "8", "EM" and "VGA_EM".
     */
    @SerializedName(value = "8", alternate = ["EM", "VGA_EM"])
    EMAIL(
        8,
        "EM",
        R.string.mgc_title_lbl_login_email.toString(),
        "Email",
        TypeConfig(
            R.color.vng_sdk_email_icon_color,
            R.color.vng_sdk_email_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_lbl_login_email,
        shortTitle = R.string.mgc_title_lbl_login_email,
        signInMethod = "1"
    ),

    @SerializedName(value = "9", alternate = ["CM"])
    CIAM(
        9,
        "CM",
        "Ciam",
        "Ciam",
        TypeConfig(
            R.color.vng_sdk_ciam_icon_color,
            R.color.vng_sdk_ciam_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_lbl_login_ciam,
        shortTitle = R.string.mgc_title_lbl_login_ciam,
        signInMethod = null
    ),

    /**
     * nameType and configName both hold the resource id as text. fromConfigName therefore matches
     * only that digit string, never "GGID". shortTitle is the only one that differs from title
     * here.
     */
    @SerializedName(value = "10", alternate = ["GGID", "VGA"])
    GGID(
        10,
        "GGID",
        R.string.mgc_title_lbl_login_ggid.toString(),
        R.string.mgc_title_lbl_login_ggid.toString(),
        TypeConfig(
            R.color.vng_sdk_ggid_icon_color,
            R.color.vng_sdk_ggid_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_lbl_login_ggid,
        shortTitle = R.string.mgc_title_lbl_login_short_ggid,
        signInMethod = null
    ),

    @SerializedName(value = "11", alternate = ["VGA_PH", "PH"])
    VGA_PHONE(
        11,
        "PH",
        R.string.mgc_title_lbl_login_phone.toString(),
        R.string.mgc_title_lbl_login_phone.toString(),
        TypeConfig(
            R.color.vng_sdk_phone_icon_color,
            R.color.vng_sdk_ggid_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_lbl_login_phone,
        shortTitle = R.string.mgc_title_lbl_login_phone,
        signInMethod = "2"
    ),

    @SerializedName(value = "100", alternate = ["Instagram"])
    INSTAGRAM(
        100,
        "INS",
        "Instagram",
        "Instagram",
        TypeConfig(
            R.color.vng_sdk_guest_icon_color,
            R.color.vng_sdk_guest_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_lbl_login_guest,
    ),

    @SerializedName(value = "101", alternate = ["Register"])
    REGISTER(
        101,
        "REG",
        "Register",
        "Register",
        TypeConfig(
            R.color.vng_sdk_guest_icon_color,
            R.color.vng_sdk_guest_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_lbl_login_guest,
    ),

    /**
     * The normal config holds -1 in every slot. Only the dim and highlight configs name real
     * resources.
     */
    @SerializedName(value = "102", alternate = ["Login_Register"])
    LOGIN_REGISTER(
        102,
        "LOGIN_REG",
        "login_reg",
        "Login_Reg",
        TypeConfig(
            -1, -1, -1
        ),
        dimTypeConfig = TypeConfig(
            -1, R.color.vng_sdk_guest_dim_bg_color, R.drawable.mgc_icon_login_default
        ),
        highlightTypeConfig = TypeConfig(
            -1, R.color.vng_sdk_login_register_highlight_bg_color, R.drawable.btn_primary_text_bg
        ), title = R.string.mgc_title_lbl_login_register
    ),

    @SerializedName(value = "103", alternate = ["Already_Have_An_Account"])
    ALREADY_HAVE_AN_ACCOUNT(
        103,
        "ALREADY_HAVE_AN_ACCOUNT",
        "already_have_an_account",
        "Already_Have_An_Account",
        TypeConfig(
            -1, -1, R.drawable.stroke_already_have_an_account_bg
        ),
        dimTypeConfig = TypeConfig(
            -1, R.color.vng_sdk_guest_dim_bg_color, R.drawable.mgc_icon_login_default
        ),
        highlightTypeConfig = TypeConfig(
            -1, -1, -1
        ), title = R.string.mgc_title_lbl_login_already_have_an_account
    ),

    /**
     * Shares the type "ZM" and nameType with ZINGID but has its own value 104 and configName. Its
     * signInMethod is null, so fromSignInMethod("7") always yields ZINGID, never this entry.
     */
    @SerializedName(value = "104", alternate = ["ZING_SIGN_UP"])
    ZINGID_SIGN_UP(
        104,
        "ZM",
        "ZingID",
        "ZingIDSignUp",
        TypeConfig(
            R.color.vng_sdk_zing_icon_color,
            R.color.vng_sdk_zing_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        highlightTypeConfig = TypeConfig(
            R.color.vng_sdk_zing_dim_icon_color,
            R.color.vng_sdk_zing_dim_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_lbl_login_zing,
        shortTitle = R.string.mgc_title_lbl_login_zing
    ),

    /**
     * Negative values keep these account-action entries apart from the positive login method
     * codes. Gson reads "-100" or "PA".
     */
    @SerializedName(value = "-100", alternate = ["PA"])
    PROTECT_ACCOUNT(
        -100,
        "PA",
        "Protect Account",
        "Protect Account",
        TypeConfig(
            R.color.vng_sdk_protect_account_icon_color,
            R.color.vng_sdk_account_bg_color,
            R.drawable.mgc_icon_login_default
        ),
        title = R.string.mgc_title_account_protect,
    ),

    @SerializedName(value = "-101", alternate = ["RA"])
    RECOVERY_ACCOUNT(
        -101,
        "RA",
        "Recovery Account",
        "Recovery Account",
        TypeConfig(
            R.color.vng_sdk_common_icon_color,
            R.color.vng_sdk_account_bg_color,
            R.drawable.mgc_icon_login_default
        ), title = R.string.mgc_title_account_recovery,
    );

    /**
     * Tries the localized lookup first. For a non-numeric nameType such as "Google", toInt throws
     * NumberFormatException, and tryOrElse is handed resolveRawName as the alternative. For EMAIL,
     * the digits parse and the resource text is returned.
     */
    val displayName: String
        get() = tryOrElse({ resolveLocalizedName(this) }, { resolveRawName(this) })

    companion object {
        // Returns the first entry whose value equals the argument. A null or unknown code yields
        // UNKNOWN, e.g. fromValue(7) gives APPLE and fromValue(6) gives UNKNOWN.
        fun fromValue(value: Int?): LoginType {
            try {
                return entries.firstOrNull {
                    it.value == value
                } ?: UNKNOWN
            } catch (e: Exception) {
                // Any exception from the search is rethrown as an SdkException with
                // CREATE_LOGIN_TYPE, with the original kept as its cause.
                throw SdkException.create(ErrorCode.CREATE_LOGIN_TYPE, cause = e)
            }
        }

        // Unlike the other lookups, this returns null when nothing matches, not UNKNOWN. For
        // example, "5" gives GOOGLE and "3" gives null.
        fun fromSignInMethod(signInMethod: String?): LoginType? {
            try {
                return entries.firstOrNull {
                    // Entries without a signInMethod are skipped. A null argument lowercases to
                    // null and never equals a non-null code, so null input always returns null.
                    it.signInMethod != null &&
                        it.signInMethod.lowercase(Locale.ROOT) == signInMethod?.lowercase(Locale.ROOT)
                }
            } catch (e: Exception) {
                throw SdkException.create(ErrorCode.CREATE_LOGIN_TYPE, cause = e)
            }
        }

        // Matching ignores case, so "zing" gives ZINGID and "zingidsignup" gives ZINGID_SIGN_UP.
        // Names with spaces, such as "Protect Account", must include the space.
        fun fromConfigName(configName: String): LoginType {
            try {
                return entries.firstOrNull {
                    // Locale.ROOT keeps case folding independent of the device locale, so letters
                    // like "I" compare the same everywhere.
                    it.configName.lowercase(Locale.ROOT) == configName.lowercase(Locale.ROOT)
                } ?: UNKNOWN
            } catch (e: Exception) {
                throw SdkException.create(ErrorCode.CREATE_LOGIN_TYPE, cause = e)
            }
        }

        // Throws when nameType isn't an integer, for example "Facebook". displayName relies on
        // that failure to fall back to the raw text.
        private fun resolveLocalizedName(loginType: LoginType): String {
            return getString(loginType.nameType.toInt())
        }

        // Returns nameType unchanged. For EMAIL, GGID and VGA_PHONE, that text is the resource id
        // digits.
        private fun resolveRawName(loginType: LoginType): String {
            return loginType.nameType
        }
    }
}
