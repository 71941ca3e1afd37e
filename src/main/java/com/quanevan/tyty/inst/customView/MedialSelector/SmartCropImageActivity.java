package com.quanevan.tyty.inst.customView.MedialSelector;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.tyty.common.activity.ExtrasActivity;

import callback.ResultCodeCallback;

/**
 * 裁剪图片（extra "imagePath"），返回裁好的图片文件（"cropImage"）。The first commit only opens it:
 * plain form that shows what it was opened with.
 */
public class SmartCropImageActivity extends ExtrasActivity {
    public static final String EXTRA_IMAGE = "imagePath";
    public static final String EXTRA_CROP_IMAGE = "cropImage";

    public static final Launcher launcher = new Launcher();

    /** Opens the crop screen and hands back its result code and the cropped file (or null). */
    public static class Launcher {
        public void start(ActivityHost host, String imagePath, ResultCodeCallback<String> callback) {
            Intent intent = new Intent(host.getContext(), SmartCropImageActivity.class);
            intent.putExtra(EXTRA_IMAGE, imagePath);
            host.startForResult(intent, (resultCode, data) -> {
                if (callback != null) {
                    callback.onResult(resultCode, data != null ? data.getStringExtra(EXTRA_CROP_IMAGE) : null);
                }
            });
        }
    }
}
