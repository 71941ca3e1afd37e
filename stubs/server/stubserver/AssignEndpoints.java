// Stand-in for the app's server: assigned homework and assigning. Classes are
// "groups" (creatorId/managerId the teacher); homework is "dorredexes"; an assignment is a
// "shareAssignments" item as ClockInEndpoints keeps it (user.userId its assigner; that file
// serves the list, queryAssignedShares); edits of an assignment go through "drafts".
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class AssignEndpoints {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    static void register(AppServer server) {
        Store store = server.store;

        server.on("social/getGroups", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String userId = text(body, "userId").isEmpty() ? account.get("id").getAsString() : text(body, "userId");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.list("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (userId.equals(text(g, "creatorId")) || userId.equals(text(g, "managerId"))) mine.add(g);
            }
            JsonObject answer = new JsonObject();
            answer.add("groups", page(mine, num(body, "start"), num(body, "end")));
            return answer;
        });

        server.on("social/createDorredex", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject d = obj(body, "dorredex").deepCopy();
            d.remove("id");
            d.addProperty("ownerId", account.get("id").getAsString());
            if (!d.has("taskSettings")) d.add("taskSettings", new JsonArray());
            store.add("dorredexes", d);
            d.addProperty("dorredexId", d.get("id").getAsString());
            return answerWith("dorredex", d);
        });

        server.on("social/updateDorredex", (body, token) -> {
            store.accountByToken(token);
            JsonObject given = obj(body, "dorredex");
            JsonObject d = dorredex(store, text(given, "dorredexId"));
            for (String key : given.keySet()) {
                if (!key.equals("id") && !key.equals("dorredexId") && !key.equals("taskSettings")) d.add(key, given.get(key));
            }
            return answerWith("dorredex", d);
        });

        server.on("social/deleteDorredex", (body, token) -> {
            store.accountByToken(token);
            store.list("dorredexes").remove(dorredex(store, text(body, "dorredexId")));
            return new JsonObject();
        });

        server.on("social/addTaskSetting", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            addSetting(store, d, obj(body, "setting"));
            return answerWith("dorredex", d);
        });
        server.on("social/addAutoAddSetting", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            JsonObject answer = new JsonObject();
            answer.add("setting", addSetting(store, d, obj(body, "setting")));
            return answer;
        });
        server.on("social/addCustomSetting", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            return addSetting(store, d, obj(body, "argu")).deepCopy();
        });

        server.on("social/assignDorredex", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject argu = obj(body, "argu");
            JsonArray targets = argu.has("typeDatas") && argu.get("typeDatas").isJsonArray() ? argu.getAsJsonArray("typeDatas") : new JsonArray();
            if (targets.size() == 0) throw new AppServer.ServerError(400, "请选择布置对象");
            for (JsonElement t : targets) {
                if (store.find("groups", text(t.getAsJsonObject(), "teamId")) == null) throw new AppServer.ServerError(404, "班级不存在");
            }
            JsonObject share = text(argu, "shareId").isEmpty() ? null : share(store, text(argu, "shareId"));
            if (share == null) {
                JsonObject d = dorredex(store, text(argu, "dorredexId"));
                share = new JsonObject();
                share.addProperty("dorredexId", text(d, "id"));
                share.addProperty("dorredexType", text(d, "dorredexType").isEmpty() ? "plan" : text(d, "dorredexType"));
                share.addProperty("totalDays", String.valueOf(Math.max(1, num(d, "duration"))));
                share.addProperty("taskSettingsCount", d.getAsJsonArray("taskSettings").size());
                JsonObject user = new JsonObject();
                user.addProperty("userId", account.get("id").getAsString());
                user.addProperty("nickname", text(account, "nickname"));
                share.add("user", user);
                store.add("shareAssignments", share);
            }
            for (String key : new String[]{"title", "desc", "remark", "snapshotUrl"}) {
                if (argu.has(key)) share.add(key, argu.get(key));
            }
            share.addProperty("startDateTime", text(argu, "startDate"));
            share.addProperty("endDateTime", text(argu, "endDate"));
            for (String key : new String[]{"timingPush", "hasSupportLateTask", "autoCheck", "autoEvaluate"}) {
                share.addProperty(key, argu.has(key) && argu.get(key).getAsBoolean());
            }
            share.add("typeDatas", targets.deepCopy());
            share.add("dorredexShareUsers", shareUsers(store, targets));
            share.addProperty("dorredexStatus", statusOf(share));
            return new JsonObject();
        });

        server.on("share/deleteShare", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject s = share(store, text(body, "shareId"));
            if (!account.get("id").getAsString().equals(ownerOf(s))) throw new AppServer.ServerError(403, "只能删除自己布置的作业");
            store.list("shareAssignments").remove(s);
            return new JsonObject();
        });

        server.on("share/getShareSource", (body, token) -> {
            store.accountByToken(token);
            JsonObject s = share(store, text(body, "shareId"));
            JsonObject answer = new JsonObject();
            answer.addProperty("duration", Integer.parseInt(text(s, "totalDays").isEmpty() ? "1" : text(s, "totalDays")));
            return answer;
        });

        server.on("social/updateAssignmentDorredex", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject given = obj(body, "dorredex");
            JsonObject s = share(store, text(given, "shareId"));
            if (!account.get("id").getAsString().equals(ownerOf(s))) throw new AppServer.ServerError(403, "只能修改自己布置的作业");
            if (!text(given, "title").isEmpty()) s.addProperty("title", text(given, "title"));
            if (!text(given, "startDateTime").isEmpty()) s.addProperty("startDateTime", text(given, "startDateTime"));
            if (num(given, "days") > 0) s.addProperty("totalDays", String.valueOf(num(given, "days")));
            if (!text(given, "endDateTime").isEmpty()) s.addProperty("endDateTime", text(given, "endDateTime"));
            if (given.has("hasSupportLateTask")) s.add("hasSupportLateTask", given.get("hasSupportLateTask"));
            return answerWith("dorredex", given);
        });

        // Drafts: a copy of an assignment being edited; commit writes it back.
        server.on("share/createDraft", (body, token) -> {
            store.accountByToken(token);
            JsonObject s = share(store, text(body, "shareId"));
            JsonObject draft = new JsonObject();
            draft.addProperty("shareId", text(s, "id"));
            draft.addProperty("duration", text(s, "totalDays"));
            draft.addProperty("committed", false);
            store.add("drafts", draft);
            return answerWith("editDraft", draft);
        });
        server.on("share/getUncommitDraft", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            for (JsonObject d : store.where("drafts", "shareId", text(body, "shareId"))) {
                if (!d.get("committed").getAsBoolean()) {
                    answer.addProperty("hasDraft", true);
                    answer.add("editDraft", d);
                    return answer;
                }
            }
            answer.addProperty("hasDraft", false);
            return answer;
        });
        server.on("share/updateDraft", (body, token) -> {
            store.accountByToken(token);
            JsonObject draft = draft(store, text(body, "draftId"));
            JsonObject argu = obj(body, "argu");
            if (argu.has("duration")) draft.add("duration", argu.get("duration"));
            return new JsonObject();
        });
        server.on("share/commitDraft", (body, token) -> {
            store.accountByToken(token);
            JsonObject draft = draft(store, text(body, "draftId"));
            JsonObject s = share(store, text(draft, "shareId"));
            s.addProperty("totalDays", text(draft, "duration"));
            draft.addProperty("committed", true);
            return new JsonObject();
        });
        // The days that hold tasks: those of the assignment's task settings (within the draft's days).
        server.on("share/getDraftDays", (body, token) -> {
            store.accountByToken(token);
            JsonObject draft = draft(store, text(body, "draftId"));
            return days(dorredex(store, text(share(store, text(draft, "shareId")), "dorredexId")), num(draft, "duration"));
        });
        server.on("social/getDorredexDays", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            return days(d, Math.max(1, num(d, "duration")));
        });
        server.on("share/deleteDraft", (body, token) -> {
            store.accountByToken(token);
            store.list("drafts").remove(draft(store, text(body, "draftId")));
            return new JsonObject();
        });
    }

    private static JsonObject days(JsonObject dorredex, int count) {
        java.util.TreeSet<Integer> held = new java.util.TreeSet<>();
        for (JsonElement e : dorredex.getAsJsonArray("taskSettings")) {
            if (CardEditEndpoints.dayOf(e.getAsJsonObject()) <= count) held.add(CardEditEndpoints.dayOf(e.getAsJsonObject()));
        }
        JsonArray days = new JsonArray();
        held.forEach(days::add);
        JsonObject answer = new JsonObject();
        answer.add("days", days);
        return answer;
    }

    /** The targets as the app reads them back: a class, or one row per member of a class. */
    private static JsonArray shareUsers(Store store, JsonArray targets) {
        JsonArray out = new JsonArray();
        for (JsonElement e : targets) {
            JsonObject t = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("personalType", text(t, "personalType").isEmpty() ? "nonPersonal" : text(t, "personalType"));
            row.addProperty("teamId", text(t, "teamId"));
            row.addProperty("teamName", text(store.find("groups", text(t, "teamId")), "title"));
            if (!"personal".equals(text(t, "personalType")) || !t.has("userIds")) {
                out.add(row);
                continue;
            }
            for (JsonElement id : t.getAsJsonArray("userIds")) {
                JsonObject member = row.deepCopy();
                JsonObject user = new JsonObject();
                user.addProperty("userId", id.getAsString());
                JsonObject account = store.find("accounts", id.getAsString());
                user.addProperty("nickname", account == null ? "" : text(account, "nickname"));
                member.add("user", user);
                out.add(member);
            }
        }
        return out;
    }

    private static String ownerOf(JsonObject share) {
        return share.has("user") ? text(share.getAsJsonObject("user"), "userId") : "";
    }

    /** publishing before the start, ongoing until the end, expired after. */
    private static String statusOf(JsonObject share) {
        Date now = new Date();
        Date start = date(text(share, "startDateTime"));
        Date end = date(text(share, "endDateTime"));
        if (start != null && now.before(start)) return "publishing";
        if (end != null && now.after(end)) return "expired";
        return "ongoing";
    }

    private static Date date(String text) {
        try {
            return text.isEmpty() ? null : new SimpleDateFormat(FORMAT).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static JsonObject addSetting(Store store, JsonObject dorredex, JsonObject setting) {
        JsonObject copy = setting.deepCopy();
        copy.addProperty("id", "ts" + (dorredex.getAsJsonArray("taskSettings").size() + 1) + "-" + text(dorredex, "id"));
        dorredex.getAsJsonArray("taskSettings").add(copy);
        dorredex.addProperty("taskSettingsCount", dorredex.getAsJsonArray("taskSettings").size());
        return copy;
    }

    private static JsonObject dorredex(Store store, String id) throws AppServer.ServerError {
        JsonObject d = store.find("dorredexes", id);
        if (d == null) throw new AppServer.ServerError(404, "作业不存在");
        if (!d.has("taskSettings")) d.add("taskSettings", new JsonArray());
        d.addProperty("dorredexId", id);
        return d;
    }

    private static JsonObject share(Store store, String id) throws AppServer.ServerError {
        JsonObject s = store.find("shareAssignments", id);
        if (s == null) throw new AppServer.ServerError(404, "布置的作业不存在");
        return s;
    }

    private static JsonObject draft(Store store, String id) throws AppServer.ServerError {
        JsonObject d = store.find("drafts", id);
        if (d == null) throw new AppServer.ServerError(404, "草稿不存在");
        return d;
    }

    /** Items start..end (positions, end included; end < start means to the end). */
    private static JsonArray page(List<JsonObject> items, int start, int end) {
        JsonArray out = new JsonArray();
        int last = end < start ? items.size() - 1 : Math.min(end, items.size() - 1);
        for (int i = Math.max(0, start); i <= last; i++) out.add(items.get(i));
        return out;
    }

    private static JsonObject answerWith(String name, JsonObject item) {
        JsonObject answer = new JsonObject();
        answer.add(name, item.deepCopy());
        return answer;
    }

    private static JsonObject obj(JsonObject body, String name) throws AppServer.ServerError {
        JsonElement v = body.get(name);
        if (v == null || !v.isJsonObject()) throw new AppServer.ServerError(400, "参数错误");
        return v.getAsJsonObject();
    }

    private static int num(JsonObject body, String name) {
        JsonElement v = body.get(name);
        try {
            return v == null || v.isJsonNull() ? 0 : v.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
