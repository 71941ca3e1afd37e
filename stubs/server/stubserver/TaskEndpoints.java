// Stand-in for the app's server: doing tasks. A user's tasks are the "shareAssignments"
// (as AssignEndpoints keeps them) targeted at a class ("groups") whose memberIds hold the user.
// A share's tasks are its dorredex's taskSettings ("dorredexes"): a plan share has them all on each
// day from its start to its end; a serial share has day N's (dayIndex N) on the N-th day from its
// start. Done marks are kept in "taskAnswers" (userId, shareId, taskId; contentId: the work handed in).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class TaskEndpoints {
    private static final long DAY = 24L * 3600 * 1000;

    static void register(AppServer server) {
        Store store = server.store;

        // The signed-in user's tasks of today, one assignment per share.
        server.on("social/loadAssignments", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String today = day(new Date());
            JsonArray assignments = new JsonArray();
            for (JsonObject share : sharesOf(store, account)) {
                JsonObject a = assignment(store, share, today, account);
                if (a != null) assignments.add(a);
            }
            JsonObject answer = new JsonObject();
            answer.add("assignments", assignments);
            return answer;
        });

        // Tasks of the user's clock-ins (serial shares) on past days not done yet, to be made up.
        server.on("social/loadSupplementCount", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            int count = 0;
            for (String date : lateDates(store, account)) {
                for (JsonObject share : sharesOf(store, account)) {
                    JsonObject a = "serial".equals(text(share, "dorredexType")) ? assignment(store, share, date, account) : null;
                    if (a != null) count += notDone(a);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("counts", count);
            return answer;
        });

        server.on("social/getLateTaskDates", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonArray dates = new JsonArray();
            for (String date : lateDates(store, account)) dates.add(date);
            JsonObject answer = new JsonObject();
            answer.add("dateList", dates);
            return answer;
        });

        // The user's tasks of one date, all shares together, from the skip-th on (limit 0: all).
        server.on("social/getAssignment", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String date = text(body, "date");
            JsonArray elements = new JsonArray();
            for (JsonObject share : sharesOf(store, account)) {
                JsonObject a = assignment(store, share, date, account);
                if (a != null) elements.addAll(a.getAsJsonArray("elements"));
            }
            JsonArray page = Store.page(elements.asList(), Math.max(0, num(body, "skip")), num(body, "limit"));
            JsonObject assignment = new JsonObject();
            assignment.addProperty("date", date);
            assignment.add("elements", page);
            JsonObject answer = new JsonObject();
            answer.add("assignment", assignment);
            return answer;
        });

        // The dates between start and end on which a share has tasks (calendar marks).
        server.on("social/getUserTaskDates", (body, token) -> {
            store.accountByToken(token);
            JsonObject share = share(store, text(body, "id"));
            JsonArray points = new JsonArray();
            Date start = parse(text(body, "start"));
            Date end = parse(text(body, "end"));
            if (start == null || end == null) throw new AppServer.ServerError(400, "日期不对");
            for (Date d = start; !d.after(end); d = new Date(d.getTime() + DAY)) {
                if (!tasksOn(store, share, day(d)).isEmpty()) points.add(day(d));
            }
            JsonObject answer = new JsonObject();
            answer.add("points", points);
            return answer;
        });

        // One day of a share: serialDay is a date (yyyy-MM-dd) or the day's number.
        server.on("social/getAssignmentsByDate", (body, token) -> shareDay(store, body, token));
        server.on("social/getShareAssignments", (body, token) -> shareDay(store, body, token));

        // One extended config of a task for the signed-in user (best score, study counts):
        // "extendConfigs" keeps one per user, task and type.
        server.on("media/updateExtendConfig", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            if (!body.has("config") || !body.get("config").isJsonObject()) throw new AppServer.ServerError(400, "参数错误");
            JsonObject config = body.getAsJsonObject("config").deepCopy();
            String taskId = text(config, "dorredexTaskId");
            String type = text(config, "dorredexExtendConfigType");
            if (taskId.isEmpty() || type.isEmpty()) throw new AppServer.ServerError(400, "参数错误");
            for (JsonObject old : store.where("extendConfigs", "dorredexTaskId", taskId)) {
                if (type.equals(text(old, "dorredexExtendConfigType")) && account.get("id").getAsString().equals(text(old, "userId"))) {
                    store.list("extendConfigs").remove(old);
                }
            }
            config.addProperty("userId", account.get("id").getAsString());
            store.add("extendConfigs", config);
            return new JsonObject();
        });

        server.on("user/refreshSession", (body, token) -> {
            store.accountByToken(token);
            return new JsonObject();
        });

        // The lessons related to a lesson ("lessons" with relatedTo holding its id).
        server.on("media/getRelatedLessons", (body, token) -> {
            store.accountByToken(token);
            String lessonId = text(body, "lessonId");
            JsonArray lessons = new JsonArray();
            for (JsonElement e : store.list("lessons")) {
                JsonObject l = e.getAsJsonObject();
                if (l.has("relatedTo") && l.getAsJsonArray("relatedTo").toString().contains("\"" + lessonId + "\"")) {
                    lessons.add(l);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("lessons", lessons);
            return answer;
        });
    }

    private static JsonObject shareDay(Store store, JsonObject body, String token) throws AppServer.ServerError {
        JsonObject account = store.accountByToken(token);
        JsonObject share = share(store, text(body, "shareId"));
        String serialDay = text(body, "serialDay");
        String date = serialDay;
        if (parse(serialDay) == null) {
            Date start = parse(text(share, "startDateTime"));
            int n = num(body, "serialDay");
            if (start == null || n < 1) throw new AppServer.ServerError(400, "日期不对");
            date = day(new Date(start.getTime() + (n - 1) * DAY));
        }
        JsonArray assignments = new JsonArray();
        JsonObject a = assignment(store, share, date, account);
        if (a != null) assignments.add(a);
        JsonObject answer = new JsonObject();
        answer.add("assignments", assignments);
        return answer;
    }

    /** The shares targeted at a class the account is a member of. */
    private static List<JsonObject> sharesOf(Store store, JsonObject account) {
        String userId = account.get("id").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("shareAssignments")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.has("typeDatas")) continue;
            for (JsonElement t : s.getAsJsonArray("typeDatas")) {
                JsonObject g = store.find("groups", text(t.getAsJsonObject(), "teamId"));
                if (g != null && g.has("memberIds") && g.getAsJsonArray("memberIds").toString().contains("\"" + userId + "\"")) {
                    found.add(s);
                    break;
                }
            }
        }
        return found;
    }

    private static JsonObject share(Store store, String id) throws AppServer.ServerError {
        JsonObject s = store.find("shareAssignments", id);
        if (s == null) throw new AppServer.ServerError(404, "布置的作业不存在");
        return s;
    }

    /** The taskSettings of the share's dorredex that fall on date. */
    private static List<JsonObject> tasksOn(Store store, JsonObject share, String date) {
        List<JsonObject> out = new ArrayList<>();
        Date start = parse(text(share, "startDateTime"));
        Date end = parse(text(share, "endDateTime"));
        Date on = parse(date);
        JsonObject d = store.find("dorredexes", text(share, "dorredexId"));
        if (start == null || on == null || d == null || !d.has("taskSettings")
                || on.before(parse(day(start))) || end != null && on.after(end)) {
            return out;
        }
        int dayIndex = (int) ((on.getTime() - parse(day(start)).getTime() + DAY / 2) / DAY) + 1;
        boolean plan = "plan".equals(text(share, "dorredexType"));
        for (JsonElement e : d.getAsJsonArray("taskSettings")) {
            JsonObject s = e.getAsJsonObject();
            String dayText = text(s, "dayIndex");
            if (plan || (dayText.isEmpty() ? 1 : Integer.parseInt(dayText)) == dayIndex) out.add(s);
        }
        return out;
    }

    /** The share's assignment on date for the account, or null when it has no task that day. */
    private static JsonObject assignment(Store store, JsonObject share, String date, JsonObject account) {
        List<JsonObject> tasks = tasksOn(store, share, date);
        if (tasks.isEmpty()) return null;
        String shareId = text(share, "id");
        Date start = parse(text(share, "startDateTime"));
        boolean plan = "plan".equals(text(share, "dorredexType"));
        JsonArray elements = new JsonArray();
        for (JsonObject t : tasks) {
            JsonObject task = new JsonObject();
            task.addProperty("taskId", shareId + "-" + text(t, "id") + "-" + date);
            task.add("taskType", t.get("taskType"));
            task.addProperty("title", text(t, "taskTitle"));
            task.addProperty("lessonId", text(t, "lessonId"));
            task.addProperty("contentId", text(t, "contentId"));
            task.addProperty("cycle", Math.max(1, num(t, "cycle")));
            task.addProperty("startDateTime", plan ? text(share, "startDateTime") : date + " 00:00:00");
            task.addProperty("endDateTime", plan ? text(share, "endDateTime") : date + " 23:59:59");
            task.addProperty("workSupportStatus", "none");
            if (t.has("dorredexTaskExtendConfigs")) task.add("dorredexTaskExtendConfigs", t.get("dorredexTaskExtendConfigs"));
            JsonObject element = new JsonObject();
            element.addProperty("title", text(share, "title"));
            element.addProperty("taskTitle", text(t, "taskTitle"));
            element.addProperty("contentId", text(t, "contentId"));
            if (t.has("contentType")) element.add("contentType", t.get("contentType"));
            element.addProperty("mediaId", text(t, "mediaId"));
            element.add("dorredexType", share.get("dorredexType"));
            element.addProperty("shareId", shareId);
            JsonObject answer = answerOf(store, account, shareId, task.get("taskId").getAsString());
            if (answer != null) {
                element.addProperty("taskStatus", "done");
                element.add("answer", answer);
            }
            element.add("task", task);
            elements.add(element);
        }
        JsonObject shareTask = new JsonObject();
        shareTask.addProperty("taskId", shareId);
        JsonObject assignment = new JsonObject();
        assignment.addProperty("title", text(share, "title"));
        assignment.add("dorredexType", share.get("dorredexType"));
        assignment.addProperty("shareId", shareId);
        assignment.addProperty("date", date);
        assignment.add("task", shareTask);
        assignment.add("elements", elements);
        return start == null ? null : assignment;
    }

    private static JsonObject answerOf(Store store, JsonObject account, String shareId, String taskId) {
        for (JsonObject a : store.where("taskAnswers", "taskId", taskId)) {
            if (account.get("id").getAsString().equals(text(a, "userId")) && shareId.equals(text(a, "shareId"))) return a;
        }
        return null;
    }

    private static int notDone(JsonObject assignment) {
        int n = 0;
        for (JsonElement e : assignment.getAsJsonArray("elements")) {
            if (!"done".equals(text(e.getAsJsonObject(), "taskStatus"))) n++;
        }
        return n;
    }

    /** The past days (up to 30 back) on which the account's serial shares have tasks not done. */
    private static List<String> lateDates(Store store, JsonObject account) {
        List<String> dates = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int back = 30; back >= 1; back--) {
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_MONTH, -back);
            String date = day(c.getTime());
            for (JsonObject share : sharesOf(store, account)) {
                if (!"serial".equals(text(share, "dorredexType"))) continue;
                JsonObject a = assignment(store, share, date, account);
                if (a != null && notDone(a) > 0 && !dates.contains(date)) dates.add(date);
            }
        }
        return dates;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static Date parse(String text) {
        if (text == null || text.length() < 10) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text.substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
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
