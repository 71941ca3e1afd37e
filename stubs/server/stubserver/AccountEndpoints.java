// Stand-in for the app's server: the endpoints of the sign-in and session screens (self-registration
// into an institution, a super admin's role, one's own password, a guest's
// account).
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class AccountEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        // The owner of the phone, with the code "sent" to it (PhoneEndpoints' smsCodes), joins an
        // institution that is open to registration.
        server.on("user/registerInInstitution", (body, token) -> {
            JsonObject institution = store.find("institutions", text(body, "instId"));
            if (institution == null) {
                throw new AppServer.ServerError(404, "机构不存在");
            }
            JsonObject config = institution.getAsJsonObject("instExtendConfig");
            if (config == null || !config.has("hasOpenRegistration") || !config.get("hasOpenRegistration").getAsBoolean()) {
                throw new AppServer.ServerError(403, "该机构未开放注册");
            }
            String mobile = text(body, "mobile");
            if (LoginEndpoints.byAccount(store, mobile) != null) {
                throw new AppServer.ServerError(409, "该手机号已注册");
            }
            store.list("smsCodes").remove(code(store, mobile, text(body, "code"), "register"));
            JsonObject subject = new JsonObject();
            subject.addProperty("instId", institution.get("id").getAsString());
            subject.addProperty("title", text(institution, "title"));
            JsonArray courses = new JsonArray();
            courses.add(subject);
            JsonObject account = new JsonObject();
            account.addProperty("username", mobile);
            account.addProperty("mobile", mobile);
            account.addProperty("nickname", text(body, "nickname"));
            account.addProperty("password", text(body, "password"));
            account.addProperty("role", "groupTeacher");
            account.add("courses", courses);
            store.add("accounts", account);
            return new JsonObject();
        });
        // The signed-in account's own password, given the old one.
        server.on("user/changePassword", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            if (!text(body, "oldPassword").equals(text(account, "password"))) {
                throw new AppServer.ServerError(400, "原密码错误");
            }
            account.addProperty("password", text(body, "password"));
            return new JsonObject();
        });
        // A guest account takes a user name no other account has, and a password: no longer a guest.
        server.on("user/bindAccount", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String username = text(body, "username").trim();
            if (username.isEmpty()) {
                throw new AppServer.ServerError(400, "请输入用户名");
            }
            JsonObject other = LoginEndpoints.byAccount(store, username);
            if (other != null && other != account) {
                throw new AppServer.ServerError(409, "该用户名已被使用");
            }
            account.addProperty("username", username);
            account.addProperty("password", text(body, "password"));
            account.remove("registerType");
            return new JsonObject();
        });
        // A super admin, by his admin token, acts as another role: a new session that keeps the role.
        server.on("user/switchRole", (body, token) -> {
            JsonObject account = store.accountByToken(text(body, "adminToken"));
            if (!"super".equals(text(account, "adminRole"))) {
                throw new AppServer.ServerError(403, "只有超级管理员可以切换角色");
            }
            String role = text(body, "role");
            JsonObject answer = LoginEndpoints.signIn(store, account);
            answer.getAsJsonObject("user").addProperty("role", role);
            for (JsonObject session : store.where("sessions", "token", answer.get("token").getAsString())) {
                session.addProperty("role", role);
            }
            return answer;
        });
    }

    /** The code of that use sent to the phone, else the error the app shows. */
    private static JsonObject code(Store store, String phone, String code, String type) throws AppServer.ServerError {
        for (JsonObject sent : store.where("smsCodes", "phone", phone)) {
            if (code.equals(text(sent, "code")) && type.equals(text(sent, "type"))) {
                return sent;
            }
        }
        throw new AppServer.ServerError(400, "验证码错误");
    }
}
