/*
 * Lets the user draw with a finger over an optional background and earlier drawing, then returns
 * the result to the caller. startForResult sends the DrawingResult in as JSON and parses the
 * returned JSON for the callback. onCreate loads both images. save() renders the board and the
 * whole drawing area to PNG files in the cache directory and finishes with RESULT_OK. BoardView
 * collects every touch point into one Path that lasts as long as the view.
 */
package com.quanevan.tyty.inst.ui.brushes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.JsonUtils;
import app.common.ToastUtils;
import callback.ResultCodeCallback;
import drawing.DrawingResult;

/**
 * 画板。打开时带着上次的画（DrawingResult），画好后以 RESULT_OK 和 EXTRA_RESULT（JSON）返回。
 */
public class DrawingBoardActivity extends BaseActivity {
    /**
     * Both extras carry a DrawingResult serialised as JSON.
     */
    public static final String EXTRA_PARAM = "drawing_param";
    public static final String EXTRA_RESULT = "drawing_result";

    private DrawingResult param;
    private BoardView board;

    public static void startForResult(BaseActivity activity, DrawingResult param, ResultCodeCallback<DrawingResult> callback) {
        Intent intent = ScreenLauncher.intent(activity, DrawingBoardActivity.class, EXTRA_PARAM, param);
        // Cancel and back finish without setResult, so no result intent is set and there is
        // nothing to parse.
        activity.startForResult(intent, (resultCode, data) -> {
            if (callback != null) {
                callback.onResult(resultCode, data == null ? null : JsonUtils.fromJson(data.getStringExtra(EXTRA_RESULT), DrawingResult.class));
            }
        });
    }

    public static void launchForResult(BaseActivity activity, DrawingResult param, ResultCodeCallback<DrawingResult> callback) {
        startForResult(activity, param, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_board);
        // A missing extra leaves param possibly null, which is why every use below checks it.
        param = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_PARAM), DrawingResult.class);
        board = findViewById(R.id.drawing_board);
        if (param != null && !TextUtils.isEmpty(param.background)) {
            AppContext.imageLoader.display(param.background, (ImageView) findViewById(R.id.drawing_background));
        }
        if (param != null && !TextUtils.isEmpty(param.drawing)) {
            // The earlier drawing becomes the BoardView's own image, so new strokes are drawn on
            // top of it and both are captured when the board is saved.
            AppContext.imageLoader.display(param.drawing, board);
        }
        findViewById(R.id.drawing_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.drawing_save).setOnClickListener(v -> save());
    }

    /** The strokes alone and the whole board are saved; both go back with the background. */
    private void save() {
        // Only strokes made in this session count, so reopening an earlier drawing and saving
        // without touching shows the empty message.
        if (board.strokes.isEmpty()) {
            ToastUtils.show(this, R.string.i33a_drawing_empty);
            return;
        }
        String drawing = saveView(board, "drawing");
        // The drawing_area view is captured as laid out, including whatever children it draws.
        String imagePath = saveView(findViewById(R.id.drawing_area), "mix");
        if (drawing == null || imagePath == null) {
            ToastUtils.show(this, R.string.message_tst_save_failed);
            return;
        }
        // The background reference passes through unchanged, while the drawing now points to the
        // newly written local file.
        DrawingResult result = new DrawingResult(param == null ? null : param.background, drawing);
        result.imagePath = imagePath;
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT, JsonUtils.toJson(result)));
        finish();
    }

    private String saveView(View view, String name) {
        // The bitmap takes the view's current size; createBitmap throws IllegalArgumentException
        // if the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The millisecond timestamp keeps the names of successive saves apart; the files stay in
        // the cache directory afterwards.
        File file = new File(getCacheDir(), name + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Any write failure returns null, which makes save() show the save-failed message
            // instead of finishing.
            return null;
        }
        return file.getPath();
    }

    /** The earlier drawing with the strokes drawn over it by finger. */
    public static class BoardView extends AppCompatImageView {
        /**
         * Package-private so save() can test it; one Path holds every stroke and is never reset.
         */
        final Path strokes = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public BoardView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            // Stroke width is in pixels.
            paint.setStrokeWidth(6);
            paint.setColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new sub-path. Every other action, including MOVE, UP and
            // CANCEL, extends it with lineTo using the first pointer's coordinates.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                strokes.moveTo(event.getX(), event.getY());
            } else {
                strokes.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the MOVE and UP events keep arriving.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Drawn after super.onDraw so the strokes appear above the image.
            canvas.drawPath(strokes, paint);
        }
    }
}
