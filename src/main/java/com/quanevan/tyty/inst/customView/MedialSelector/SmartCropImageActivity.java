/*
 * Lets the user crop a picture and returns the cropped copy. onCreate decodes the image file named
 * in the intent and shows it in a CropView, where a touch drag sets a rectangle in view
 * coordinates. On confirm, crop maps that rectangle back through the view's image matrix into
 * bitmap pixels, cuts out that region, saves it through MediaPicker.saveBitmap and returns the
 * saved path with RESULT_OK. Launcher starts the screen through an ActivityHost and passes the
 * result code and path on to a callback.
 */
package com.quanevan.tyty.inst.customView.MedialSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import app.common.ToastUtils;
import callback.ResultCodeCallback;

/**
 * 裁剪图片（extra "imagePath"），返回裁好的图片文件（"cropImage"）：在图上拖出要留下的部分，确定后存成新图片。
 */
public class SmartCropImageActivity extends BaseActivity {
    public static final String EXTRA_IMAGE = "imagePath";
    public static final String EXTRA_CROP_IMAGE = "cropImage";

    public static final Launcher launcher = new Launcher();

    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // decodeFile yields null when the file cannot be decoded; the screen then closes before
        // any layout is set, so crop can never run without a bitmap.
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_IMAGE));
        if (bitmap == null) {
            ToastUtils.show(this, R.string.i33a_crop_unreadable);
            finish();
            return;
        }
        setContentView(R.layout.activity_smart_crop);
        cropView = findViewById(R.id.crop_image);
        cropView.setImageBitmap(bitmap);
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_ok).setOnClickListener(v -> crop());
    }

    /** The dragged part of the picture, in the picture's pixels, saved and handed back. */
    private void crop() {
        // Works on a copy, so sorting and mapping do not change the frame the view keeps drawing.
        RectF area = new RectF(cropView.selection);
        // A drag up or left leaves right < left; for example, down at (300,200) and up at (100,50)
        // sorts to left 100, right 300, top 50, bottom 200.
        area.sort();
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap pixels to view coordinates, so its inverse maps the frame
        // back; with scale 0.5 and offset 20, view x 120 becomes pixel (120-20)/0.5 = 200.
        cropView.getImageMatrix().invert(inverse);
        inverse.mapRect(area);
        Rect pixels = new Rect();
        area.round(pixels);
        // intersect clips the area to the bitmap and returns false when they do not overlap; a
        // plain tap leaves a zero-size frame and is rejected by the 2-pixel minimum.
        if (!pixels.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || pixels.width() < 2 || pixels.height() < 2) {
            ToastUtils.show(this, R.string.i33a_crop_select_area);
            return;
        }
        // Clipping above keeps this region inside the bitmap, as createBitmap requires.
        String path = MediaPicker.saveBitmap(this, Bitmap.createBitmap(bitmap, pixels.left, pixels.top, pixels.width(), pixels.height()));
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_CROP_IMAGE, path));
        finish();
    }

    /** The picture with the part dragged over it framed. */
    public static class CropView extends AppCompatImageView {
        /**
         * Package-private so crop can read it; the corners are in view coordinates and are not
         * sorted.
         */
        final RectF selection = new RectF();
        private final Paint paint = new Paint();

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.GREEN);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a press moves the start corner; every event, including the release, moves the
            // end corner, so the frame follows the finger.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                selection.left = event.getX();
                selection.top = event.getY();
            }
            selection.right = event.getX();
            selection.bottom = event.getY();
            invalidate();
            // Returning true claims the gesture, so the move and up events keep coming to this
            // view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(selection, paint);
        }
    }

    /** Opens the crop screen and hands back its result code and the cropped file (or null). */
    public static class Launcher {
        /**
         * A null callback is allowed; the path is null whenever the screen closes without result
         * data, for example on cancel.
         */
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
