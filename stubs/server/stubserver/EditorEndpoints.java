// Stands in for the app server's homework-editor calls (plan/serial editors, quick-add rule).
// Books' chapters are kept in "chapters" (id, bookId, order), their lessons in "lessons" (id, chapterId, order, pageCount, has*).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class EditorEndpoints {
    static void register(AppServer server) {
        Store store = server.store;

        // A book's lessons chapter by chapter, in order, with each lesson's pages and kinds of material.
        server.on("media/getChapterLessonRelationship", (body, token) -> {
            store.accountByToken(token);
            String bookId = WorkcellEndpoints.str(body, "contentId");
            List<JsonObject> chapters = store.where("chapters", "bookId", bookId);
            if (chapters.isEmpty()) {
                throw new AppServer.ServerError(404, "教材不存在");
            }
            chapters.sort(Comparator.comparingInt(EditorEndpoints::order));
            JsonArray relations = new JsonArray();
            for (JsonObject chapter : chapters) {
                List<JsonObject> lessons = store.where("lessons", "chapterId", chapter.get("id").getAsString());
                lessons.sort(Comparator.comparingInt(EditorEndpoints::order));
                JsonArray rows = new JsonArray();
                for (JsonObject lesson : lessons) {
                    JsonObject row = new JsonObject();
                    row.addProperty("lessonId", lesson.get("id").getAsString());
                    row.addProperty("pageCount", lesson.has("pageCount") ? lesson.get("pageCount").getAsInt() : 0);
                    for (String kind : new String[]{"hasDubbing", "hasVideo", "hasPhoto", "hasAudio", "hasExam", "hasOffice", "hasLink"}) {
                        row.addProperty(kind, lesson.has(kind) && lesson.get(kind).getAsBoolean());
                    }
                    rows.add(row);
                }
                JsonObject relation = new JsonObject();
                relation.addProperty("chapterId", chapter.get("id").getAsString());
                relation.add("lesson", rows);
                relations.add(relation);
            }
            JsonObject answer = new JsonObject();
            answer.add("chapterLessonRelationship", relations);
            return answer;
        });
    }

    private static int order(JsonObject o) {
        return o.has("order") ? o.get("order").getAsInt() : 0;
    }
}
