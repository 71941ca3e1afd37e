package com.quanevan.common.UI.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 从一个页面打开另一个页面并接收它的结果（经由页面的 ActivityHost）。
 */
public class ActivityLauncher {

    /** 收到打开的页面返回的结果。 */
    public interface OnResultListener extends ActivityHost.ActivityResultCallback {
    }

    private final ActivityHost host;

    public ActivityLauncher(ActivityHost host) {
        this.host = host;
    }

    public Context getContext() {
        return host.getContext();
    }

    public void startForResult(Intent intent, OnResultListener listener) {
        host.startForResult(intent, listener);
    }
}
