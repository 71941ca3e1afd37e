package com.quanevan.tyty.common.tools;

import android.content.Context;

import java.io.File;

/**
 * The live-class log module: it keeps its logs in one folder, from which they are uploaded.
 */
public class UploadLiveLog {
    private File logDir;

    public static class Singleton {
        private static final UploadLiveLog instance = new UploadLiveLog();

        public static UploadLiveLog get() {
            return instance;
        }
    }

    public void init(Context context) {
        logDir = new File(context.getFilesDir(), "live_logs");
        logDir.mkdirs();
    }
}
