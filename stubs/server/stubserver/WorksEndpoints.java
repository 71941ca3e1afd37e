// Stand-in for the app's server: Works endpoints. A work (agc) lives in "agcs": {id, title,
// contentType, agcType, createdDate, version, pages[{items[{fileType, contentUrl, content}]}],
// agcVideo{videoUrl}, agcAudio{audioUrl, breakpoint}, userId}; social/getAgc (MomentEndpoints)
// reads it back. The gate before uploads answers code -2 with a message when the account's
// validity (endDate) is over. Practice answers go to "practiceAnswers": {taskId, contentId, userId}.
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class WorksEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        // Saves a work: new when it has no id (the caller's, created now), else replaces the
        // caller's own work of that id with version + 1. A work with nothing in it is refused.
        server.on("social/saveAgc", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject content = body.has("content") && body.get("content").isJsonObject()
                    ? body.getAsJsonObject("content").deepCopy() : null;
            if (content == null || isEmpty(content)) {
                throw new AppServer.ServerError(400, "作品内容不能为空");
            }
            String userId = account.get("id").getAsString();
            String id = text(content, "id");
            if (id.isEmpty()) {
                content.remove("id");
                content.addProperty("userId", userId);
                content.addProperty("createdDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                content.addProperty("version", 1);
                store.add("agcs", content);
            } else {
                JsonObject old = store.find("agcs", id);
                if (old == null) {
                    throw new AppServer.ServerError(404, "作品不存在");
                }
                if (!userId.equals(text(old, "userId"))) {
                    throw new AppServer.ServerError(403, "只能修改自己的作品");
                }
                content.addProperty("userId", userId);
                content.addProperty("createdDate", text(old, "createdDate"));
                content.addProperty("version", (old.has("version") ? old.get("version").getAsInt() : 0) + 1);
                store.list("agcs").remove(old);
                store.list("agcs").add(content);
            }
            JsonObject answer = new JsonObject();
            answer.add("content", content);
            return answer;
        });
        // The gate before an upload: the caller's account must still be valid.
        server.on("social/checkStatus", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String end = text(account, "endDate");
            if (!end.isEmpty() && end.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())) < 0) {
                throw new AppServer.ServerError(-2, "账号已到期，不能上传");
            }
            return new JsonObject();
        });
        // A saved work of the caller's as the answer to a practice task.
        server.on("social/submitPracticeAnswer", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject work = store.find("agcs", text(body, "contentId"));
            if (work == null || text(body, "taskId").isEmpty()) {
                throw new AppServer.ServerError(404, "作品不存在");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("taskId", text(body, "taskId"));
            answer.addProperty("contentId", text(work, "id"));
            answer.addProperty("userId", account.get("id").getAsString());
            store.add("practiceAnswers", answer);
            return new JsonObject();
        });
    }

    /** No page with an item, no video and no audio. */
    private static boolean isEmpty(JsonObject content) {
        if (content.has("pages") && content.get("pages").isJsonArray()) {
            for (JsonElement page : content.getAsJsonArray("pages")) {
                if (page.isJsonObject() && page.getAsJsonObject().has("items")
                        && page.getAsJsonObject().get("items").isJsonArray()
                        && page.getAsJsonObject().getAsJsonArray("items").size() > 0) {
                    return false;
                }
            }
        }
        boolean video = content.has("agcVideo") && content.get("agcVideo").isJsonObject()
                && !text(content.getAsJsonObject("agcVideo"), "videoUrl").isEmpty();
        boolean audio = content.has("agcAudio") && content.get("agcAudio").isJsonObject()
                && !text(content.getAsJsonObject("agcAudio"), "audioUrl").isEmpty();
        return !video && !audio;
    }
}
