package vng.com.sdk.internal.core.enums

/** How a login type's button looks: resource ids, -1 for none. */
class TypeConfig(val iconColor: Int, val bgColor: Int, val icon: Int, val text: Int = -1)
