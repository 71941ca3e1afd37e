// Stand-in for the app's server: Player endpoints, the user's listening playlists (service "media")
// and the recent-learning records (social/getUserRecords).
// Store: "lessons" (id, title, mediaTitle, cover, audioUrl) are what a music is made from;
// "musicPlaylists" (musicPlaylistId, userId, hasAll: the list holding all the user's music);
// "musics" (musicId, musicPlaylistId, userId, contentId, contentType, musicName, sourceTitle,
// snapshotUrl, musicUrls, broadcastPace); "playRecords" (userId, musicPlaylistId, musicId, title
// (the position played to), playModeType, time); "userRecords" (userId, lessonId, lessonTitle,
// mediaTitle, lessonCover, audioUrl, hasAudio, modifyDate).
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class PlayerEndpoints {
    static void register(AppServer server) {
        Store store = server.store;
        server.on("media/getMusicPlaylists", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            allList(store, id(account));
            JsonArray lists = new JsonArray();
            for (JsonObject list : store.where("musicPlaylists", "userId", id(account))) {
                lists.add(list);
            }
            JsonObject answer = new JsonObject();
            answer.add("musicPlaylists", lists);
            return answer;
        });
        server.on("media/getMusics", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject list = playlist(store, id(account), body.get("musicPlaylistId").getAsInt());
            JsonArray musics = new JsonArray();
            for (JsonObject music : store.where("musics", "musicPlaylistId", text(list, "musicPlaylistId"))) {
                musics.add(music);
            }
            JsonObject answer = new JsonObject();
            answer.add("musics", musics);
            return answer;
        });
        // Adds lessons to the given playlists; a lesson already in a list comes back as a repetition.
        server.on("media/addMusic", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            List<JsonObject> lists = new ArrayList<>();
            for (JsonElement listId : argu.getAsJsonArray("musicPlaylistIds")) {
                lists.add(playlist(store, id(account), listId.getAsInt()));
            }
            JsonArray repeated = new JsonArray();
            for (JsonObject list : lists) {
                for (JsonElement e : argu.getAsJsonArray("musics")) {
                    JsonObject music = add(store, account, list, e.getAsJsonObject());
                    if (music != null) {
                        repeated.add(music);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("repetitionMusics", repeated);
            return answer;
        });
        // The first-run import of the device's old list into the user's all-music list.
        server.on("media/importMusic", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject list = allList(store, id(account));
            JsonArray repeated = new JsonArray();
            for (JsonElement e : body.getAsJsonObject("argu").getAsJsonArray("musics")) {
                JsonObject music = add(store, account, list, e.getAsJsonObject());
                if (music != null) {
                    repeated.add(music);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("repetitionMusics", repeated);
            return answer;
        });
        server.on("media/deleteMusic", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonArray ids = body.getAsJsonObject("argu").getAsJsonArray("deleteMusicIds");
            if (ids == null || ids.size() == 0) {
                throw new AppServer.ServerError(400, "没有要删除的歌曲");
            }
            for (JsonElement musicId : ids) {
                JsonObject music = null;
                for (JsonObject m : store.where("musics", "musicId", musicId.getAsString())) {
                    if (text(m, "userId").equals(id(account))) {
                        music = m;
                    }
                }
                if (music == null) {
                    throw new AppServer.ServerError(404, "歌曲不存在");
                }
                store.list("musics").remove(music);
            }
            return new JsonObject();
        });
        // A play record: where the user is in which music; the music resumes from there.
        server.on("media/addPlayRecord", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            JsonObject record = new JsonObject();
            record.addProperty("userId", id(account));
            record.addProperty("musicPlaylistId", argu.get("musicPlaylistId").getAsInt());
            record.addProperty("musicId", text(argu, "musicId"));
            record.addProperty("title", text(argu, "title"));
            record.addProperty("playModeType", text(argu, "playModeType"));
            record.addProperty("time", System.currentTimeMillis());
            store.add("playRecords", record);
            for (JsonObject music : store.where("musics", "musicId", text(argu, "musicId"))) {
                music.addProperty("broadcastPace", text(argu, "title"));
                music.addProperty("playModeType", text(argu, "playModeType"));
            }
            return new JsonObject();
        });
        // The playlist and music last played, or the all-music list and no music.
        server.on("media/getPlayHistory", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            List<JsonObject> records = store.where("playRecords", "userId", id(account));
            JsonObject answer = new JsonObject();
            JsonObject list = allList(store, id(account));
            if (!records.isEmpty()) {
                JsonObject last = records.get(records.size() - 1);
                for (JsonObject music : store.where("musics", "musicId", text(last, "musicId"))) {
                    answer.add("music", music);
                    list = playlist(store, id(account), last.get("musicPlaylistId").getAsInt());
                }
            }
            answer.add("musicPlaylist", list);
            return answer;
        });
        // The user's recent learning, newest first, a page at a time.
        server.on("social/getUserRecords", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> found = new ArrayList<>(store.where("userRecords", "userId", text(body, "userId")));
            found.sort(Comparator.comparing((JsonObject r) -> text(r, "modifyDate")).reversed());
            int skip = body.has("offset") ? body.get("offset").getAsInt() : 0;
            int limit = body.has("limit") ? body.get("limit").getAsInt() : found.size();
            JsonArray page = new JsonArray();
            for (int i = skip; i < found.size() && i < skip + limit; i++) {
                page.add(found.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("records", page);
            return answer;
        });
    }

    /** Adds the lesson the item names to the list; returns the list's music if it is there already. */
    private static JsonObject add(Store store, JsonObject account, JsonObject list, JsonObject item) throws AppServer.ServerError {
        String contentId = text(item, "contentId");
        for (JsonObject music : store.where("musics", "musicPlaylistId", text(list, "musicPlaylistId"))) {
            if (text(music, "contentId").equals(contentId)) {
                return music;
            }
        }
        JsonObject lesson = store.find("lessons", contentId);
        if (lesson == null) {
            throw new AppServer.ServerError(404, "课程不存在");
        }
        JsonObject music = new JsonObject();
        music.addProperty("musicId", String.valueOf(nextId(store, "musics", "musicId")));
        music.addProperty("musicPlaylistId", list.get("musicPlaylistId").getAsInt());
        music.addProperty("userId", id(account));
        music.addProperty("contentId", contentId);
        music.addProperty("lessonId", contentId);
        music.addProperty("contentType", item.has("contentType") ? text(item, "contentType") : "EduLesson");
        music.addProperty("musicName", text(lesson, "title"));
        music.addProperty("lessonTitle", text(lesson, "title"));
        music.addProperty("sourceTitle", item.has("sourceTitle") ? text(item, "sourceTitle") : text(lesson, "mediaTitle"));
        music.addProperty("bookTitle", text(lesson, "mediaTitle"));
        music.addProperty("snapshotUrl", text(lesson, "cover"));
        JsonArray urls = new JsonArray();
        urls.add(text(lesson, "audioUrl"));
        music.add("musicUrls", urls);
        if (item.has("broadcastPace")) {
            music.addProperty("broadcastPace", text(item, "broadcastPace"));
        }
        store.add("musics", music);
        return null;
    }

    /** The user's list holding all their music, made on first use. */
    private static JsonObject allList(Store store, String userId) {
        for (JsonObject list : store.where("musicPlaylists", "userId", userId)) {
            if (list.get("hasAll").getAsBoolean()) {
                return list;
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("musicPlaylistId", nextId(store, "musicPlaylists", "musicPlaylistId"));
        list.addProperty("userId", userId);
        list.addProperty("hasAll", true);
        return store.add("musicPlaylists", list);
    }

    private static JsonObject playlist(Store store, String userId, int musicPlaylistId) throws AppServer.ServerError {
        for (JsonObject list : store.where("musicPlaylists", "musicPlaylistId", String.valueOf(musicPlaylistId))) {
            if (text(list, "userId").equals(userId)) {
                return list;
            }
        }
        throw new AppServer.ServerError(404, "歌单不存在");
    }

    private static int nextId(Store store, String collection, String field) {
        int max = 0;
        for (JsonElement e : store.list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field)) {
                max = Math.max(max, o.get(field).getAsInt());
            }
        }
        return max + 1;
    }

    private static String id(JsonObject account) {
        return account.get("id").getAsString();
    }
}
