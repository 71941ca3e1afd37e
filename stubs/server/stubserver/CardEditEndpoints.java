// Stand-in for the app's server: the hand card editor. A dorredex's tasks are its
// "taskSettings"; each one's day is its "dayIndex" (day 1 when unset). A custom setting added as
// {taskSetting, dayIndex} (AssignEndpoints' addCustomSetting) keeps the task under "taskSetting".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CardEditEndpoints {

    static void register(AppServer server) {
        Store store = server.store;

        // One assignment: the tasks of the day asked for.
        server.on("social/getAssignments", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            int day = Math.max(1, num(body, "day"));
            JsonArray elements = new JsonArray();
            for (JsonObject s : settings(d)) {
                if (dayOf(s) != day) continue;
                JsonObject t = taskOf(s);
                JsonObject task = new JsonObject();
                task.addProperty("taskId", text(s, "id"));
                task.add("taskType", t.get("taskType"));
                task.addProperty("title", text(t, "lessonTitle").isEmpty() ? text(t, "taskTitle") : text(t, "lessonTitle"));
                task.addProperty("contentId", text(t, "contentId"));
                JsonObject element = new JsonObject();
                element.addProperty("taskTitle", text(t, "taskTitle"));
                element.addProperty("contentId", text(t, "contentId"));
                element.add("task", task);
                elements.add(element);
            }
            JsonObject assignment = new JsonObject();
            assignment.addProperty("date", String.valueOf(day));
            assignment.add("elements", elements);
            JsonArray assignments = new JsonArray();
            assignments.add(assignment);
            JsonObject answer = new JsonObject();
            answer.add("assignments", assignments);
            return answer;
        });

        // Inserts days after day dayIndex: later tasks move back, the duration grows.
        server.on("social/addDays", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = obj(body, "argu");
            JsonObject d = dorredex(store, text(argu, "dorredexId"));
            JsonArray list = argu.has("addDaysArguList") ? argu.getAsJsonArray("addDaysArguList") : new JsonArray();
            for (JsonElement e : list) {
                int after = num(e.getAsJsonObject(), "dayIndex");
                int count = num(e.getAsJsonObject(), "days");
                if (num(d, "duration") + count > 180) throw new AppServer.ServerError(400, "天数不能超过180天");
                for (JsonObject s : settings(d)) {
                    if (dayOf(s) > after) s.addProperty("dayIndex", String.valueOf(dayOf(s) + count));
                }
                d.addProperty("duration", num(d, "duration") + count);
            }
            return new JsonObject();
        });

        // Removes the given days (1-based) with their tasks; later tasks move forward.
        server.on("social/deleteDays", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = obj(body, "argu");
            JsonObject d = dorredex(store, text(argu, "dorredexId"));
            List<Integer> gone = new ArrayList<>();
            if (argu.has("dayIndexes")) for (JsonElement e : argu.getAsJsonArray("dayIndexes")) gone.add(e.getAsInt());
            if (gone.size() >= Math.max(1, num(d, "duration"))) throw new AppServer.ServerError(400, "至少保留一天");
            JsonArray kept = new JsonArray();
            for (JsonObject s : settings(d)) {
                int day = dayOf(s);
                if (gone.contains(day)) continue;
                int before = 0;
                for (int g : gone) if (g < day) before++;
                if (before > 0) s.addProperty("dayIndex", String.valueOf(day - before));
                kept.add(s);
            }
            d.add("taskSettings", kept);
            d.addProperty("taskSettingsCount", kept.size());
            d.addProperty("duration", Math.max(1, num(d, "duration")) - gone.size());
            return new JsonObject();
        });

        server.on("social/deleteTaskSetting", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            List<String> ids = new ArrayList<>();
            ids.add(text(body, "id"));
            remove(d, ids);
            return new JsonObject();
        });
        server.on("social/deleteTaskSettings", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            List<String> ids = new ArrayList<>();
            if (body.has("ids")) for (JsonElement e : body.getAsJsonArray("ids")) ids.add(e.getAsString());
            remove(d, ids);
            return new JsonObject();
        });

        // Moves one task to the given place among the tasks of its day.
        server.on("social/sortDorredexTask", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            JsonArray all = d.getAsJsonArray("taskSettings");
            JsonObject moved = null;
            for (JsonObject s : settings(d)) if (text(s, "id").equals(text(body, "taskId"))) moved = s;
            if (moved == null) throw new AppServer.ServerError(404, "任务不存在");
            all.remove(moved);
            int day = dayOf(moved);
            int target = num(body, "index");
            int seen = 0;
            int at = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (dayOf(all.get(i).getAsJsonObject()) != day) continue;
                if (seen++ == target) { at = i; break; }
            }
            JsonArray out = new JsonArray();
            for (int i = 0; i < all.size(); i++) {
                if (i == at) out.add(moved);
                out.add(all.get(i));
            }
            if (at == all.size()) out.add(moved);
            d.add("taskSettings", out);
            return new JsonObject();
        });

        // Sets how many times the given tasks are to be done ("day" is the count the app sends).
        server.on("social/moveTaskSettings", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            int count = num(body, "day");
            if (count < 1) throw new AppServer.ServerError(400, "完成次数至少为1");
            List<String> ids = new ArrayList<>();
            if (body.has("tags")) for (JsonElement e : body.getAsJsonArray("tags")) ids.add(e.getAsString());
            for (JsonObject s : settings(d)) if (ids.contains(text(s, "id"))) taskOf(s).addProperty("taskCount", count);
            return new JsonObject();
        });

        // Copies the tasks of startDay onto the given days; without isIncrement those days are cleared first.
        server.on("social/syncDays", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            int from = num(body, "startDay");
            boolean replace = !(body.has("isIncrement") && body.get("isIncrement").getAsBoolean());
            List<Integer> days = new ArrayList<>();
            if (body.has("days")) for (JsonElement e : body.getAsJsonArray("days")) days.add(e.getAsInt());
            List<JsonObject> source = new ArrayList<>();
            for (JsonObject s : settings(d)) if (dayOf(s) == from) source.add(s);
            JsonArray out = new JsonArray();
            for (JsonObject s : settings(d)) {
                if (!(replace && days.contains(dayOf(s)) && dayOf(s) != from)) out.add(s);
            }
            int next = out.size();
            for (int day : days) {
                if (day == from) continue;
                for (JsonObject s : source) {
                    JsonObject copy = s.deepCopy();
                    copy.addProperty("id", "ts" + (++next) + "-" + text(d, "id") + "-" + day);
                    copy.addProperty("dayIndex", String.valueOf(day));
                    out.add(copy);
                }
            }
            d.add("taskSettings", out);
            d.addProperty("taskSettingsCount", out.size());
            return new JsonObject();
        });

        // The quick-add rule: the chosen lessons, taskCount a day every period days, from day 1 or on
        // the chosen days (dayIndexs). One task per day used; the days grow to the last day used or
        // the rule's duration (a setting without lessons is one task on day 1). Answers the first
        // task and the new day count.
        server.on("social/addAutoAddSetting", (body, token) -> {
            store.accountByToken(token);
            JsonObject d = dorredex(store, text(body, "dorredexId"));
            JsonObject rule = obj(body, "setting");
            JsonArray lessons = rule.has("pageLessonArray") ? rule.getAsJsonArray("pageLessonArray") : new JsonArray();
            int per = Math.max(1, num(rule, "taskCount"));
            int period = Math.max(1, num(rule, "period"));
            JsonArray days = rule.has("dayIndexs") && rule.get("dayIndexs").isJsonArray() ? rule.getAsJsonArray("dayIndexs") : null;
            int dayCount = Math.max(num(d, "duration"), num(rule, "duration"));
            JsonObject first = null;
            for (int i = 0; i == 0 || i * per < lessons.size(); i++) {
                int day;
                if (days != null) {
                    if (i * period >= days.size()) break;
                    day = days.get(i * period).getAsInt();
                } else {
                    day = 1 + i * period;
                }
                JsonObject task = rule.deepCopy();
                JsonArray part = new JsonArray();
                for (int k = i * per; k < Math.min(lessons.size(), (i + 1) * per); k++) part.add(lessons.get(k));
                if (lessons.size() > 0) task.add("pageLessonArray", part);
                task.remove("dayIndexs");
                task.addProperty("id", "ts" + (d.getAsJsonArray("taskSettings").size() + 1) + "-" + text(d, "id"));
                task.addProperty("dayIndex", String.valueOf(day));
                d.getAsJsonArray("taskSettings").add(task);
                if (first == null) first = task;
                dayCount = Math.max(dayCount, day);
            }
            d.addProperty("taskSettingsCount", d.getAsJsonArray("taskSettings").size());
            d.addProperty("duration", Math.min(180, dayCount));
            JsonObject answer = new JsonObject();
            answer.add("setting", first);
            answer.addProperty("dayCount", Math.min(180, dayCount));
            return answer;
        });
    }

    private static void remove(JsonObject d, List<String> ids) {
        JsonArray kept = new JsonArray();
        for (JsonObject s : settings(d)) if (!ids.contains(text(s, "id"))) kept.add(s);
        d.add("taskSettings", kept);
        d.addProperty("taskSettingsCount", kept.size());
    }

    private static List<JsonObject> settings(JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        if (d.has("taskSettings")) for (JsonElement e : d.getAsJsonArray("taskSettings")) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject taskOf(JsonObject s) {
        return s.has("taskSetting") && s.get("taskSetting").isJsonObject() ? s.getAsJsonObject("taskSetting") : s;
    }

    static int dayOf(JsonObject s) {
        String day = text(s, "dayIndex");
        try {
            return day.isEmpty() ? 1 : Integer.parseInt(day);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static JsonObject dorredex(Store store, String id) throws AppServer.ServerError {
        JsonObject d = store.find("dorredexes", id);
        if (d == null) throw new AppServer.ServerError(404, "作业不存在");
        if (!d.has("taskSettings")) d.add("taskSettings", new JsonArray());
        return d;
    }

    private static JsonObject obj(JsonObject body, String name) throws AppServer.ServerError {
        if (!body.has(name) || !body.get(name).isJsonObject()) throw new AppServer.ServerError(400, "参数错误");
        return body.getAsJsonObject(name);
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() && body.get(name).isJsonPrimitive() ? body.get(name).getAsString() : "";
    }

    private static int num(JsonObject body, String name) {
        String t = text(body, name);
        try {
            return t.isEmpty() ? 0 : Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
