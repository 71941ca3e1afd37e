/*
 * Opens a web page screen for mall pages, putting the title, address and path into the Intent.
 * buildUrl joins the H5 base url, or the app domain when that base is empty, with /mall/ and the
 * path; start(Activity) and open use it. The ActivityHost variants take a ready-made address and
 * return through the host's result callback, and startFromMenu and openAdvanced each add one
 * boolean flag. onCreate hands the address on to the parent screen before calling the parent's
 * onCreate.
 */
package com.quanevan.tyty.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.qpinst.ui.opw.ui.WebViewActivityPort;

/**
 * 商城页（家校沟通小程序、天天商城等 H5 页面）。打开时带上标题、页面地址和页面路径。
 */
public class MallActivity extends WebViewActivityPort {
    /**
     * Extra keys shared by the launchers below; onCreate here reads only EXTRA_URL.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_FROM_MENU = "fromMenu";
    public static final String EXTRA_ADVANCED = "advanced";

    /** 商城中 path 页的地址（在 H5 页面的服务器上）。 */
    public static String buildUrl(String path) {
        String base = GlobalConfig.current.WeworkBaseUrl;
        if (TextUtils.isEmpty(base)) {
            base = GlobalConfig.getDomain();
        }
        // A null base or path becomes empty: base "B" with path "index" gives "B/mall/index", and
        // both null give just "/mall/".
        return (base == null ? "" : base) + "/mall/" + (path == null ? "" : path);
    }

    /** 商城首页。 */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MallActivity.class);
        intent.putExtra(EXTRA_URL, buildUrl("index"));
        intent.putExtra(EXTRA_PATH, "index");
        activity.startActivity(intent);
    }

    /**
     * The result comes back through the callback via the host, not through this activity's caller
     * directly.
     */
    public static void start(ActivityHost host, String title, String url, String path, ActivityHost.ActivityResultCallback callback) {
        host.startForResult(intentOf(host.getActivity(), title, url, path), callback);
    }

    /** 从“我的”菜单打开。 */
    public static void startFromMenu(ActivityHost host, String title, String url, String path, ActivityHost.ActivityResultCallback callback) {
        Intent intent = intentOf(host.getActivity(), title, url, path);
        intent.putExtra(EXTRA_FROM_MENU, true);
        host.startForResult(intent, callback);
    }

    /**
     * Another name for the host form of start; it adds no extra.
     */
    public static void openWithResult(ActivityHost host, String title, String url, String path, ActivityHost.ActivityResultCallback callback) {
        start(host, title, url, path, callback);
    }

    /** 高级版机构的商城。 */
    public static void openAdvanced(ActivityHost host, String title, String url, String path, ActivityHost.ActivityResultCallback callback) {
        Intent intent = intentOf(host.getActivity(), title, url, path);
        intent.putExtra(EXTRA_ADVANCED, true);
        host.startForResult(intent, callback);
    }

    /** 商城中的 path 页。 */
    public static void open(Activity activity, String title, String path) {
        // The address is built from the same path that is stored, so the two extras always agree
        // here.
        activity.startActivity(intentOf(activity, title, buildUrl(path), path));
    }

    private static Intent intentOf(Activity activity, String title, String url, String path) {
        Intent intent = new Intent(activity, MallActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PATH, path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The web page screen loads the page from its ".Url" extra.
        getIntent().putExtra(".Url", getIntent().getStringExtra(EXTRA_URL));
        // The extra is set before super.onCreate so it is present when the parent screen starts.
        super.onCreate(savedInstanceState);
    }
}
