package vng.com.sdk.internal.core.ui.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The web view of H5 messages. */
class CustomWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
