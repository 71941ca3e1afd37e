// Stand-in for the app's server: homework statistics. Today's completion ranking counts, for each
// member of the caller's classes ("groups" created by the caller), the tasks done today
// ("taskAnswers" whose taskId ends with today's date, as TaskEndpoints keeps them). A clock-in's
// checked days ("clockIns" with checked, as ClockInEndpoints keeps them) wait for their score.
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class HomeworkStatsEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        server.on("social/getTodayCompletionRank", (body, token) -> {
            String me = store.accountByToken(token).get("id").getAsString();
            Set<String> members = new LinkedHashSet<>();
            for (JsonObject g : store.where("groups", "creatorId", me)) {
                if (g.has("memberIds")) for (JsonElement id : g.getAsJsonArray("memberIds")) members.add(id.getAsString());
            }
            members.remove(me);
            String today = "-" + LocalDate.now();
            List<JsonObject> stats = new ArrayList<>();
            for (String id : members) {
                int count = 0;
                for (JsonObject a : store.where("taskAnswers", "userId", id)) if (text(a, "taskId").endsWith(today)) count++;
                JsonObject account = store.find("accounts", id);
                JsonObject user = account != null ? store.publicUser(account) : new JsonObject();
                user.addProperty("userId", id);
                JsonObject stat = new JsonObject();
                stat.add("user", user);
                stat.addProperty("count", count);
                stats.add(stat);
            }
            stats.sort((a, b) -> b.get("count").getAsInt() - a.get("count").getAsInt());
            JsonObject answer = new JsonObject();
            answer.add("stats", Store.page(stats, ClassEndpoints.num(body, "skip"), ClassEndpoints.num(body, "limit")));
            return answer;
        });
        server.on("social/getCheckedRecords", (body, token) -> {
            store.accountByToken(token);
            JsonObject share = store.find("shareAssignments", text(body, "shareAssignmentId"));
            if (share == null) throw new AppServer.ServerError(404, "作业不存在");
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject r : store.where("clockIns", "shareAssignmentId", text(share, "id"))) {
                if (!r.has("checked") || !r.get("checked").getAsBoolean() || r.has("score")) continue;
                if (!text(body, "date").isEmpty() && !text(body, "date").equals(text(r, "date"))) continue;
                JsonObject record = r.deepCopy();
                JsonObject user = new JsonObject();
                user.addProperty("userId", text(r, "userId"));
                for (JsonElement u : share.has("dorredexShareUsers") ? share.getAsJsonArray("dorredexShareUsers") : new JsonArray()) {
                    JsonObject member = u.getAsJsonObject().getAsJsonObject("user");
                    if (member != null && text(r, "userId").equals(text(member, "userId"))) user = member;
                }
                record.add("user", user);
                records.add(record);
            }
            JsonObject answer = new JsonObject();
            answer.add("records", Store.page(records, ClassEndpoints.num(body, "skip"), ClassEndpoints.num(body, "limit")));
            return answer;
        });
        server.on("social/confirmCheckScores", (body, token) -> {
            store.accountByToken(token);
            for (JsonElement e : body.getAsJsonArray("records")) {
                JsonObject r = store.find("clockIns", text(e.getAsJsonObject(), "id"));
                if (r == null || !text(body, "shareAssignmentId").equals(text(r, "shareAssignmentId"))) {
                    throw new AppServer.ServerError(404, "作业记录不存在");
                }
                r.add("score", e.getAsJsonObject().get("score"));
            }
            return new JsonObject();
        });
    }
}
