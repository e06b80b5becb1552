package vng.com.sdk.internal.core.enums

/**
 * Pairs an error code with a flag marking server categories.
 */
abstract class BaseErrorCategory(val errorCode: Int, val isServerCategory: Boolean)
