// Stand-in for the Easemob IM SDK (com.hyphenate.chat): the link to its chat server, which here is
// the app server's stand-in (chat/* calls at the app's server address).
package com.hyphenate.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanevan.service.common.global.GlobalConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** POSTs a chat call; the answer's code is 0 on success, else an error code and message. */
class ChatServer {
    /** The SDK's own thread: calls run in order, callbacks on it. */
    static final ExecutorService thread = Executors.newSingleThreadExecutor();

    static JsonObject post(String method, JsonObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(GlobalConfig.getDomain() + "/chat/" + method).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            JsonObject failed = new JsonObject();
            failed.addProperty("code", 300);
            failed.addProperty("message", "Server not reachable");
            return failed;
        }
    }

    static int code(JsonObject answer) {
        return answer.has("code") ? answer.get("code").getAsInt() : 0;
    }

    static String message(JsonObject answer) {
        return answer.has("message") ? answer.get("message").getAsString() : "";
    }
}
