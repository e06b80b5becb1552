package vng.com.sdk.core.interfaces

/** Told about a page that showPage opens. */
interface ShowPageListener
