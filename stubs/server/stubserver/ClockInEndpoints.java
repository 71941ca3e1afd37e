// Stand-in for the app's server: the clock-in activities' endpoints. "shareAssignments" are
// the assigned homework ({id, title, dorredexType, dorredexStatus, startDateTime, endDateTime,
// user:{userId}, dorredexShareUsers:[{user:{userId,nickname}}]}); "clockIns" are one member's day
// of one assignment ({shareAssignmentId, userId, date, taskCount, doneCount, checked, commented});
// "urges" and "reviews" record the reminders and comments sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers handlers on the AppServer that answer the clock-in requests from collections in the
 * in-memory Store, using Gson objects for bodies and rows. The assignment listing filters by
 * owner, status, keyword and type, sorts publishing rows first, then ongoing, then the rest, and
 * returns the slice from start up to but not including end. The report pages members from start to
 * end inclusive, sums each member's days between the two dates, and ranks members by sub-tasks
 * done. The check, review and urge helpers set flags on the stored clockIn rows in place or add
 * rows to reviews and urges, and return counts. The batch endpoints turn a zero count into a
 * ServerError with code 1, and urgeAssignment turns it into one with code -2.
 */
class ClockInEndpoints {
    static void register(AppServer server) {
        Store store = server.store;

        server.on("share/queryAssignedShares", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String userId = text(body, "userId").isEmpty() ? account.get("id").getAsString() : text(body, "userId");
            String status = text(body, "status");
            String keyword = text(body, "keyword");
            String type = text(body, "dorredexType");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject share : ownShares(store, userId, type)) {
                if (!status.isEmpty() && !status.equals(WorkcellEndpoints.statusOf(share))) continue;
                if (!keyword.isEmpty() && !text(share, "title").contains(keyword)) continue;
                found.add(share);
            }
            // Not started first, then ongoing, then the ended ones.
            List<String> order = List.of("publishing", "ongoing");
            found.sort(java.util.Comparator.comparingInt(share -> {
                int i = order.indexOf(WorkcellEndpoints.statusOf(share));
                return i < 0 ? order.size() : i;
            }));
            JsonArray page = new JsonArray();
            int start = Math.max(0, number(body, "start"));
            int end = Math.min(found.size(), number(body, "end"));
            for (int i = start; i < end; i++) {
                JsonObject row = found.get(i).deepCopy();
                row.addProperty("dorredexStatus", WorkcellEndpoints.statusOf(row));
                page.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("shares", page);
            return answer;
        });

        // Checks every submitted, unchecked day of the caller's assignments of the type.
        server.on("social/checkAll", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            int count = 0;
            for (JsonObject share : ownShares(store, account.get("id").getAsString(), text(body, "type"))) {
                count += check(store, share.get("id").getAsString(), null);
            }
            if (count == 0) {
                throw new AppServer.ServerError(1, "没有需要检查的作业");
            }
            return new JsonObject();
        });

        // Reminds the members who have not finished today, in each ongoing assignment.
        server.on("social/superviseAll", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            int count = 0;
            for (JsonObject share : ownShares(store, account.get("id").getAsString(), text(body, "type"))) {
                if ("ongoing".equals(text(share, "dorredexStatus"))) {
                    count += urge(store, share, null, LocalDate.now().toString());
                }
            }
            if (count == 0) {
                throw new AppServer.ServerError(1, "没有需要督促的学员");
            }
            return new JsonObject();
        });

        server.on("social/reviewAll", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            int count = 0;
            for (JsonObject share : ownShares(store, account.get("id").getAsString(), text(body, "dorredexType"))) {
                count += review(store, share.get("id").getAsString(), text(body, "content"), null, null);
            }
            if (count == 0) {
                throw new AppServer.ServerError(1, "没有需要点评的打卡");
            }
            return new JsonObject();
        });

        server.on("social/reviewAssignment", (body, token) -> {
            store.accountByToken(token);
            ownedShare(store, body, "shareAssignmentId");
            int count = review(store, text(body, "shareAssignmentId"), "", text(body, "startDate"), text(body, "endDate"));
            if (count == 0) {
                throw new AppServer.ServerError(1, "没有需要点评的打卡");
            }
            return new JsonObject();
        });

        server.on("social/urgeAssignment", (body, token) -> {
            store.accountByToken(token);
            JsonObject share = ownedShare(store, body, "shareAssignmentId");
            String date = text(body, "date").isEmpty() ? LocalDate.now().toString() : text(body, "date");
            String userId = text(body, "userId");
            if (urge(store, share, userId.isEmpty() ? null : userId, date) == 0) {
                throw new AppServer.ServerError(-2, "学员都已完成");
            }
            return new JsonObject();
        });

        // Checks the submitted days; the count tells the app whether scores are to be confirmed.
        server.on("social/checkDorredex", (body, token) -> {
            store.accountByToken(token);
            ownedShare(store, body, "shareAssignmentId");
            String userId = text(body, "userId");
            JsonObject answer = new JsonObject();
            answer.addProperty("recordCount", check(store, text(body, "shareAssignmentId"), userId.isEmpty() ? null : userId));
            return answer;
        });

        // Members' days between startDate and endDate; the members page by start..end (inclusive).
        server.on("social/getAssignmentReport", (body, token) -> {
            store.accountByToken(token);
            JsonObject share = ownedShare(store, body, "shareId");
            LocalDate from = date(text(body, "startDate"), text(share, "startDateTime"));
            LocalDate to = date(text(body, "endDate"), text(share, "endDateTime"));
            List<JsonObject> records = store.where("clockIns", "shareAssignmentId", share.get("id").getAsString());
            int total = 0, done = 0, commented = 0;
            for (JsonObject r : records) {
                if (!inRange(r, from, to)) continue;
                total += number(r, "taskCount");
                done += number(r, "doneCount");
                if (bool(r, "commented")) commented += number(r, "doneCount");
            }
            JsonArray members = share.has("dorredexShareUsers") ? share.getAsJsonArray("dorredexShareUsers") : new JsonArray();
            JsonArray reports = new JsonArray();
            int start = Math.max(0, number(body, "start"));
            int end = Math.min(members.size() - 1, number(body, "end"));
            for (int i = start; i <= end; i++) {
                JsonObject user = members.get(i).getAsJsonObject().getAsJsonObject("user");
                String userId = text(user, "userId");
                JsonObject report = new JsonObject();
                report.addProperty("userId", userId);
                report.addProperty("nickname", text(user, "nickname"));
                report.addProperty("avatarUrl", text(user, "avatarUrl"));
                int userTotal = 0, userDone = 0, userCommented = 0;
                JsonArray histories = new JsonArray();
                for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                    JsonObject history = new JsonObject();
                    history.addProperty("date", day.toString());
                    int dayTotal = 0, dayDone = 0;
                    for (JsonObject r : records) {
                        if (userId.equals(text(r, "userId")) && day.toString().equals(text(r, "date"))) {
                            dayTotal += number(r, "taskCount");
                            dayDone += number(r, "doneCount");
                            if (bool(r, "commented")) userCommented += number(r, "doneCount");
                        }
                    }
                    history.addProperty("doneCount", dayDone);
                    history.addProperty("totalCount", dayTotal);
                    histories.add(history);
                    userTotal += dayTotal;
                    userDone += dayDone;
                }
                report.addProperty("subTaskCount", userTotal);
                report.addProperty("subTaskDoneCount", userDone);
                report.addProperty("subTaskCommentedCount", userCommented);
                report.add("histories", histories);
                reports.add(report);
            }
            // Ranked by sub-tasks done, most first.
            List<JsonObject> ranked = new ArrayList<>();
            reports.forEach(r -> ranked.add(r.getAsJsonObject()));
            ranked.sort(java.util.Comparator.comparingInt(r -> -number(r, "subTaskDoneCount")));
            reports = new JsonArray();
            for (JsonObject r : ranked) reports.add(r);
            JsonObject answer = new JsonObject();
            if ("daily".equals(text(body, "type"))) {
                answer.add("dailyAssignmentStatus", daily(members, records, from.toString()));
            }
            answer.addProperty("shareTotalSubTaskCount", total);
            answer.addProperty("shareTotalSubTaskDoneCount", done);
            answer.addProperty("shareTotalSubTaskCommentedCount", commented);
            answer.add("userAssignmentReports", reports);
            return answer;
        });
    }

    /** One day's status: who clocked in (all tasks done, earliest first) and who did not. */
    private static JsonArray daily(JsonArray members, List<JsonObject> records, String date) {
        List<JsonObject> in = new ArrayList<>();
        JsonArray out = new JsonArray();
        for (JsonElement m : members) {
            JsonObject user = m.getAsJsonObject().getAsJsonObject("user");
            JsonObject row = new JsonObject();
            row.addProperty("userId", text(user, "userId"));
            row.addProperty("nickname", text(user, "nickname"));
            row.addProperty("avatarUrl", text(user, "avatarUrl"));
            for (JsonObject r : records) {
                if (text(user, "userId").equals(text(r, "userId")) && date.equals(text(r, "date"))
                        && number(r, "taskCount") > 0 && number(r, "doneCount") >= number(r, "taskCount")) {
                    row.addProperty("checkInTime", text(r, "checkInTime"));
                }
            }
            if (row.has("checkInTime")) in.add(row); else out.add(row);
        }
        in.sort(java.util.Comparator.comparing(r -> text(r, "checkInTime")));
        JsonArray checkIn = new JsonArray();
        in.forEach(checkIn::add);
        JsonObject status = new JsonObject();
        status.addProperty("checkInUserSize", String.valueOf(checkIn.size()));
        status.addProperty("uncheckInUserSize", String.valueOf(out.size()));
        status.add("checkInUsers", checkIn);
        status.add("uncheckInUsers", out);
        JsonArray days = new JsonArray();
        days.add(status);
        return days;
    }

    /** The caller's assignments of the type (all types when it is empty). */
    private static List<JsonObject> ownShares(Store store, String userId, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("shareAssignments")) {
            JsonObject share = e.getAsJsonObject();
            if (!share.has("user") || !userId.equals(text(share.getAsJsonObject("user"), "userId"))) continue;
            if (!type.isEmpty() && !type.equals(text(share, "dorredexType"))) continue;
            found.add(share);
        }
        return found;
    }

    private static JsonObject ownedShare(Store store, JsonObject body, String field) throws AppServer.ServerError {
        JsonObject share = store.find("shareAssignments", text(body, field));
        if (share == null) {
            throw new AppServer.ServerError(404, "作业不存在");
        }
        return share;
    }

    private static int check(Store store, String shareId, String userId) {
        int count = 0;
        for (JsonObject r : store.where("clockIns", "shareAssignmentId", shareId)) {
            if (userId != null && !userId.equals(text(r, "userId"))) continue;
            if (number(r, "doneCount") > 0 && !bool(r, "checked")) {
                r.addProperty("checked", true);
                count++;
            }
        }
        return count;
    }

    private static int review(Store store, String shareId, String content, String startDate, String endDate) {
        LocalDate from = startDate == null || startDate.isEmpty() ? LocalDate.MIN : LocalDate.parse(startDate.substring(0, 10));
        LocalDate to = endDate == null || endDate.isEmpty() ? LocalDate.MAX : LocalDate.parse(endDate.substring(0, 10));
        int count = 0;
        for (JsonObject r : store.where("clockIns", "shareAssignmentId", shareId)) {
            if (number(r, "doneCount") > 0 && !bool(r, "commented") && inRange(r, from, to)) {
                r.addProperty("commented", true);
                JsonObject reviewed = new JsonObject();
                reviewed.addProperty("clockInId", r.get("id").getAsString());
                reviewed.addProperty("content", content);
                store.add("reviews", reviewed);
                count++;
            }
        }
        return count;
    }

    /** Urges each member (or the one given) whose day is not done. */
    private static int urge(Store store, JsonObject share, String userId, String date) {
        JsonArray members = share.has("dorredexShareUsers") ? share.getAsJsonArray("dorredexShareUsers") : new JsonArray();
        int count = 0;
        for (JsonElement m : members) {
            String memberId = text(m.getAsJsonObject().getAsJsonObject("user"), "userId");
            if (userId != null && !userId.equals(memberId)) continue;
            boolean done = false;
            for (JsonObject r : store.where("clockIns", "shareAssignmentId", share.get("id").getAsString())) {
                if (memberId.equals(text(r, "userId")) && date.equals(text(r, "date"))
                        && number(r, "doneCount") >= number(r, "taskCount") && number(r, "taskCount") > 0) {
                    done = true;
                }
            }
            if (!done) {
                JsonObject urge = new JsonObject();
                urge.addProperty("shareAssignmentId", share.get("id").getAsString());
                urge.addProperty("userId", memberId);
                urge.addProperty("date", date);
                store.add("urges", urge);
                count++;
            }
        }
        return count;
    }

    private static boolean inRange(JsonObject record, LocalDate from, LocalDate to) {
        LocalDate day = LocalDate.parse(text(record, "date"));
        return !day.isBefore(from) && !day.isAfter(to);
    }

    private static LocalDate date(String given, String fallback) {
        String value = given.isEmpty() ? fallback : given;
        return LocalDate.parse(value.substring(0, 10));
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body == null ? null : body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static boolean bool(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }
}
