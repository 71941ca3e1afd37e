/*
 * Runs one upload at a time on a background thread. send streams the file as a single multipart
 * part, reporting progress per chunk, and returns the raw reply. upload parses that reply and
 * turns it into a success flag and a URL for the callback. Any failure, whether thrown or a
 * non-zero code, reaches the callback as false and null.
 */
package com.quanevan.service.common;

import android.os.Handler;
import android.os.Looper;

import com.quanevan.service.common.global.GlobalConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import task.TaskTracker;
import download.DownloadCallback;

/**
 * Uploads local files (pictures, covers) to {domain}/file/upload as multipart form data. The
 * tracker hears the bytes sent; the callback gets, on the main thread, whether it worked and the
 * URL the server keeps the file at.
 */
public class UploadService {
    /**
     * A single thread runs uploads in the order they are queued, so a large file delays every
     * upload behind it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The server's answer to an upload. */
    static class UploadResponse extends ServiceResponse {
        String url;
    }

    public void upload(String path, TaskTracker tracker, DownloadCallback<String> callback) {
        executor.execute(() -> {
            String url = null;
            try {
                UploadResponse response = ServiceClient.gson.fromJson(send(new File(path), tracker), UploadResponse.class);
                // A reply with a non-zero code leaves url null, the same as an exception does.
                if (response != null && response.isSucceeded()) {
                    url = response.url;
                }
            } catch (Exception e) {
                // The exception itself is dropped, so the callback cannot tell a network error
                // from a refused upload.
                url = null;
            }
            String result = url;
            if (callback != null) {
                // Success is judged by url alone, so a code-0 reply with no url field counts as a
                // failure.
                mainHandler.post(() -> callback.onComplete(result != null, result));
            }
        });
    }

    public void uploadImage(String path, TaskTracker tracker, DownloadCallback<String> callback) {
        upload(path, tracker, callback);
    }

    private static String send(File file, TaskTracker tracker) throws IOException {
        String boundary = "----upload" + System.currentTimeMillis();
        byte[] head = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        long total = file.length();

        HttpURLConnection connection = (HttpURLConnection) new URL(GlobalConfig.getDomain() + "/file/upload").openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The declared length must match the bytes written exactly. For a 1,000-byte file with a
        // 120-byte head and a 40-byte tail it is 1,160; a file that changes size during the upload
        // would no longer match it.
        connection.setFixedLengthStreamingMode(head.length + total + tail.length);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (ServiceClient.token != null) {
            connection.setRequestProperty("token", ServiceClient.token);
        }
        try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
            out.write(head);
            byte[] chunk = new byte[8192];
            long sent = 0;
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
                sent += n;
                if (tracker != null) {
                    // Progress counts file bytes only, not the head or tail, so sent reaches total
                    // with the last chunk. It is reported on the upload thread, not the main
                    // thread.
                    tracker.onProgress(file.getPath(), sent, total);
                }
            }
            out.write(tail);
        }
        // A non-200 status is thrown and, in upload, becomes a null url.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }
}
