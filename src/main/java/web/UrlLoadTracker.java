package web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of an H5 page: found in (or else added to) its container, with scripts and page
 * storage on, keeping links inside the view and noting in the log each page it loads.
 */
public class UrlLoadTracker {
    private static final String TAG = "UrlLoadTracker";

    private WebView webView;

    public UrlLoadTracker(Activity activity, int containerId, int webViewId) {
        View found = activity.findViewById(webViewId);
        if (found instanceof WebView) {
            webView = (WebView) found;
        } else {
            webView = new WebView(activity);
            webView.setId(webViewId);
            View container = activity.findViewById(containerId);
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).addView(webView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "page started " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "page finished " + url);
            }
        });
    }

    public void loadUrl(String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    /** Stops and frees the web view; it is not used after this. */
    public void destroy() {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        webView = null;
    }
}
