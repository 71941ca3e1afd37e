package com.quanevan.common.UI.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens for a result and hands the result to a callback.
 */
public interface ActivityHost {
    interface ActivityResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    void startForResult(Intent intent, ActivityResultCallback callback);

    /** Same as startForResult. */
    void launch(Intent intent, ActivityResultCallback callback);

    Activity getActivity();

    Context getContext();
}
