/*
 * Shows one page in a full-screen WebView; startActivity puts the address in the "url" extra, and
 * onCreate reads it back.
 */
package com.syverio.client.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A screen that shows one web page. */
public class XGCommonWebActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public static void startActivity(Activity activity, String url) {
        activity.startActivity(new Intent(activity, XGCommonWebActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
