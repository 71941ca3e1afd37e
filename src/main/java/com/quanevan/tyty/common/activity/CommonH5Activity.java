/*
 * Shows a web page in its own screen. launch passes the URL in the intent under the key .Url, and
 * onCreate reads it back, finishing at once when it is missing. Otherwise a WebViewSubview is
 * attached to the webview container; it creates its UrlLoadTracker in loadWebView and loads the
 * URL through ClickTracker. In release it destroys that tracker before the base cleanup runs.
 */
package com.quanevan.tyty.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.R;

import tracking.ClickTracker;

import ui.base.BaseSubview;

import web.UrlLoadTracker;

public class CommonH5Activity extends BaseActivity {
    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, CommonH5Activity.class);

        intent.putExtra(".Url", url);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_h5);

        findView(R.id.webview_back_btn).setOnClickListener(view1 -> onBackButtonClick(view1));

        // The key must match the one written by launch. A missing URL ends the activity before any
        // subview is created, though the back button is already wired.
        String url = getIntent().getStringExtra(".Url");
        if (url == null) {
            finish();
            return;
        }

        ViewGroup container = (ViewGroup) findView(R.id.webview_container);
        WebViewSubview subView = new WebViewSubview(getActivity(), url);
        subView.attachTo(container);
    }

    private void onBackButtonClick(View view) {
        ClickTracker.onClick(view);
        finish();
    }

    static class WebViewSubview extends BaseSubview {
        private UrlLoadTracker webView;
        private String url;

        public WebViewSubview(BaseActivity activity, String url) {
            super(activity, R.layout.subview_webview);

            this.url = url;
        }

        @Override
        protected void loadWebView() {
            webView = new UrlLoadTracker(this.getHostActivity(), R.id.webview_container, R.id.single_webview) ;
            ClickTracker.loadUrl(webView, url);
        }

        @Override
        public void release() {
            // The web tracker is torn down first, and only then does the base class release the
            // rest of the subview.
            webView.destroy();

            super.release();
        }
    }
}
