// Stand-in for the app's server: the teacher's workcells (dorredex, 作业库) and a class's shared
// homework. Workcells are kept in "dorredexes" (id = dorredexId, ownerId = the account's id).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class WorkcellEndpoints {
    static void register(AppServer server) {
        Store store = server.store;

        // The signed-in teacher's workcells of one type, narrowed by a keyword in the title, paged.
        server.on("social/getWorkcells", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String type = str(body, "type");
            String keyword = str(body, "keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : store.where("dorredexes", "ownerId", account.get("id").getAsString())) {
                if ((type == null || type.equals(str(d, "dorredexType")))
                        && (keyword == null || keyword.isEmpty() || String.valueOf(str(d, "title")).contains(keyword))) {
                    found.add(d);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("total", found.size());
            answer.add("workcells", page(found, body));
            return answer;
        });

        // createDorredex and deleteDorredex are AssignEndpoints' (same "dorredexes").

        // A custom serial workcell of the teacher's, with its task settings.
        server.on("social/getCustomDorredex", (body, token) -> {
            JsonObject d = ownWorkcell(store, token, str(body, "dorredexId"));
            JsonObject answer = new JsonObject();
            answer.add("dorredex", d.deepCopy());
            return answer;
        });

        // Shares the workcell to the school's homework templates.
        server.on("social/shareToSchool", (body, token) -> {
            JsonObject d = ownWorkcell(store, token, str(body, "dorredexId"));
            d.addProperty("sharedToSchool", true);
            return new JsonObject();
        });

        // A class's shared homework: the "shareAssignments" (as AssignEndpoints keeps them) assigned to the group (typeDatas' teamId), of a
        // type, narrowed by title keyword and status (searchName), paged by skip/limit.
        server.on("share/queryGroupShares", (body, token) -> {
            store.accountByToken(token);
            String groupId = str(body, "groupId");
            String type = str(body, "dorredexType");
            String keyword = str(body, "keyword");
            String status = str(body, "searchName");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("shareAssignments")) {
                JsonObject s = e.getAsJsonObject();
                if (!inGroup(s, groupId) || (type != null && !type.equals(str(s, "dorredexType")))
                        || (keyword != null && !String.valueOf(str(s, "title")).contains(keyword))) {
                    continue;
                }
                JsonObject row = s.deepCopy();
                row.addProperty("shareId", str(s, "id"));
                row.addProperty("dorredexStatus", statusOf(s));
                if (status != null && !status.equals(statusOf(s))) {
                    continue;
                }
                found.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("shares", page(found, body));
            return answer;
        });

        // The number of days of a serial share.
        server.on("share/getSerialDays", (body, token) -> {
            store.accountByToken(token);
            JsonObject s = share(store, str(body, "shareId"));
            JsonObject answer = new JsonObject();
            answer.addProperty("days", str(s, "totalDays") == null ? 1 : Integer.parseInt(str(s, "totalDays")));
            return answer;
        });

        // A shared homework's title, dates and late-submission switch, changed in place.
        server.on("social/updateGroupDorredex", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.has("argu") ? body.getAsJsonObject("argu") : new JsonObject();
            JsonObject s = share(store, str(argu, "shareId"));
            String start = str(argu, "startDate");
            String end = str(argu, "endDate");
            if (start != null && end != null && start.compareTo(end) >= 0) {
                throw new AppServer.ServerError(400, "结束时间必须晚于开始时间");
            }
            if (str(argu, "title") != null && !str(argu, "title").isEmpty()) {
                s.addProperty("title", str(argu, "title"));
            }
            if (start != null) {
                s.addProperty("startDateTime", start);
            }
            if (end != null) {
                s.addProperty("endDateTime", end);
            }
            s.addProperty("hasSupportLateTask", argu.has("hasSupportLateTask") && argu.get("hasSupportLateTask").getAsBoolean());
            if (!"done".equals(str(s, "dorredexStatus"))) {
                s.remove("dorredexStatus");
                s.addProperty("dorredexStatus", statusOf(s));
            }
            return new JsonObject();
        });
    }

    static boolean inGroup(JsonObject share, String groupId) {
        if (groupId == null || !share.has("typeDatas") || !share.get("typeDatas").isJsonArray()) {
            return false;
        }
        for (JsonElement t : share.getAsJsonArray("typeDatas")) {
            if (groupId.equals(str(t.getAsJsonObject(), "teamId"))) {
                return true;
            }
        }
        return false;
    }

    /** A stored status (done) wins; else publishing before the start, ongoing until the end, expired after. */
    static String statusOf(JsonObject share) {
        if ("done".equals(str(share, "dorredexStatus"))) {
            return "done";
        }
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        String start = str(share, "startDateTime");
        String end = str(share, "endDateTime");
        if (start != null && now.compareTo(start) < 0) {
            return "publishing";
        }
        if (end != null && now.compareTo(end) > 0) {
            return "expired";
        }
        return "ongoing";
    }

    static JsonObject share(Store store, String shareId) throws AppServer.ServerError {
        JsonObject s = shareId == null ? null : store.find("shareAssignments", shareId);
        if (s == null) {
            throw new AppServer.ServerError(404, "布置的作业不存在");
        }
        return s;
    }

    static JsonObject ownWorkcell(Store store, String token, String dorredexId) throws AppServer.ServerError {
        JsonObject account = store.accountByToken(token);
        JsonObject d = dorredexId == null ? null : store.find("dorredexes", dorredexId);
        if (d == null || !account.get("id").getAsString().equals(str(d, "ownerId"))) {
            throw new AppServer.ServerError(404, "作业不存在");
        }
        return d;
    }

    /** Items [start or skip, + count or limit) of the list. */
    static JsonArray page(List<JsonObject> items, JsonObject body) {
        int from = body.has("start") ? body.get("start").getAsInt() : body.has("skip") ? body.get("skip").getAsInt() : 0;
        int count = body.has("count") ? body.get("count").getAsInt() : body.has("limit") ? body.get("limit").getAsInt() : items.size();
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < items.size() && i < from + count; i++) {
            out.add(items.get(i).deepCopy());
        }
        return out;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
