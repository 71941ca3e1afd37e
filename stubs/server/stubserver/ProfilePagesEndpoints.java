// Stand-in for the app's server: the endpoints of the profile's own screens and the notices (joining
// a class by its class code, the institution's notices, its departments).
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

class ProfilePagesEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        // The signed-in account joins the class whose code is given, as a teacher or a student.
        server.on("social/joinGroupByCode", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            List<JsonObject> found = store.where("groups", "code", text(body, "code"));
            if (found.isEmpty()) {
                throw new AppServer.ServerError(404, "班级码不存在");
            }
            JsonObject group = found.get(0);
            String key = "groupMember".equals(text(account, "role")) ? "memberIds" : "teacherIds";
            if (!ClassEndpoints.ids(group, key).contains(text(account, "id"))) {
                ClassEndpoints.list(group, key).add(text(account, "id"));
            }
            ClassEndpoints.countStudents(group);
            JsonArray groups = new JsonArray();
            groups.add(group);
            JsonObject answer = new JsonObject();
            answer.add("groups", groups);
            return answer;
        });
        // The institution's notices, newest first, one page.
        server.on("social/getNotices", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> notices = store.where("notices", "instId", text(body, "instId"));
            notices.sort((a, b) -> text(b, "createdAt").compareTo(text(a, "createdAt")));
            JsonObject answer = new JsonObject();
            answer.add("notices", Store.page(notices, body.get("skip").getAsInt(), body.get("limit").getAsInt()));
            return answer;
        });
        // The institution's departments, as the user's departments are shown.
        server.on("inst/getDepartments", (body, token) -> {
            store.accountByToken(token);
            JsonArray departments = new JsonArray();
            for (com.google.gson.JsonElement e : store.list("departments")) {
                JsonObject shown = new JsonObject();
                shown.addProperty("id", text(e.getAsJsonObject(), "id"));
                shown.addProperty("name", text(e.getAsJsonObject(), "name"));
                departments.add(shown);
            }
            JsonObject answer = new JsonObject();
            answer.add("departments", departments);
            return answer;
        });
    }
}
