// Stand-in for the app's server: the endpoints of the campus jobs (file upload and the stored
// files, campus creation). The profile and switches after it are LoginEndpoints'; a created
// campus goes into the account's "campuses" and "courses" as there.
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CampusEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        server.onRaw("file/upload", exchange -> upload(store, exchange));
        server.onRaw("files/", exchange -> serveFile(store, exchange));

        server.on("inst/createCampus", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String name = text(body, "name").trim();
            if (name.isEmpty()) {
                throw new AppServer.ServerError(400, "请输入校区名称");
            }
            if (!store.where("institutions", "title", name).isEmpty()) {
                throw new AppServer.ServerError(409, "校区名称已存在");
            }
            String instCode = text(body, "instCode");
            JsonObject campus = new JsonObject();
            campus.addProperty("title", name);
            campus.addProperty("instCode", instCode);
            campus.addProperty("logo", text(body, "logoUrl"));
            campus.addProperty("ownerId", account.get("id").getAsString());
            store.add("institutions", campus);

            JsonObject subject = new JsonObject();
            subject.addProperty("instId", campus.get("id").getAsString());
            subject.addProperty("title", name);
            JsonObject school = subject.deepCopy();
            JsonArray courses = new JsonArray();
            courses.add(subject.deepCopy());
            school.add("courses", courses);
            array(account, "campuses").add(school);
            array(account, "courses").add(subject);
            if (account.has("creatingCampus") && account.get("creatingCampus").isJsonObject()) {
                account.getAsJsonObject("creatingCampus").remove(instCode);
            }
            // Signed in to the new campus, as LoginEndpoints' switches do.
            String instId = campus.get("id").getAsString();
            account.addProperty("lastInstId", instId);
            JsonObject answer = store.signIn(account);
            answer.getAsJsonObject("user").remove("campuses");
            answer.getAsJsonObject("user").remove("lastInstId");
            for (JsonObject session : store.where("sessions", "token", answer.get("token").getAsString())) {
                session.addProperty("instId", instId);
            }
            answer.addProperty("instId", instId);
            return answer;
        });
    }

    private static JsonArray array(JsonObject item, String name) {
        if (!item.has(name) || !item.get(name).isJsonArray()) {
            item.add(name, new JsonArray());
        }
        return item.getAsJsonArray(name);
    }

    /** Multipart upload of one file (field "file"): kept in "uploads", answered with its URL. */
    private static void upload(Store store, HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        JsonObject answer = new JsonObject();
        Matcher boundary = Pattern.compile("boundary=(\\S+)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        synchronized (store) {
            try {
                store.accountByToken(exchange.getRequestHeaders().getFirst("token"));
                if (!boundary.find()) {
                    throw new AppServer.ServerError(400, "没有上传文件");
                }
                byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
                int dataEnd = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
                if (dataEnd < 0) {
                    throw new AppServer.ServerError(400, "没有上传文件");
                }
                String head = new String(body, 0, headEnd, StandardCharsets.UTF_8);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, dataEnd);

                JsonObject file = new JsonObject();
                file.addProperty("name", fileName.find() ? fileName.group(1) : "file");
                file.addProperty("size", data.length);
                file.addProperty("data", Base64.getEncoder().encodeToString(data));
                store.add("uploads", file);
                String host = exchange.getRequestHeaders().getFirst("Host");
                String url = "http://" + host + "/files/" + file.get("id").getAsString() + "/" + file.get("name").getAsString();
                file.addProperty("url", url);
                answer.addProperty("url", url);
                answer.addProperty("code", 0);
            } catch (AppServer.ServerError e) {
                answer.addProperty("code", e.code);
                answer.addProperty("message", e.getMessage());
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET files/{id}/{name}: the stored bytes. */
    private static void serveFile(Store store, HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        JsonObject file;
        synchronized (store) {
            file = parts.length > 2 ? store.find("uploads", parts[2]) : null;
        }
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/octet-stream", Base64.getDecoder().decode(file.get("data").getAsString()));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
