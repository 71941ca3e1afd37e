/*
 * A plain page with two buttons, each setting its result and finishing. Started through start, the
 * caller's onActivityResult sees REQUEST_CODE_PRIVACY. Leaving with back instead of a button also
 * gives RESULT_CANCELED, which is Android's default result.
 */
package com.quanevan.tyty.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.R;

/**
 * Asks the user to agree to the privacy policy. Agreeing returns RESULT_OK; declining returns
 * RESULT_CANCELED.
 */
public class PrivacyActivity extends BaseActivity {
    /**
     * The request code that start passes; callers compare against it in onActivityResult.
     */
    public static final int REQUEST_CODE_PRIVACY = 0x2102;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PrivacyActivity.class), REQUEST_CODE_PRIVACY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.privacy_agree).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.privacy_disagree).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
