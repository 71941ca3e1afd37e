package app.chat;

import android.content.Context;

import app.common.CacheFiles;

import com.quanevan.tyty.common.app.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TempFileCache implements AudioCache {

    final private List<String> pendingPaths = new ArrayList<>();
    private Context context;

    @Override
    public void clear() {
        // Clearing deletes files under AppConfig.paths.tempDir on disk. In-memory fields are left
        // as they are.
        CacheFiles.deleteDir(new File(AppConfig.paths.tempDir), true);
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
