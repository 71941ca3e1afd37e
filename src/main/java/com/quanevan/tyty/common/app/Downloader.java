package com.quanevan.tyty.common.app;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quanevan.common.downloader.eDownloadQuene;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.model.bookview.book.Lesson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import download.DownloadCallback;
import download.DownloadResult;
import progress.ProgressListener;
import task.TaskTracker;

/**
 * The app's one downloader: files by url into the app's download folder (or a given path), where
 * they stay; a file already there is not fetched again unless forced. Priority downloads have
 * their own threads, ahead of the normal queue. Progress goes to the progress listener and the
 * task tracker (by url), the result to the callback on the main thread.
 */
public class Downloader {
    private final ExecutorService priorityQueue = Executors.newFixedThreadPool(3);
    private final ExecutorService normalQueue = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    private static String nameOf(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            String name = String.format("%032x", new BigInteger(1, digest));
            String path = url.split("[?#]")[0];
            int dot = path.lastIndexOf('.');
            int slash = path.lastIndexOf('/');
            if (dot > slash && path.length() - dot <= 6) {
                name += path.substring(dot);
            }
            return name;
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    private static File fileOf(String url) {
        return new File(AppContext.app.dataDir + "download" + File.separator + nameOf(url));
    }

    public boolean isDownloaded(String url) {
        return !TextUtils.isEmpty(url) && fileOf(url).isFile();
    }

    /** Where the url's file is, once downloaded; null before. */
    public String getLocalPath(String url) {
        return isDownloaded(url) ? fileOf(url).getPath() : null;
    }

    public String getCachedPath(String url) {
        return getLocalPath(url);
    }

    public void remove(String url) {
        if (!TextUtils.isEmpty(url)) {
            fileOf(url).delete();
        }
    }

    // ---- downloads ----

    public void download(String url, eDownloadQuene queue, ProgressListener progress, TaskTracker tracker,
                         DownloadCallback<DownloadResult> callback) {
        download(url, false, null, queue, progress, tracker, callback);
    }

    public void download(String url, boolean force, eDownloadQuene queue, ProgressListener progress,
                         TaskTracker tracker, DownloadCallback<DownloadResult> callback) {
        download(url, force, null, queue, progress, tracker, callback);
    }

    /**
     * Downloads url to targetPath (null: the download folder). force fetches it again even when the
     * file is there already.
     */
    public void download(String url, boolean force, String targetPath, eDownloadQuene queue,
                         ProgressListener progress, TaskTracker tracker, DownloadCallback<DownloadResult> callback) {
        if (TextUtils.isEmpty(url)) {
            deliver(callback, false, result(url, null));
            return;
        }
        File target = targetPath != null ? new File(targetPath) : fileOf(url);
        if (!force && target.isFile()) {
            deliver(callback, true, result(url, target.getPath()));
            return;
        }
        ExecutorService executor = queue == eDownloadQuene.priority ? priorityQueue : normalQueue;
        executor.execute(() -> {
            boolean ok = fetch(url, target, progress, tracker);
            deliver(callback, ok, result(url, ok ? target.getPath() : null));
        });
    }

    /** Loads a shared content (its lesson with everything it needs). */
    public void download(SShare share, eContentType type, Object loadingSettings, ProgressListener progress,
                         DownloadCallback<Lesson> callback) {
        String contentId = !TextUtils.isEmpty(share.contentId) ? share.contentId : share.mediaId;
        AppContext.contentManager.loadLessonAudio(contentId, type, loadingSettings, progress, callback);
    }

    private static DownloadResult result(String url, String localPath) {
        return new DownloadResult(url, localPath);
    }

    private <T> void deliver(DownloadCallback<T> callback, boolean ok, T value) {
        if (callback != null) {
            main.post(() -> callback.onResult(ok, value));
        }
    }

    /** Fetches into a part file first, so a broken download never looks finished. */
    private static boolean fetch(String url, File target, ProgressListener progress, TaskTracker tracker) {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File part = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            // Each fetch has a part file of its own: the same url may be fetched twice at once.
            part = File.createTempFile(target.getName() + ".part", null, parent);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (tracker != null) {
                        tracker.onProgress(url, done, total > 0 ? total : done);
                    }
                    if (progress != null) {
                        progress.onProgress(done, Math.max(total, 0));
                    }
                }
            }
            return part.renameTo(target) || (target.delete() && part.renameTo(target));
        } catch (IOException e) {
            if (part != null) {
                part.delete();
            }
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
