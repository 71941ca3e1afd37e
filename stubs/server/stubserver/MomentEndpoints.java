// Stand-in for the app's server: the moments of a target (the school's moments, a class's moments), service
// "community"; and what a poster shows (registerPoster). Moments live in "moments": targetId, targetType, momentType, content, userId,
// userName, createTime.
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class MomentEndpoints {
    static void register(AppServer server) {
        registerPoster(server);
        Store store = server.store;
        // The target's moments of the type, newest first, a page at a time. With no target, the
        // targets are the classes the user is in.
        server.on("community/getMoments", (body, token) -> {
            String me = text(store.accountByToken(token), "id");
            List<String> targets = new ArrayList<>(List.of(text(body, "targetId")));
            for (JsonElement e : text(body, "targetId").isEmpty() ? store.list("groups") : new JsonArray()) {
                JsonObject g = e.getAsJsonObject();
                if (me.equals(text(g, "creatorId")) || me.equals(text(g, "managerId"))
                        || ClassEndpoints.ids(g, "teacherIds").contains(me) || ClassEndpoints.ids(g, "memberIds").contains(me)) {
                    targets.add(text(g, "id"));
                }
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("moments")) {
                JsonObject moment = e.getAsJsonObject();
                if (targets.contains(text(moment, "targetId")) && text(moment, "targetType").equals(text(body, "targetType"))
                        && text(moment, "momentType").equals(text(body, "momentType"))) {
                    found.add(moment);
                }
            }
            found.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed());
            int skip = body.has("skip") ? body.get("skip").getAsInt() : 0;
            int limit = body.has("limit") ? body.get("limit").getAsInt() : found.size();
            JsonArray page = new JsonArray();
            for (int i = skip; i < found.size() && i < skip + limit; i++) {
                page.add(found.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("moments", page);
            answer.addProperty("total", found.size());
            return answer;
        });
        // Posts a moment; the school's moments take posts from its admins only.
        server.on("community/createMoment", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String content = text(body, "content").trim();
            if (content.isEmpty()) {
                throw new AppServer.ServerError(400, "动态内容不能为空");
            }
            if (text(body, "targetId").isEmpty()) {
                throw new AppServer.ServerError(400, "没有指定动态的对象");
            }
            if ("inst_moment".equals(text(body, "momentType")) && !"groupAdmin".equals(text(account, "role"))) {
                throw new AppServer.ServerError(403, "只有管理员可以发布学校动态");
            }
            JsonObject moment = new JsonObject();
            for (String field : new String[]{"targetId", "targetType", "momentType"}) {
                moment.addProperty(field, text(body, field));
            }
            moment.addProperty("content", content);
            moment.addProperty("userId", text(account, "id"));
            moment.addProperty("userName", text(account, "nickname"));
            moment.addProperty("createTime", System.currentTimeMillis());
            store.add("moments", moment);
            JsonObject answer = new JsonObject();
            answer.add("moment", moment);
            return answer;
        });
    }

    /**
     * What a poster shows (CreatePosterActivity): a work ("agcs") or a custom answer
     * ("customAnswers") by id, its user, and the user's study clock-ins ("clockIns": userId,
     * date yyyy-MM-dd, minutes).
     */
    static void registerPoster(AppServer server) {
        Store store = server.store;
        server.on("social/getAgc", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            answer.add("content", item(store, "agcs", text(body, "contentId"), "作品不存在"));
            return answer;
        });
        server.on("social/getCustomAnswer", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            answer.add("answer", item(store, "customAnswers", text(body, "answerId"), "作业不存在"));
            return answer;
        });
        server.on("user/getUserInfo", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            answer.add("user", store.publicUser(item(store, "accounts", text(body, "userId"), "用户不存在")));
            return answer;
        });
        // Days with a clock-in, the run of days up to the last one, and the minutes in all.
        server.on("social/getStudyClockRecord", (body, token) -> {
            store.accountByToken(token);
            java.util.TreeSet<java.time.LocalDate> days = new java.util.TreeSet<>();
            int minutes = 0;
            for (JsonObject c : store.where("clockIns", "userId", text(body, "userId"))) {
                days.add(java.time.LocalDate.parse(text(c, "date")));
                minutes += c.has("minutes") ? c.get("minutes").getAsInt() : 0;
            }
            int run = 0;
            for (java.time.LocalDate d = days.isEmpty() ? null : days.last(); d != null && days.contains(d); d = d.minusDays(1)) {
                run++;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("totalDays", days.size());
            answer.addProperty("continuousDays", run);
            answer.addProperty("totalMinutes", minutes);
            return answer;
        });
    }

    private static JsonObject item(Store store, String collection, String id, String missing) throws AppServer.ServerError {
        JsonObject found = store.find(collection, id);
        if (found == null) {
            throw new AppServer.ServerError(404, missing);
        }
        return found;
    }
}
