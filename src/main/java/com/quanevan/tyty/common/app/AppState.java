package com.quanevan.tyty.common.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanevan.service.common.global.GlobalConfig;

import callback.FinishCallback;

/**
 * The running app's state: its configuration (GlobalConfig's) and whether it is online
 * (AppContext.network asks it too).
 */
public class AppState {
    private final Context context;
    public final GlobalConfig.Config config;
    public boolean isOnline;

    public AppState(Context context, GlobalConfig.Config config) {
        this.context = context;
        this.config = config;
    }

    /** Asks Android whether a network is connected, and reports it. */
    public void updateNetworkConnection(FinishCallback callback) {
        callback.onFinish(isConnected());
    }

    /** Asks Android whether a network is connected now. */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        isOnline = info != null && info.isConnected();
        return isOnline;
    }
}
