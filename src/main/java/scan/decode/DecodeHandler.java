/*
 * Handles three message kinds on the looper passed to the constructor. A decode message carries a
 * camera preview frame in obj, with width in arg1 and height in arg2. A decode_image message
 * carries the bytes of an encoded image file, and quit stops the looper. Both decode paths share
 * one MultiFormatReader, which gets its hints once and is reset after every attempt. Each path
 * answers with decode_succeeded carrying the Result, or with its own failure message. The activity
 * is reached only through a weak reference.
 */
package scan.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quanevan.scanning.R;
import com.quanevan.scanning.camera.ScanningQRCodeActivity;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Decodes preview frames and images on its looper and reports the result to the activity's handler.
 */
public final class DecodeHandler extends Handler {

    private boolean mIsRunning = true;
    /**
     * Hints are set once in the constructor; decodeWithState reuses them rather than loading hints
     * on each call.
     */
    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();
    private final WeakReference<ScanningQRCodeActivity> mActivityRef;

    public DecodeHandler(@NonNull Looper looper, ScanningQRCodeActivity captureActivity,
                         Map<DecodeHintType, Object> hints) {
        super(looper);
        mMultiFormatReader.setHints(hints);
        mActivityRef = new WeakReference<>(captureActivity);
    }

    /**
     * Stores the source image as JPEG at quality 50 under "barcode_bitmap", together with a scale
     * factor of width / source.getWidth(). For example, width 400 and getWidth() 800 give 0.5.
     */
    private static void putBarcodeBitmap(PlanarYUVLuminanceSource source, Bundle bundle) {

        final int[] pixels = source.renderThumbnail();
        final int width = source.getThumbnailWidth();
        final int height = source.getThumbnailHeight();

        // The pixel array is read with a stride equal to the thumbnail width, so its rows are
        // packed without padding.
        final Bitmap barcodeBitmap = Bitmap.createBitmap(pixels, 0, width, width, height,
                Bitmap.Config.ARGB_8888);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        barcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        bundle.putByteArray("barcode_bitmap", byteArrayOutputStream.toByteArray());
        bundle.putFloat("barcode_scaled_factor", (float) width / source.getWidth());
    }

    @Override
    public void handleMessage(Message message) {
        // Once quit has been handled, every later message is dropped, including decodes already
        // queued.
        if (message == null || !mIsRunning) {
            return;
        }
        if (message.what == R.id.decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            mIsRunning = false;
            // Looper.myLooper() here is the looper this handler runs on, since handleMessage is
            // called on it.
            Looper.myLooper().quit();
        } else if (message.what == R.id.decode_image) {
            decodeImage((byte[]) message.obj);
        }
    }

    /**
     * Decodes a preview frame and logs how long it took. The same reader is reused
     * from one decode to the next.
     *
     * @param data   The preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decodeFrame(byte[] data, int width, int height) {
        // Throws before any decoding if the activity has been collected; the activity is read
        // again after decoding because it may be collected in the meantime.
        if (mActivityRef.get() == null) {
            throw new RuntimeException("activity 没有赋值");
        }
        long start = System.currentTimeMillis();
        Result rawResult = null;
        PlanarYUVLuminanceSource source = mActivityRef.get().getCameraManager().buildLuminanceSource(data, width, height);
        // A null source, like a ReaderException, leaves rawResult null and ends in decode_failed.
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = mMultiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } finally {
                // Resetting in finally clears the reader's state after both success and failure,
                // so the next frame starts fresh.
                mMultiFormatReader.reset();
            }
        }

        ScanningQRCodeActivity activity = mActivityRef.get();
        Handler handler = activity == null ? null : activity.getHandler();
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            // Time is logged, at error level, only for successful decodes.
            Log.e("DecodeHandler", "解码耗时" + (end - start));
            // When there is no activity handler, the result is dropped silently.
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                // Only frame decodes attach the thumbnail and scale factor; image decodes send an
                // empty bundle.
                putBarcodeBitmap(source, bundle);
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
            }
        }
    }

    private void decodeImage(byte[] data) {
        if (mActivityRef.get() == null) {
            throw new RuntimeException("activity 没有赋值");
        }
        long start = System.currentTimeMillis();
        Result rawResult = null;

        // A null data array throws NullPointerException here; undecodable bytes give a null bitmap
        // and an immediate decode_image_failed.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            ScanningQRCodeActivity activity = mActivityRef.get();
            Handler failHandler = activity == null ? null : activity.getHandler();
            if (failHandler != null) {
                Message.obtain(failHandler, R.id.decode_image_failed).sendToTarget();
            }
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One int per pixel: a 1000 by 1000 image needs 1,000,000 ints, about 4 MB, on top of the
        // bitmap itself.
        int[] pixels = new int[w * h];

        try {
            // 得到像素数组。
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            BinaryBitmap bitmapObject = new BinaryBitmap(new HybridBinarizer(source));

            // 得到二维码的数据。
            rawResult = mMultiFormatReader.decodeWithState(bitmapObject);
        } catch (ReaderException re) {
            // continue
        } finally {
            mMultiFormatReader.reset();
        }

        ScanningQRCodeActivity activity = mActivityRef.get();
        Handler handler = activity == null ? null : activity.getHandler();
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.e("DecodeHandler", "解码耗时" + (end - start));
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                message.sendToTarget();
            }
        } else {
            if (handler != null) {
                // The image path reports failure with decode_image_failed, unlike the frame path's
                // decode_failed.
                Message message = Message.obtain(handler, R.id.decode_image_failed);
                message.sendToTarget();
            }
        }
    }

}
