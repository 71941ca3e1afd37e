/*
 * Loads the image at a URL as a bitmap with Glide, then writes it as a PNG into the shared
 * MediaStore images collection. The load finishes asynchronously, so the outcome is broadcast on
 * the app's event bus under SAVED: the new Uri, or null.
 */
package media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.OutputStream;

import com.quanevan.common.app.AppGlobals;

/**
 * Saves a picture from the net into the phone's gallery (Pictures). The result comes as event
 * SAVED (registerResultCallback): the picture's Uri, or null when it failed.
 */
public class ImageSaver {
    public static final int SAVED = 48;

    public static void save(Activity activity, String url) {
        Glide.with(activity).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // The write runs inside this callback. A write that fails still sends SAVED with
                // null, so listeners hear one event for every ready or failed load.
                AppGlobals.app.events.send(SAVED, write(activity.getContentResolver(), bitmap));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                AppGlobals.app.events.send(SAVED, null);
            }

            // This callback sends no event; only ready and failed loads send SAVED.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private static Uri write(ContentResolver resolver, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The name comes from the current millisecond, so two saves in the same millisecond get
        // the same display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "image_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from Android 10 (Q) on; older versions insert the entry
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null insert means no entry was created, so there is nothing to delete.
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // A null stream and a false compress both count as failure. PNG is lossless, so the
            // quality value 100 has no effect.
            if (out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return uri;
            }
        } catch (Exception e) {
            // falls through: the half-written entry is removed
        }
        // Any failure after the insert ends here, so no empty gallery entry is left behind.
        resolver.delete(uri, null, null);
        return null;
    }
}
