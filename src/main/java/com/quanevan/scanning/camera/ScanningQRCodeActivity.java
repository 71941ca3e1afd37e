/*
 * Decodes QR codes on a separate decode thread and returns the text to the caller. onCreate starts
 * a HandlerThread with a DecodeHandler on it, using hints that limit decoding to QR codes and text
 * to UTF-8. A picked album picture is read into bytes, checked to be a decodable image, and posted
 * as a decode_image message. Results come back to the main-thread handler, where decode_succeeded
 * returns RESULT_OK with the text under EXTRA_RESULT and decode_image_failed shows a toast.
 * onDestroy posts quit to the decode thread and drops any main-thread messages still pending.
 */
package com.quanevan.scanning.camera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.scanning.R;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import app.common.ToastUtils;
import scan.decode.DecodeHandler;

/**
 * 扫码界面：自带解码线程（DecodeHandler），从相册选的图片交给它解码；DecodeHandler 从这里取预览帧
 * 的解码源，并把结果发回 getHandler()。扫到文字时作为结果（RESULT_OK）返回并关闭界面。
 */
public class ScanningQRCodeActivity extends BaseActivity {

    /** 扫到的文字在返回 Intent 里的键。 */
    public static final String EXTRA_RESULT = "result";

    private final CameraManager cameraManager = new CameraManager();
    /** 在主线程收 DecodeHandler 的结果：成功时返回文字，图片里没有二维码时提示并留在本界面。 */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        // msg.obj is the ZXing Result, and only its text is returned.
        if (msg.what == R.id.decode_succeeded) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, ((Result) msg.obj).getText()));
            finish();
            return true;
        }
        if (msg.what == R.id.decode_image_failed) {
            ToastUtils.show(this, getString(R.string.scan_qrcode_not_found));
            return true;
        }
        // Returning false leaves any other message type unhandled.
        return false;
    });
    private HandlerThread decodeThread;
    private DecodeHandler decodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_qrcode);
        // Limiting POSSIBLE_FORMATS to QR_CODE keeps ZXing from trying other barcode formats.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // The thread must be started before getLooper, which returns null on a thread that is not
        // running.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
        findViewById(R.id.scan_album_btn).setOnClickListener(v -> pickPicture());
    }

    /** 从相册选一张图片，交给解码线程。 */
    private void pickPicture() {
        MediaPicker.create().pickFromAlbum(this, path -> {
            // A null path is ignored, and so is a pick that arrives after onDestroy has cleared
            // decodeHandler.
            if (path == null || decodeHandler == null) {
                return;
            }
            byte[] picture;
            try {
                picture = Files.readAllBytes(Paths.get(path));
            } catch (IOException e) {
                // A read failure is handled like a non-image and gets the same not-found toast.
                picture = null;
            }
            if (picture == null || !isImage(picture)) {
                // DecodeHandler 只收能解成位图的图片
                ToastUtils.show(this, getString(R.string.scan_qrcode_not_found));
                return;
            }
            // The bytes travel to the decode thread as msg.obj.
            Message.obtain(decodeHandler, R.id.decode_image, picture).sendToTarget();
        });
    }

    private static boolean isImage(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // A bounds-only decode reads just the header without allocating pixels. outWidth and
        // outHeight stay -1 when the bytes are not a decodable image.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return bounds.outWidth > 0 && bounds.outHeight > 0;
    }

    @Override
    protected void onDestroy() {
        if (decodeHandler != null) {
            // quit is queued rather than run at once, so the decode thread first handles any
            // messages sent before it.
            Message.obtain(decodeHandler, R.id.quit).sendToTarget();
            // After this, late picker callbacks return early and getDecodeHandler returns null.
            decodeHandler = null;
        }
        // A null token removes every pending message, so no finish or toast runs on a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getHandler() {
        return handler;
    }

    /** 解码线程的 Handler（界面关闭后为 null）。 */
    public Handler getDecodeHandler() {
        return decodeHandler;
    }

    /** 解码线程（界面关闭后自行结束）。 */
    public HandlerThread getDecodeThread() {
        return decodeThread;
    }
}
