package bgm;

import android.content.Context;

import java.io.File;

import callback.FinishCallback;

/**
 * Sets up the background-music module: the folder that its tracks are kept in.
 */
public class SdkInitializer {
    private static final SdkInitializer instance = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return instance;
    }

    /** Reports whether the folder is ready. */
    public void apply(Context context, FinishCallback callback) {
        File dir = new File(context.getFilesDir(), "bgm");
        callback.onFinish(dir.isDirectory() || dir.mkdirs());
    }
}
