/*
 * Sends a JSON body to a service method on a pooled thread, parses the reply into the requested
 * class, and posts either the answer or the exception to the main thread. post builds the URL and
 * queues the work, and request does the HTTP exchange. ServiceBase builds bodies with the shared
 * Gson, and UploadService reuses both the Gson and the token.
 */
package com.quanevan.service.common;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanevan.service.common.global.GlobalConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The services' transport: each call is a JSON POST to {domain}/{service}/{method}, off the main
 * thread; the JSON answer becomes the response class and reaches the callback on the main thread.
 */
public class ServiceClient {
    public static final Gson gson = new Gson();
    /**
     * A cached pool gives each waiting call its own thread, so calls run concurrently and replies
     * can arrive out of order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The signed-in session's token, sent with every call. */
    public static String token;

    public static <T> void post(String service, String method, JsonObject body, Class<T> type,
                                ResponseCallback<T> callback) {
        // The domain is read when post is called, so a later setDomain affects only calls made
        // after it.
        String url = GlobalConfig.getDomain() + "/" + service + "/" + method;
        executor.execute(() -> {
            T response = null;
            Exception error = null;
            try {
                // A transport failure, a non-200 status and a JSON parse error all end up in error
                // with a null response.
                response = gson.fromJson(request(url, gson.toJson(body)), type);
            } catch (Exception e) {
                error = e;
            }
            if (callback != null) {
                // Copying into effectively final locals lets the lambda carry both values to the
                // main thread.
                T r = response;
                Exception e = error;
                mainHandler.post(() -> callback.onResponse(r, e));
            }
        });
    }

    private static String request(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Any status other than 200 becomes an IOException, which ResponseChecker reports as the
        // connection-failure text because no reply was parsed.
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " " + url);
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
