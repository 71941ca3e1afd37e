/*
 * Renders a laid-out view into an ARGB_8888 bitmap and writes it as a quality-90 JPEG into the app
 * temp directory. The file name is the prefix followed by the current milliseconds. Returns the
 * absolute path, or null when the view is missing, has no size, or the write fails.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quanevan.tyty.common.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把一个 View 当前的样子存成临时目录里的 JPG，返回文件路径（失败返回 null）。
 */
public class ViewSnapshot {

    public static String save(View view, String prefix) {
        // A view with zero width or height has not been laid out, and createBitmap cannot make an
        // empty bitmap.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(AppContext.app.tempDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // The bitmap is recycled on both the success and the failure path, since only its
            // compressed copy on disk is needed.
            bitmap.recycle();
        }
    }
}
