// Stand-in for the app's server: a lecture's books (课堂教材), the contents picked for it, kept in
// "lectureBooks" (lectureId and the content's fields), on the lectures CourseEndpoints keeps.
package stubserver;

import static stubserver.CourseEndpoints.item;
import static stubserver.CourseEndpoints.num;
import static stubserver.Store.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

class LectureBookEndpoints {

    static void register(AppServer server) {
        Store store = server.store;
        // The contents picked join the lecture's books; one it has already is not added again.
        server.on("course/addLectureBooks", (body, token) -> {
            store.accountByToken(token);
            String lectureId = text(item(store, "lectures", text(body, "lectureId"), "课节不存在"), "id");
            List<JsonObject> books = store.where("lectureBooks", "lectureId", lectureId);
            for (JsonElement e : body.getAsJsonArray("papers")) {
                JsonObject book = e.getAsJsonObject().deepCopy();
                boolean known = false;
                for (JsonObject b : books) {
                    known |= text(b, "contentId").equals(text(book, "contentId")) && text(b, "contentType").equals(text(book, "contentType"));
                }
                if (!known) {
                    book.addProperty("lectureId", lectureId);
                    books.add(store.add("lectureBooks", book));
                }
            }
            return new JsonObject();
        });
        // The lecture's books, in the order they were added, a page of them.
        server.on("course/getLectureBooks", (body, token) -> {
            store.accountByToken(token);
            item(store, "lectures", text(body, "lectureId"), "课节不存在");
            JsonObject answer = new JsonObject();
            answer.add("papers", Store.page(store.where("lectureBooks", "lectureId", text(body, "lectureId")), num(body, "skip"), num(body, "limit")));
            return answer;
        });
    }
}
