// Stand-in for the app's server: a small in-memory HTTP server with only the endpoints the app
// calls. Each call is POST /{service}/{method} with a JSON body; the answer is JSON with code 0 on
// success, or an error code and message.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
    /** One endpoint: the call's JSON body and the caller's token, to the answer. */
    public interface Endpoint {
        JsonObject handle(JsonObject body, String token) throws ServerError;
    }

    /** An error answer: its code and message go back to the app. */
    public static class ServerError extends Exception {
        final int code;

        public ServerError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An endpoint on raw bytes (file uploads, stored files); it answers the exchange itself. */
    public interface RawEndpoint {
        void handle(HttpExchange exchange) throws IOException;
    }

    public final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, RawEndpoint> rawEndpoints = new HashMap<>();
    private HttpServer http;

    public AppServer(Store store) {
        this.store = store;
        AppEndpoints.register(this);
        LoginEndpoints.register(this);
        PhoneEndpoints.register(this);
        QrEndpoints.register(this);
        CampusEndpoints.register(this);
        SettingsEndpoints.register(this);
        AssignEndpoints.register(this);
        MainEndpoints.register(this);
        MomentEndpoints.register(this);
        WorkcellEndpoints.register(this);
        ClockInEndpoints.register(this);
        TemplateEndpoints.register(this);
        EditorEndpoints.register(this);
        CardEditEndpoints.register(this);
        TaskEndpoints.register(this);
        WorksEndpoints.register(this);
        SelectEndpoints.register(this);
        PlayerEndpoints.register(this);
        LessonEndpoints.register(this);
        CourseEndpoints.register(this);
        TeachEndpoints.register(this);
        ClassEndpoints.register(this);
        CoursewareEndpoints.register(this);
        ProfileEndpoints.register(this);
        SharePickEndpoints.register(this);
        AccountEndpoints.register(this);
        HomeworkStatsEndpoints.register(this);
        WebPageEndpoints.register(this);
        ProfilePagesEndpoints.register(this);
        CourseScreensEndpoints.register(this);
        DictationEndpoints.register(this);
        LectureBookEndpoints.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The endpoint registered so far for the path, or null (to handle the path further on). */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    /** A raw endpoint for the path, or for every path under it when it ends with "/". */
    public void onRaw(String path, RawEndpoint endpoint) {
        rawEndpoints.put(path, endpoint);
    }

    /** Starts on localhost; port 0 takes a free one. Returns the address the app is to call. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        for (Map.Entry<String, RawEndpoint> raw : rawEndpoints.entrySet()) {
            if (path.equals(raw.getKey()) || (raw.getKey().endsWith("/") && path.startsWith(raw.getKey()))) {
                raw.getValue().handle(exchange);
                return;
            }
        }
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            reply(exchange, 404, "{}");
            return;
        }
        JsonObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (store) {
                answer = endpoint.handle(body, exchange.getRequestHeaders().getFirst("token"));
            }
            answer.addProperty("code", 0);
        } catch (ServerError e) {
            answer = new JsonObject();
            answer.addProperty("code", e.code);
            answer.addProperty("message", e.getMessage());
        }
        reply(exchange, 200, new Gson().toJson(answer));
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java stubserver.AppServer PORT SEED.json: runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        Store store = Store.fromSeed(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println(new AppServer(store).start(Integer.parseInt(args[0])));
    }
}
