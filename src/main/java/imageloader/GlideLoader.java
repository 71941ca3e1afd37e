package imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The start of a Glide image request, tied to the life of the given screen.
 */
public class GlideLoader {
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
