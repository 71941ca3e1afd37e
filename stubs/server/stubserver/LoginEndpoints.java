// Stand-in for the app's server: the endpoints of the account login and of what follows it up to
// the main screen (last login, profile, subject and campus switch).
// An account in the seed: {id, username, password, mobile, role, adminRole, endDate,
// courses: [subject...], campuses: [{instId, title, courses: [subject...]}], lastInstId};
// a subject is {instId, title, domain, serverId}.
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class LoginEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        server.on("user/loginByAccount", (body, token) -> {
            JsonObject account = byAccount(store, text(body, "account"));
            if (account == null) {
                throw new AppServer.ServerError(1001, "账号不存在");
            }
            if (!text(body, "password").equals(text(account, "password"))) {
                throw new AppServer.ServerError(1002, "密码错误");
            }
            return signIn(store, account);
        });
        server.on("user/getLastLoginInfo", (body, token) -> {
            store.accountByToken(token);
            JsonObject account = byAccount(store, text(body, "account"));
            if (account == null) {
                throw new AppServer.ServerError(1001, "账号不存在");
            }
            JsonObject answer = new JsonObject();
            if (account.has("lastInstId")) {
                answer.add("instId", account.get("lastInstId"));
            }
            return answer;
        });
        server.on("user/getMyProfile", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject user = store.publicUser(account);
            user.remove("campuses");
            user.remove("lastInstId");
            // A super admin's session of another role (AccountEndpoints' switchRole) keeps it.
            for (JsonObject session : store.where("sessions", "token", token)) {
                if (session.has("role")) {
                    user.add("role", session.get("role"));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("userProfile", user);
            answer.add("schoolsAndCourses", account.has("campuses") ? account.get("campuses").deepCopy() : new JsonArray());
            return answer;
        });
        server.on("inst/switchSubject", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String instId = text(body, "instId");
            if (!contains(account.getAsJsonArray("courses"), instId)) {
                throw new AppServer.ServerError(1003, "没有这个科目");
            }
            return enter(store, account, instId);
        });
        server.on("inst/switchCampus", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String instId = text(body, "instId");
            boolean found = false;
            if (account.has("campuses")) {
                for (JsonElement campus : account.getAsJsonArray("campuses")) {
                    JsonObject c = campus.getAsJsonObject();
                    found |= instId.equals(text(c, "instId")) || contains(c.getAsJsonArray("courses"), instId);
                }
            }
            if (!found) {
                throw new AppServer.ServerError(1004, "没有这个校区");
            }
            return enter(store, account, instId);
        });
    }

    /** A new session in the institution instId, which becomes the account's last one. */
    private static JsonObject enter(Store store, JsonObject account, String instId) {
        account.addProperty("lastInstId", instId);
        return signIn(store, account, instId);
    }

    /** Signs in to the account's institution: its last one, else its first subject's. */
    static JsonObject signIn(Store store, JsonObject account) {
        JsonArray courses = account.getAsJsonArray("courses");
        return signIn(store, account, account.has("lastInstId") ? text(account, "lastInstId")
                : courses != null && courses.size() > 0 ? text(courses.get(0).getAsJsonObject(), "instId") : "");
    }

    /**
     * Signs in; the session keeps the institution it is for (empty: none chosen yet), and the
     * answer names it (instId).
     */
    private static JsonObject signIn(Store store, JsonObject account, String instId) {
        JsonObject answer = store.signIn(account);
        answer.getAsJsonObject("user").remove("campuses");
        answer.getAsJsonObject("user").remove("lastInstId");
        if (!instId.isEmpty()) {
            for (JsonObject session : store.where("sessions", "token", answer.get("token").getAsString())) {
                session.addProperty("instId", instId);
            }
            answer.addProperty("instId", instId);
        }
        return answer;
    }

    /** The account whose user name or mobile is name. */
    static JsonObject byAccount(Store store, String name) {
        for (JsonElement e : store.list("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (!name.isEmpty() && (name.equals(text(account, "username")) || name.equals(text(account, "mobile")))) {
                return account;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray subjects, String instId) {
        if (subjects != null) {
            for (JsonElement s : subjects) {
                if (instId.equals(text(s.getAsJsonObject(), "instId"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
