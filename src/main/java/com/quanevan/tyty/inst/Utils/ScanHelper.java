package com.quanevan.tyty.inst.Utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.scanning.camera.ScanningQRCodeActivity;
import com.quanevan.tyty.common.activity.CommonH5Activity;

import app.common.ToastUtils;

/**
 * 扫一扫：打开扫码界面；扫到网址就在网页里打开，其他文字直接显示。
 */
public class ScanHelper {
    private final BaseActivity activity;

    public ScanHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void startScan() {
        activity.startForResult(new Intent(activity, ScanningQRCodeActivity.class), this::onScanResult);
    }

    private void onScanResult(int resultCode, Intent data) {
        // A cancelled scan or a result without data ends quietly, as does empty text below.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String text = data.getStringExtra(ScanningQRCodeActivity.EXTRA_RESULT);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (text.startsWith("http://") || text.startsWith("https://")) {
            CommonH5Activity.launch(activity, text);
        } else {
            ToastUtils.show(activity, text);
        }
    }
}
