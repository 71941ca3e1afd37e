/*
 * Deprecated AudioCache whose clear deletes the directory at AppConfig.paths.legacyDir through
 * CacheFiles.deleteDir; setContext only stores a context on the instance.
 */
package app.chat;

import android.content.Context;

import app.common.CacheFiles;

import com.quanevan.tyty.common.app.AppConfig;

import java.io.File;

@Deprecated
public class LegacyFileCache implements AudioCache {

    private Context context;

    @Override
    public void clear() {
        CacheFiles.deleteDir(new File(AppConfig.paths.legacyDir), true);
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
