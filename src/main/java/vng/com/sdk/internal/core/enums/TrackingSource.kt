package vng.com.sdk.internal.core.enums

/** Where a tracked message was shown. */
enum class TrackingSource { IN_APP }
