package com.quanevan.tyty.inst.ui.brushes;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import app.common.JsonUtils;
import callback.ResultCodeCallback;
import drawing.DrawingResult;

/**
 * 画板。打开时带着上次的画（DrawingResult），画好后以 RESULT_OK 和 EXTRA_RESULT（JSON）返回。
 */
public class DrawingBoardActivity extends ExtrasActivity {
    public static final String EXTRA_PARAM = "drawing_param";
    public static final String EXTRA_RESULT = "drawing_result";

    public static void startForResult(BaseActivity activity, DrawingResult param, ResultCodeCallback<DrawingResult> callback) {
        Intent intent = ScreenLauncher.intent(activity, DrawingBoardActivity.class, EXTRA_PARAM, param);
        activity.startForResult(intent, (resultCode, data) -> {
            if (callback != null) {
                callback.onResult(resultCode, data == null ? null : JsonUtils.fromJson(data.getStringExtra(EXTRA_RESULT), DrawingResult.class));
            }
        });
    }

    public static void launchForResult(BaseActivity activity, DrawingResult param, ResultCodeCallback<DrawingResult> callback) {
        startForResult(activity, param, callback);
    }
}
