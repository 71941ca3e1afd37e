package image;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.quanevan.tyty.common.app.AppContext;

/**
 * Shows images in image views through the app's one image loader (Glide): a local file or a
 * network address, or a request built on Glide for the activity.
 */
public class ImageLoader {

    /** A local path or a network address. */
    public static void load(String path, ImageView view) {
        if (path != null && (path.startsWith("/") || path.startsWith("file:"))) {
            AppContext.imageLoader.displayLocal(path, view, false, false);
        } else {
            AppContext.imageLoader.display(path, view);
        }
    }

    /** Glide's requests for the activity, to load resources and addresses with. */
    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }
}
