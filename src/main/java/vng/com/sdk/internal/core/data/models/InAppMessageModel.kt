/*
 * Every field is nullable and defaults to null, so each class gets a no-argument constructor that
 * gson can use. A key missing from the JSON then stays null rather than failing.
 */
package vng.com.sdk.internal.core.data.models

// An in-app message as its JSON gives it (read with gson).

enum class MessageType { H5_FULL_SCREEN, H5_BANNER, NATIVE_HEADER, NATIVE_HALF_MODAL, NATIVE_FULL_MODAL }

enum class ActionType { URL_INTERNAL, URL, URL_EXTERNAL, DEEP_LINK, DISMISS }

/**
 * SdkCore.showPage builds one of these in code with only type and a payload holding webUrl, then
 * sends it as JSON to MainActivity.
 */
class InAppMessageModel(
    val id: String? = null,
    val name: String? = null,
    val type: MessageType? = null,
    val isWide: Boolean? = null,
    val payload: InAppMessagePayload? = null,
)

class InAppMessagePayload(
    val title: String? = null,
    val body: String? = null,
    val imageUrl: String? = null,
    val fallbackImageUrl: String? = null,
    val actions: List<InappMessageAction>? = null,
    val webUrl: String? = null,
    val autoDismissSeconds: Int? = null,
    val dismissOnTouchOutside: Boolean? = null,
    val actionType: ActionType? = null,
    val actionValue: String? = null,
)

/**
 * An action's type picks what a button does, and value carries its target.
 */
class InappMessageAction(
    val type: ActionType? = null,
    val value: String? = null,
    val text: String? = null,
    val style: String? = null,
)
