// Stand-in for the app's server: the endpoints of the lesson download and the chat session.
// Store: "lessons" (id, lessonVersion, title, audioUrl, coverUrl, photoUrls, videoUrl, videoUrls,
// ugcTimeline, lectureContent, musicScore, pointReads, isLock...), "shows" (a show's details: id,
// lessonId, date, items), "stories" (a recording: id, lessonId, recordUrl, configs, date). The files
// they name are served by CampusEndpoints ("files/{id}" from "uploads").
// The chat server: "chatAccounts" (id = chat user name, password, nickname, contacts: [names],
// groups: [{groupId, groupName}]) and "chatMessages" (to, conversation, type txt|image|voice|video,
// text); a first login of a name registers it with its password.
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class LessonEndpoints {
    static void register(AppServer server) {
        Store store = server.store;

        // The lesson's current version; a request for another version than the server's gets the
        // current one too (the app logs the mismatch).
        server.on("media/getEduLesson", (body, token) -> {
            store.accountByToken(token);
            JsonObject lesson = find(store, "lessons", text(body, "lessonId"), "课文不存在");
            JsonObject copy = lesson.deepCopy();
            copy.addProperty("lessonId", lesson.get("id").getAsString());
            JsonArray lessons = new JsonArray();
            lessons.add(copy);
            JsonObject answer = new JsonObject();
            answer.add("lessons", lessons);
            return answer;
        });

        // The lecture package of a live lesson.
        server.on("course/getLiveLecture", (body, token) -> {
            store.accountByToken(token);
            JsonObject lesson = find(store, "lessons", text(body, "lessonId"), "课节不存在");
            JsonObject papers = new JsonObject();
            if (lesson.has("lectureContent")) {
                papers.add("lectureLiveContent", lesson.get("lectureContent").deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.add("papers", papers);
            return answer;
        });

        // A show's details; a show that is gone answers success without details.
        server.on("media/getShowDetail", (body, token) -> {
            store.accountByToken(token);
            JsonObject show = store.find("shows", text(body, "showId"));
            JsonObject answer = new JsonObject();
            if (show != null) {
                answer.add("showDetails", show.deepCopy());
            }
            return answer;
        });

        server.on("media/getStory", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            answer.add("story", find(store, "stories", text(body, "storyId"), "录音不存在").deepCopy());
            return answer;
        });

        // The chat server: login (registers a new name), the user's contacts, groups and messages.
        server.on("chat/login", (body, token) -> {
            String name = text(body, "username");
            String password = text(body, "password");
            JsonObject account = store.find("chatAccounts", name);
            if (account == null) {
                account = new JsonObject();
                account.addProperty("id", name);
                account.addProperty("password", password);
                store.add("chatAccounts", account);
            } else if (!password.equals(text(account, "password"))) {
                throw new AppServer.ServerError(202, "Username or password is wrong");
            }
            account.addProperty("online", true);
            JsonObject answer = new JsonObject();
            answer.add("contacts", array(account, "contacts"));
            answer.add("groups", array(account, "groups"));
            JsonArray messages = new JsonArray();
            for (JsonObject message : store.where("chatMessages", "to", name)) {
                messages.add(message.deepCopy());
            }
            answer.add("messages", messages);
            return answer;
        });

        server.on("chat/logout", (body, token) -> {
            JsonObject account = find(store, "chatAccounts", text(body, "username"), "User is not logged in");
            account.addProperty("online", false);
            return new JsonObject();
        });

        server.on("chat/updateUserInfo", (body, token) -> {
            JsonObject account = find(store, "chatAccounts", text(body, "username"), "User is not logged in");
            account.addProperty(text(body, "attribute"), text(body, "value"));
            return new JsonObject();
        });
    }

    private static JsonObject find(Store store, String collection, String id, String missing) throws AppServer.ServerError {
        JsonObject found = store.find(collection, id);
        if (found == null) {
            throw new AppServer.ServerError(404, missing);
        }
        return found;
    }

    private static JsonArray array(JsonObject item, String name) {
        return item.has(name) && item.get(name).isJsonArray() ? item.getAsJsonArray(name).deepCopy() : new JsonArray();
    }
}
