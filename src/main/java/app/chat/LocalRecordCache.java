/*
 * Looks up local recording records for one user and prunes the record directory, with every record
 * persisted as a LocalRecordRow. The user id given at construction scopes both lookup methods.
 * Each lookup returns a LocalRecord wrapping the matching stored row when one exists, and
 * otherwise builds a new LocalRecord from its arguments. cleanUnused checks the files on disk
 * against every stored row.
 */
package app.chat;

import android.content.Context;

import app.common.CacheFiles;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.model.LocalRecord;
import com.quanevan.tyty.common.provider.table.LocalRecordRow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LocalRecordCache {

    private String userId;
    private Map<String, LocalRecordRow> records;
    private Context context;

    public LocalRecordCache(String userId, Context context) {
        this.userId = userId;
        this.records = new HashMap<>();
        this.context = context;
    }

    public void cleanUnused() {
        //delete old files;
        ArrayList<LocalRecordRow> rows = LocalRecordRow.queryAll();
        Set<String> exist = new HashSet<>();
        for (LocalRecordRow row : rows) {
            exist.add(row.record);
        }
        Set<String> files = new HashSet<>();
        CacheFiles.collectFiles(files, new File(AppConfig.paths.recordDir));
        CacheFiles.deleteExcept(files, exist);
    }

    public LocalRecord getOrCreateRecord(String path, String type, eContentType contentType) {
        // Matches on user, type and content type; path is used only when no row matches.
        LocalRecordRow row = LocalRecordRow.queryLocalRecord(userId, type, contentType);
        if (row != null) {
            return new LocalRecord(row);
        }
        return new LocalRecord(userId, path, type, contentType, null);
    }

    public LocalRecord getOrCreateRecordWithUrl(String path, String type, eContentType eContentType, String recordUrl) {
        // This lookup passes only user and type, so it can return a stored row of any content
        // type; recordUrl is used only when no row matches.
        LocalRecordRow row = LocalRecordRow.queryLocalRecord(userId, type);
        if (row != null) {
            return new LocalRecord(row);
        }
        return new LocalRecord(userId, path, type, eContentType, recordUrl);
    }

    public void deleteRecord(String takeName) {
        LocalRecordRow.deleteRecord(takeName);
    }

}
