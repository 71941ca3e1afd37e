// The app server's web pages: the agreements and reports, each kept in the store
// ("webPages") under its path, and each user's home page in a school, made from the store.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

class WebPageEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        for (String path : new String[]{"privacy", "agreement", "minors-report", "product-services"}) {
            server.onRaw(path, exchange -> {
                List<JsonObject> pages = store.where("webPages", "path", exchange.getRequestURI().getPath().substring(1));
                reply(exchange, pages.isEmpty() ? null : Store.text(pages.get(0), "html"));
            });
        }
        server.onRaw("homepage", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            JsonObject user = store.find("accounts", param(query, "userId"));
            JsonObject school = store.find("institutions", param(query, "schoolId"));
            reply(exchange, user == null || school == null ? null
                    : (user.has("cover") ? "<img src=\"" + Store.text(user, "cover") + "\">" : "")
                    + "<h1>" + Store.text(user, "nickname") + "</h1><p>" + Store.text(school, "title") + "</p>");
        });
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The page, or 404 when there is none. */
    private static void reply(HttpExchange exchange, String html) throws IOException {
        byte[] bytes = (html == null ? "" : "<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(html == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
