/*
 * Copies an image file into the shared media store as a JPEG and returns the decoded bitmap, or
 * null at the first step that fails.
 */
package com.quanevan.tyty.common.model.cache.bitmap;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

/**
 * 图片工具。
 */
public class BitmapUtils {

    /**
     * 把图片文件存进系统相册。返回存入的图片；文件读不出或存不进时为 null。
     */
    public static Bitmap saveImageToGallery(Activity activity, String path) {
        if (activity == null || path == null) {
            return null;
        }
        // The whole image is decoded into memory and then re-encoded, so the gallery copy is
        // always a JPEG whatever the source format.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        // This MIME type matches the JPEG compression used below.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting creates the media entry first, and the image bytes are written to its URI
        // afterwards.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // Quality 100 asks for the highest JPEG quality. The stream is closed by
            // try-with-resources whether compression succeeds or not.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }
}
