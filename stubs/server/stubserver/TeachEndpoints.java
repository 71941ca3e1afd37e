// Stand-in for the app's server: Teach endpoints (course outlines, binding a
// book or course, the lectures of a teacher, the Chinese word grades of dictation, the chapters and
// lessons of a book).
package stubserver;

import static stubserver.Store.textOrNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class TeachEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        // A course's outline: its units and their lessons (limit 0: every unit).
        server.on("course/getCourseBookList", (body, token) -> {
            store.accountByToken(token);
            JsonObject course = store.find("courseBooks", textOrNull(body, "courseId"));
            if (course == null) {
                throw new AppServer.ServerError(404, "课程不存在");
            }
            JsonObject answer = course.deepCopy();
            answer.remove("id");
            List<JsonObject> units = new ArrayList<>();
            if (course.has("units")) {
                for (JsonElement u : course.getAsJsonArray("units")) {
                    units.add(u.getAsJsonObject());
                }
            }
            answer.add("units", page(units, num(body, "skip"), num(body, "limit")));
            return answer;
        });
        // Binds a book (or course) to the user: kept once per user, content and kind, the one bound
        // last at the end.
        server.on("social/bindBook", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String contentId = textOrNull(body, "contentId");
            if (contentId == null || contentId.isEmpty()) {
                throw new AppServer.ServerError(400, "没有要绑定的内容");
            }
            String userId = account.get("id").getAsString();
            for (JsonObject b : store.where("bindings", "userId", userId)) {
                if (contentId.equals(textOrNull(b, "contentId")) && String.valueOf(textOrNull(body, "type")).equals(textOrNull(b, "type"))) {
                    store.list("bindings").remove(b);
                }
            }
            JsonObject binding = new JsonObject();
            binding.addProperty("userId", userId);
            binding.addProperty("contentId", contentId);
            binding.addProperty("type", textOrNull(body, "type"));
            store.add("bindings", binding);
            return new JsonObject();
        });
        // The lectures the user gives (as teacher or assistant), or all of them for no user; by
        // id, live type and days when given.
        server.on("course/getLectures", (body, token) -> {
            store.accountByToken(token);
            String userId = textOrNull(body, "userId");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("lectures")) {
                JsonObject l = e.getAsJsonObject();
                String day = String.valueOf(textOrNull(l, "startDateTime"));
                if ((userId == null || userId.equals(personId(l, "teacher")) || userId.equals(personId(l, "assistant")))
                        && (textOrNull(body, "lectureId") == null || textOrNull(body, "lectureId").equals(textOrNull(l, "id")))
                        && (textOrNull(body, "lectureType") == null || textOrNull(body, "lectureType").equals(textOrNull(l, "liveLectureType")))
                        && (textOrNull(body, "startDate") == null || day.compareTo(textOrNull(body, "startDate")) >= 0)
                        && (textOrNull(body, "endDate") == null || day.substring(0, Math.min(10, day.length())).compareTo(textOrNull(body, "endDate")) <= 0)) {
                    found.add(l);
                }
            }
            JsonObject answer = new JsonObject();
            JsonArray lectures = new JsonArray();
            found.forEach(lectures::add);
            answer.add("lectures", lectures);
            return answer;
        });
        // The grades of the Chinese word books, each with its volumes.
        server.on("word/getChineseGrades", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            answer.add("chineseGrades", store.list("chineseGrades").deepCopy());
            return answer;
        });
    }

    private static String personId(JsonObject lecture, String role) {
        return lecture.has(role) && lecture.get(role).isJsonObject() ? textOrNull(lecture.getAsJsonObject(role), "userId") : null;
    }

    /** Items skip.. skip+limit-1; limit 0 for all from skip. */
    private static JsonArray page(List<JsonObject> items, int skip, int limit) {
        JsonArray out = new JsonArray();
        int end = limit <= 0 ? items.size() : Math.min(items.size(), skip + limit);
        for (int i = Math.max(skip, 0); i < end; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private static int num(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsInt() : 0;
    }
}
