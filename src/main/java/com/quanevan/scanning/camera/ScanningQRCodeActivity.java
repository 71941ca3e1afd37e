package com.quanevan.scanning.camera;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.Result;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.scanning.R;

/**
 * 扫码界面：DecodeHandler 从这里取预览帧的解码源，并把结果发回 getHandler()。
 */
public class ScanningQRCodeActivity extends BaseActivity {

    /** 扫到的文字在返回 Intent 里的键。 */
    public static final String EXTRA_RESULT = "result";

    private final CameraManager cameraManager = new CameraManager();
    /** 在主线程收 DecodeHandler 的结果：成功时把文字作为结果返回并关闭界面。 */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == R.id.decode_succeeded) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, ((Result) msg.obj).getText()));
            finish();
            return true;
        }
        return false;
    });

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getHandler() {
        return handler;
    }
}
