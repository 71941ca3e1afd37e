/*
 * Fills the whole screen with a WebView and no header, and loads the address from the url extra.
 * If the extra is missing, the view is left blank.
 */
package com.quanevan.tyty.inst.ui.user.mine;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 没有标题栏的网页（如使用帮助）。
 */
public class WebNoTitleActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";

    public static void start(Context context, String url) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, WebNoTitleActivity.class, EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Pages that rely on scripts only work with JavaScript turned on here.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
