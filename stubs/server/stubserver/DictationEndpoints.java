// Stand-in for the app's server: the dictation's words (语文听写). The book a user bound last for a
// kind is the last of "bindings" (userId, contentId, type; TeachEndpoints' social/bindBook). A
// Chinese words book is a volume's bookId in "chineseGrades"; its words are "chineseWords" (bookId,
// lesson: the lesson's title, word, audioUrl), in the book's order.
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class DictationEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        server.on("social/getBindBook", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject answer = new JsonObject();
            for (JsonObject b : store.where("bindings", "userId", text(account, "id"))) {
                if (text(b, "type").equals(text(body, "type"))) {
                    answer.addProperty("contentId", text(b, "contentId"));
                }
            }
            return answer;
        });
        server.on("word/getChineseWords", (body, token) -> {
            store.accountByToken(token);
            if (!isBook(store, text(body, "bookId"))) {
                throw new AppServer.ServerError(404, "词语书不存在");
            }
            JsonObject lessons = new JsonObject();
            for (JsonObject w : store.where("chineseWords", "bookId", text(body, "bookId"))) {
                if (!lessons.has(text(w, "lesson"))) {
                    lessons.add(text(w, "lesson"), new JsonArray());
                }
                JsonObject word = new JsonObject();
                word.addProperty("word", text(w, "word"));
                word.addProperty("audioUrl", text(w, "audioUrl"));
                lessons.getAsJsonArray(text(w, "lesson")).add(word);
            }
            JsonObject answer = new JsonObject();
            answer.add("words", lessons);
            return answer;
        });
    }

    private static boolean isBook(Store store, String bookId) {
        for (JsonElement grade : store.list("chineseGrades")) {
            for (JsonElement volume : grade.getAsJsonObject().getAsJsonArray("volumes")) {
                if (text(volume.getAsJsonObject(), "bookId").equals(bookId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
