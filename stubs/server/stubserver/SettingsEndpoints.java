// Stand-in for the app's server: the endpoints of the settings pages (profile fields, achievements,
// joining an institution by code, the institution's extend-config switches, the parent QR code and
// third-party binding). Log uploads go through file/upload (CampusEndpoints).
package stubserver;

import static stubserver.Store.textOrNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

class SettingsEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        // One profile field of the signed-in account: key names it, value is its new text.
        server.on("user/updateProfile", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String key = textOrNull(body, "key");
            if (key == null || key.isEmpty()) {
                throw new AppServer.ServerError(400, "缺少要修改的资料项");
            }
            String value = textOrNull(body, "value");
            if ("nickname".equals(key) && (value == null || value.trim().isEmpty())) {
                throw new AppServer.ServerError(400, "昵称不能为空");
            }
            account.addProperty(key, value);
            return new JsonObject();
        });
        // Stars, flowers and thumbs the user received ("achievements", by userId; none is 0).
        server.on("social/getAchievement", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("star", 0);
            answer.addProperty("flower", 0);
            answer.addProperty("thumb", 0);
            for (JsonObject a : store.where("achievements", "userId", textOrNull(body, "userId"))) {
                for (String k : new String[]{"star", "flower", "thumb"}) {
                    if (a.has(k)) {
                        answer.addProperty(k, answer.get(k).getAsInt() + a.get(k).getAsInt());
                    }
                }
            }
            return answer;
        });
        // Joins the institution whose code is given: it becomes the account's institution.
        server.on("inst/joinByCode", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            List<JsonObject> found = store.where("institutions", "code", textOrNull(body, "code"));
            if (found.isEmpty()) {
                throw new AppServer.ServerError(404, "机构代码不存在");
            }
            JsonObject inst = found.get(0);
            account.addProperty("institutionId", inst.get("id").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("institution", inst.deepCopy());
            return answer;
        });
        // One extend-config switch of the institution: its fields are merged into instExtendConfig.
        server.on("inst/updateExtendConfig", (body, token) -> {
            store.accountByToken(token);
            JsonObject info = body.has("info") ? body.getAsJsonObject("info").getAsJsonObject("ExtendInstConfigInfo") : null;
            JsonObject inst = info == null ? null : store.find("institutions", textOrNull(info, "instId"));
            if (inst == null) {
                throw new AppServer.ServerError(404, "机构不存在");
            }
            if (!inst.has("instExtendConfig")) {
                inst.add("instExtendConfig", new JsonObject());
            }
            JsonObject config = inst.getAsJsonObject("instExtendConfig");
            if (info.has("instExtendConfig")) {
                for (Map.Entry<String, JsonElement> e : info.getAsJsonObject("instExtendConfig").entrySet()) {
                    config.add(e.getKey(), e.getValue());
                }
            }
            return new JsonObject();
        });
        // The parent mini-program QR code of the institution: an address that names its code and page.
        server.on("user/getParentQrCode", (body, token) -> {
            store.accountByToken(token);
            String code = textOrNull(body, "code");
            if (code == null || store.where("institutions", "code", code).isEmpty()) {
                throw new AppServer.ServerError(404, "机构不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", "/qrcode/parent?code=" + code + "&page=" + textOrNull(body, "page"));
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return answer;
        });
        // Binds a WeChat ("Weixin") or QQ openId to the signed-in account; one openId, one account.
        server.on("user/bindThirdParty", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String platform = textOrNull(body, "platform");
            String openId = textOrNull(body, "openId");
            if (openId == null || openId.isEmpty()) {
                throw new AppServer.ServerError(400, "授权失败");
            }
            String field = "QQ".equals(platform) ? "qqOpenId" : "wxOpenId";
            for (JsonObject other : store.where("accounts", field, openId)) {
                if (other != account) {
                    throw new AppServer.ServerError(-1005, "该账号已绑定其他用户");
                }
            }
            account.addProperty(field, openId);
            account.addProperty("QQ".equals(platform) ? "hasQQ" : "hasWeixin", true);
            return LoginEndpoints.signIn(store, account);
        });
    }
}
