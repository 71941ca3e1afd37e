/*
 * Loads images into image views through Glide, from a url string, a File for local paths, or a
 * drawable resource id. Most public methods funnel into show(), which builds the request options
 * (a placeholder that also serves as the error image, an optional circle crop, an optional bypass
 * of both caches), adds an optional listener and starts the load into the view. An avatar without
 * a url skips Glide and gets a drawn letter bitmap instead.
 */
package com.quanevan.tyty.common.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * The app's one image loader (Glide): network addresses and local files into image views, with a
 * placeholder, round when asked.
 */
public class ImageLoader {

    private void show(Object source, ImageView view, int placeholder, boolean circle, boolean skipCache,
                      RequestListener<Drawable> listener) {
        // A null view returns with nothing loaded, so callers need not check it first.
        if (view == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // A placeholder of 0 means none; any other id shows while loading and again if the load
        // fails.
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        if (circle) {
            options = options.circleCrop();
        }
        // Bypassing both the memory and the disk cache lets a file rewritten at the same path be
        // read afresh rather than shown from an earlier copy.
        if (skipCache) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        RequestBuilder<Drawable> request = Glide.with(view).load(source).apply(options);
        if (listener != null) {
            request = request.listener(listener);
        }
        request.into(view);
    }

    public void display(String url, ImageView view) {
        show(url, view, 0, false, false, null);
    }

    public void display(String url, ImageView view, boolean circle) {
        show(url, view, 0, circle, false, null);
    }

    /** An avatar: the photo, or the name's first letter on a round colour when there is none. */
    public void display(String url, ImageView view, String name) {
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any pending Glide load for this view, which could otherwise finish
            // later and replace the letter bitmap.
            Glide.with(view).clear(view);
            // Before layout the view's width is 0, so the bitmap is at least 96 pixels wide.
            view.setImageBitmap(letterAvatar(name, Math.max(view.getWidth(), 96)));
        } else {
            show(url, view, 0, true, false, null);
        }
    }

    public void displayLocal(String path, ImageView view, boolean circle, boolean skipCache) {
        // A null path reaches Glide as null, since new File(null) would throw.
        show(path == null ? null : new File(path), view, 0, circle, skipCache, null);
    }

    public void load(String url, ImageView view) {
        display(url, view);
    }

    public void load(String url, ImageView view, boolean circle) {
        display(url, view, circle);
    }

    public void load(String url, ImageView view, int placeholder) {
        show(url, view, placeholder, false, false, null);
    }

    public void displayImage(String url, ImageView view) {
        display(url, view);
    }

    public void displayImage(String url, ImageView view, int placeholder) {
        load(url, view, placeholder);
    }

    public void displayWithPlaceholder(String url, ImageView view, int placeholder) {
        load(url, view, placeholder);
    }

    public void loadWithPlaceholder(String url, ImageView view, int placeholder) {
        load(url, view, placeholder);
    }

    /** The default image alone. */
    public void displayDefault(ImageView view, int defaultImage, boolean circle) {
        show(defaultImage, view, 0, circle, false, null);
    }

    /** The url's image, or the default one while there is none. */
    public void displayDefault(String url, ImageView view, boolean circle, int defaultImage,
                               RequestListener<Drawable> listener) {
        if (TextUtils.isEmpty(url)) {
            // With no url the default resource is the image itself; with a url it is the
            // placeholder and error image instead.
            show(defaultImage, view, 0, circle, false, listener);
        } else {
            show(url, view, defaultImage, circle, false, listener);
        }
    }

    private static Bitmap letterAvatar(String name, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String letter = TextUtils.isEmpty(name) ? "?" : name.substring(0, 1).toUpperCase();
        // The hue comes from the letter alone, so an initial always gets the same colour: "A" has
        // hash 65, 65 × 47 = 3055, and 3055 % 360 gives hue 175.
        float[] hsv = {Math.abs(letter.hashCode() * 47) % 360, 0.45f, 0.85f};
        paint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.45f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Font ascent is negative, so moving the baseline down by half of ascent plus descent
        // centres the glyph vertically in the circle.
        canvas.drawText(letter, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2f, paint);
        return bitmap;
    }
}
