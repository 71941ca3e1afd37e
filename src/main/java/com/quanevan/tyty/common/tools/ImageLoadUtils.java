package com.quanevan.tyty.common.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads pictures into views with Glide, and draws a scroll view's content into a picture file.
 */
public class ImageLoadUtils {
    /**
     * Loads url into view; placeholder (a drawable resource) shows until it arrives and when it
     * fails. radius rounds the corners, in pixels; 0 leaves them square.
     */
    public static void loadImage(String url, int radius, int placeholder, ImageView view, Context context) {
        if (view == null || context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder);
        if (radius > 0) {
            options = options.transform(new RoundedCorners(radius));
        }
        Glide.with(context).load(url).apply(options).into(view);
    }

    public static void displayImage(String url, int radius, int placeholder, ImageView view, Context context) {
        loadImage(url, radius, placeholder, view, context);
    }

    public static void load(String url, int radius, int placeholder, ImageView view, Context context) {
        loadImage(url, radius, placeholder, view, context);
    }

    /**
     * The whole content of a scroll view (its one child) as a picture, on white. The blank space
     * emptyViewHeight high at the bottom is cut off and marginBottom is kept below the content;
     * the picture is never taller than the content.
     */
    public static Bitmap captureScrollView(ViewGroup scrollView, int emptyViewHeight, int marginBottom) {
        int contentHeight = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            contentHeight += scrollView.getChildAt(i).getHeight();
        }
        int height = Math.min(contentHeight, contentHeight - emptyViewHeight + marginBottom);
        height = Math.max(1, height);
        int width = Math.max(1, scrollView.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The children are drawn, not the scroll view, so the content shows from its top whatever
        // the current scroll position.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            android.view.View child = scrollView.getChildAt(i);
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Writes the picture to file in format, at full quality. */
    public static void saveBitmapToFile(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
    }
}
