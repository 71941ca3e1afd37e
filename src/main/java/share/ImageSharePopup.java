/*
 * Shows the picture in a dialog built by TraceStatusPopup, with save, share and close buttons in
 * one row below it. Saving inserts a JPEG into the shared image collection through MediaStore and
 * keeps the resulting uri in savedUri. Sharing saves first, or reuses that uri, and sends the
 * gallery entry through the system chooser. Repeated saves, or a share after a save, therefore
 * point at one gallery entry.
 */
package share;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quanevan.tyty.inst.R;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows a picture (a captured ranking, for example) with buttons to save it to the gallery and
 * to share it through the system's share sheet.
 */
public class ImageSharePopup extends TraceStatusPopup {
    private final String imagePath;
    private final boolean canSave;
    private final boolean canShare;
    private Uri savedUri;

    /** Share is always offered (it is a share popup); canSave adds the save button. */
    public ImageSharePopup(String imagePath, boolean canSave, boolean canShare) {
        this.imagePath = imagePath;
        this.canSave = canSave;
        this.canShare = true;
    }

    @Override
    protected View createContentView(Activity activity) {
        // 16 dp in pixels. At density 2.0 this gives 32 px on every side.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        // decodeFile gives null for a missing or unreadable file, and the ImageView then shows
        // nothing. This bitmap is separate from the one saveToGallery decodes.
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        // Caps the picture at two thirds of the screen height, e.g. 1920 px gives 1280 px.
        // adjustViewBounds scales the width to keep the aspect ratio.
        int maxHeight = activity.getResources().getDisplayMetrics().heightPixels * 2 / 3;
        image.setMaxHeight(maxHeight);
        root.addView(image);

        // A LinearLayout is horizontal by default, so the buttons sit side by side. Each is 0 wide
        // with weight 1, so two buttons get half the row each and three get a third each.
        LinearLayout buttons = new LinearLayout(activity);
        if (canSave) {
            Button save = new Button(activity);
            save.setText(R.string.button_b_cun);
            save.setOnClickListener(v -> {
                // After a first success, later taps return the cached uri and report success
                // without writing again.
                boolean ok = saveToGallery(activity) != null;
                Toast.makeText(activity, ok ? R.string.messgae_tst_already_save_image : R.string.message_tst_save_failed, Toast.LENGTH_SHORT).show();
            });
            buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        if (canShare) {
            Button share = new Button(activity);
            share.setText(R.string.button_f_xiang);
            share.setOnClickListener(v -> share(activity));
            buttons.addView(share, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button close = new Button(activity);
        close.setText(R.string.button_q_xiao);
        close.setOnClickListener(v -> dismiss());
        buttons.addView(close, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    /** The picture in the gallery; saved once. Null when it could not be saved. */
    private Uri saveToGallery(Activity activity) {
        // The cached uri means a second save or a share after a save adds no duplicate entry.
        if (savedUri != null) {
            return savedUri;
        }
        // When the file is missing or not an image, null is returned before any gallery row is
        // inserted.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // The current time in milliseconds makes each saved file's display name differ from
        // earlier ones.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns null when the provider refuses the row, and nothing is written then.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        // try-with-resources closes the stream on every path. On any failure savedUri stays null,
        // so the next tap tries again with a new entry.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // JPEG at quality 95. A false result from compress counts as a failed save.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        // Cached only after the whole bitmap has been written.
        savedUri = uri;
        return uri;
    }

    private void share(Activity activity) {
        ShareAgcHelper.sharedImages.add(imagePath);
        // Sharing goes through the gallery's content uri rather than the file path, so the
        // receiving app reads the saved copy.
        Uri uri = saveToGallery(activity);
        if (uri == null) {
            Toast.makeText(activity, R.string.message_tst_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.button_f_xiang)));
    }
}
