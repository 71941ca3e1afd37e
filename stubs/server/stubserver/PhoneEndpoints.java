// Stand-in for the app's server: the endpoints of the phone jobs (server lookup by phone, SMS
// codes, phone login, binding a phone, password reset, login by account or phone number).
// A code "sent" by SMS is kept in the store's "smsCodes" ({phone, code, type}), so a test can
// read it back; the servers a phone's accounts live on are the seed's "servers" ({serverId, domain}).
package stubserver;

import static stubserver.Store.textOrNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;

class PhoneEndpoints {
    private static final SecureRandom random = new SecureRandom();

    static void register(AppServer server) {
        Store store = server.store;

        // ---- the account center: where a phone's accounts live, and login codes ----
        server.on("center/queryUserServers", (body, token) -> {
            String phone = required(body, "phone", "请输入手机号");
            JsonArray servers = new JsonArray();
            for (JsonObject account : store.where("accounts", "mobile", phone)) {
                String serverId = textOrNull(account, "serverId");
                for (JsonElement e : store.list("servers")) {
                    JsonObject s = e.getAsJsonObject();
                    if (serverId != null && serverId.equals(textOrNull(s, "serverId")) && !servers.contains(s)) {
                        servers.add(s.deepCopy());
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("servers", servers);
            return answer;
        });
        server.on("center/sendSmsCode", (body, token) -> {
            String phone = required(body, "phone", "请输入手机号");
            if (store.where("accounts", "mobile", phone).isEmpty()) {
                throw new AppServer.ServerError(404, "该手机号未注册");
            }
            sendCode(store, phone, textOrNull(body, "type"));
            return new JsonObject();
        });

        // ---- the user service's codes: for binding a phone, or for a new password ----
        server.on("user/sendVerifyCode", (body, token) -> {
            String phone = required(body, "phone", "请输入手机号");
            String type = required(body, "type", "验证码用途不明");
            List<JsonObject> owners = store.where("accounts", "mobile", phone);
            if ("password".equals(type) && owners.isEmpty()) {
                throw new AppServer.ServerError(404, "该手机号未注册");
            }
            if ("bind".equals(type) && !owners.isEmpty()) {
                throw new AppServer.ServerError(409, "该手机号已绑定其他账号");
            }
            sendCode(store, phone, type);
            return new JsonObject();
        });
        server.on("user/checkVerifyCode", (body, token) -> {
            JsonObject sent = matchCode(store, body, "phone", null);
            if (body.has("invalidate") && body.get("invalidate").getAsBoolean()) {
                store.list("smsCodes").remove(sent);
            }
            return new JsonObject();
        });

        // ---- signing in ----
        server.on("user/loginByPhone", (body, token) -> {
            JsonObject sent = matchCode(store, body, "mobile", "login");
            List<JsonObject> accounts = store.where("accounts", "mobile", textOrNull(body, "mobile"));
            if (accounts.isEmpty()) {
                throw new AppServer.ServerError(404, "该手机号未注册");
            }
            store.list("smsCodes").remove(sent);
            return LoginEndpoints.signIn(store, accounts.get(0));
        });
        server.on("user/login", (body, token) -> {
            String name = required(body, "account", "请输入账号");
            JsonObject account = byNameOrMobile(store, name);
            if (account == null || textOrNull(account, "password") == null
                    || !textOrNull(account, "password").equals(textOrNull(body, "password"))) {
                throw new AppServer.ServerError(401, "账号或密码错误");
            }
            return LoginEndpoints.signIn(store, account);
        });

        // ---- the signed-in account's phone, and a forgotten password ----
        server.on("user/bindMobile", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String mobile = required(body, "mobile", "请输入手机号");
            for (JsonObject other : store.where("accounts", "mobile", mobile)) {
                if (other != account) {
                    throw new AppServer.ServerError(409, "该手机号已绑定其他账号");
                }
            }
            JsonObject sent = matchCode(store, body, "mobile", "bind");
            store.list("smsCodes").remove(sent);
            account.addProperty("mobile", mobile);
            return new JsonObject();
        });
        server.on("user/resetPassword", (body, token) -> {
            String password = required(body, "password", "请输入新密码");
            JsonObject sent = matchCode(store, body, "phone", "password");
            List<JsonObject> accounts = store.where("accounts", "mobile", textOrNull(body, "phone"));
            if (accounts.isEmpty()) {
                throw new AppServer.ServerError(404, "该手机号未注册");
            }
            store.list("smsCodes").remove(sent);
            for (JsonObject account : accounts) {
                account.addProperty("password", password);
            }
            return new JsonObject();
        });
    }

    /** "Sends" a new 6-digit code: it replaces the phone's earlier code of the same use. */
    private static void sendCode(Store store, String phone, String type) {
        JsonArray codes = store.list("smsCodes");
        for (JsonObject old : store.where("smsCodes", "phone", phone)) {
            if (String.valueOf(type).equals(textOrNull(old, "type"))) {
                codes.remove(old);
            }
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("phone", phone);
        sent.addProperty("type", type);
        sent.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        store.add("smsCodes", sent);
    }

    /** The code sent to the phone (body's phoneField) that the body names; type null takes any use. */
    private static JsonObject matchCode(Store store, JsonObject body, String phoneField, String type)
            throws AppServer.ServerError {
        String phone = required(body, phoneField, "请输入手机号");
        String code = required(body, "code", "请输入验证码");
        for (JsonObject sent : store.where("smsCodes", "phone", phone)) {
            if (code.equals(textOrNull(sent, "code")) && (type == null || type.equals(textOrNull(sent, "type")))) {
                return sent;
            }
        }
        throw new AppServer.ServerError(400, "验证码错误");
    }

    private static JsonObject byNameOrMobile(Store store, String name) {
        List<JsonObject> found = store.where("accounts", "username", name);
        if (found.isEmpty()) {
            found = store.where("accounts", "mobile", name);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static String required(JsonObject body, String field, String message) throws AppServer.ServerError {
        String value = textOrNull(body, field);
        if (value == null || value.trim().isEmpty()) {
            throw new AppServer.ServerError(400, message);
        }
        return value.trim();
    }
}
