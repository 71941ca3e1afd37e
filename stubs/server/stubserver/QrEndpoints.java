// Stand-in for the app's server: the endpoints of the QR-code login (user service). A key lives in
// "qrCodes": create → waiting (scanned on a signed-in device) → done (confirmed) or cancel, or
// expired once its time is over or the app gives it up. A done key signs its confirmer in once.
package stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

class QrEndpoints {
    /** How long a key may be scanned, in ms; a seed may set "qrCodeLifetime". */
    static final long LIFETIME = 120000;

    static void register(AppServer server) {
        Store store = server.store;
        server.on("user/loadQrCode", (body, token) -> {
            long lifetime = store.data.has("qrCodeLifetime") ? store.data.get("qrCodeLifetime").getAsLong() : LIFETIME;
            JsonObject code = new JsonObject();
            code.addProperty("id", UUID.randomUUID().toString());
            code.addProperty("qrCodeKey", code.get("id").getAsString());
            code.addProperty("expiryTime", System.currentTimeMillis() + lifetime);
            code.addProperty("qrCodeStatus", "create");
            store.add("qrCodes", code);
            return answer(code);
        });
        server.on("user/checkQrCode", (body, token) -> answer(live(store, body)));
        // Another signed-in device scanned the key: the app shows that it waits for the confirmation.
        server.on("user/scanQrCode", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject code = open(store, body);
            code.addProperty("qrCodeStatus", "waiting");
            code.addProperty("userId", account.get("id").getAsString());
            return answer(code);
        });
        // The signed-in device confirms the key (confirm true) or refuses it (false).
        server.on("user/confirmQrCode", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject code = open(store, body);
            String userId = account.get("id").getAsString();
            if (code.has("userId") && !code.get("userId").getAsString().equals(userId)) {
                throw new AppServer.ServerError(403, "二维码已被其他账号扫描");
            }
            boolean confirm = !body.has("confirm") || body.get("confirm").getAsBoolean();
            code.addProperty("qrCodeStatus", confirm ? "done" : "cancel");
            code.addProperty("userId", userId);
            return answer(code);
        });
        server.on("user/loginByScanCode", (body, token) -> {
            JsonObject code = find(store, body.has("code") ? body.get("code").getAsString() : null);
            if (!"done".equals(code.get("qrCodeStatus").getAsString()) || code.has("used")) {
                throw new AppServer.ServerError(403, "二维码未确认或已使用");
            }
            JsonObject account = store.find("accounts", code.get("userId").getAsString());
            if (account == null) {
                throw new AppServer.ServerError(404, "账号不存在");
            }
            code.addProperty("used", true);
            return LoginEndpoints.signIn(store, account);
        });
        server.on("user/cancelLoginByScanCode", (body, token) -> {
            JsonObject code = live(store, body);
            if (!"done".equals(code.get("qrCodeStatus").getAsString())) {
                code.addProperty("qrCodeStatus", body.has("status") ? body.get("status").getAsString() : "cancel");
            }
            return new JsonObject();
        });
    }

    private static JsonObject find(Store store, String key) throws AppServer.ServerError {
        JsonObject code = key == null ? null : store.find("qrCodes", key);
        if (code == null) {
            throw new AppServer.ServerError(404, "二维码不存在");
        }
        return code;
    }

    /** The key, marked expired once its time is over. */
    private static JsonObject live(Store store, JsonObject body) throws AppServer.ServerError {
        JsonObject code = find(store, body.has("qrCodeKey") ? body.get("qrCodeKey").getAsString() : null);
        String status = code.get("qrCodeStatus").getAsString();
        if (("create".equals(status) || "waiting".equals(status))
                && code.get("expiryTime").getAsLong() < System.currentTimeMillis()) {
            code.addProperty("qrCodeStatus", "expired");
        }
        return code;
    }

    /** The key, which another device may still scan or confirm. */
    private static JsonObject open(Store store, JsonObject body) throws AppServer.ServerError {
        JsonObject code = live(store, body);
        String status = code.get("qrCodeStatus").getAsString();
        if (!"create".equals(status) && !"waiting".equals(status)) {
            throw new AppServer.ServerError(410, "二维码已失效");
        }
        return code;
    }

    private static JsonObject answer(JsonObject code) {
        JsonObject qrCode = code.deepCopy();
        qrCode.remove("id");
        qrCode.remove("userId");
        qrCode.remove("used");
        JsonObject answer = new JsonObject();
        answer.add("qrCode", qrCode);
        return answer;
    }
}
