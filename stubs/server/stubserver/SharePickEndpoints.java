// Stand-in for the app's server: a class's shares as the share picker lists and deletes them.
// "groupShares" as SelectEndpoints keeps them (groupId, mediaId, lessonId, title, bookType,
// contentType, userId, shareId); a share without its own title or kind takes its book's ("medias").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SharePickEndpoints {

    static void register(AppServer server) {
        Store store = server.store;

        // A class carries its creator as a user (creator.userId), as the share picker reads it.
        AppServer.Endpoint groups = server.endpoint("social/getGroups");
        if (groups != null) {
            server.on("social/getGroups", (body, token) -> {
                JsonObject answer = groups.handle(body, token);
                if (answer.has("groups") && answer.get("groups").isJsonArray()) {
                    JsonArray withCreator = new JsonArray();
                    for (JsonElement e : answer.getAsJsonArray("groups")) {
                        JsonObject g = e.getAsJsonObject().deepCopy();
                        JsonObject creator = store.find("accounts", text(g, "creatorId"));
                        if (creator != null) {
                            g.add("creator", store.publicUser(creator));
                        }
                        withCreator.add(g);
                    }
                    answer.add("groups", withCreator);
                }
                return answer;
            });
        }

        // A class's shares of a kind (a book type, or "all"), narrowed by a keyword in the title,
        // paged from pageIndex (an offset) by pageSize, as papers.
        server.on("share/listGroupShares", (body, token) -> {
            store.accountByToken(token);
            String groupId = text(body, "groupId");
            if (store.find("groups", groupId) == null) {
                throw new AppServer.ServerError(404, "班级不存在");
            }
            String type = text(body, "mediaType");
            String keyword = text(body, "keyword");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : store.where("groupShares", "groupId", groupId)) {
                List<JsonObject> medias = store.where("medias", "mediaId", text(s, "mediaId"));
                JsonObject media = medias.isEmpty() ? new JsonObject() : medias.get(0);
                String bookType = or(text(s, "bookType"), text(media, "bookType"));
                String title = or(text(s, "title"), text(media, "title"));
                if ((!type.isEmpty() && !"all".equals(type) && !type.equals(bookType)) || !title.contains(keyword)) {
                    continue;
                }
                JsonObject paper = new JsonObject();
                paper.addProperty("shareId", or(text(s, "shareId"), text(s, "id")));
                paper.addProperty("mediaId", text(s, "mediaId"));
                paper.addProperty("contentId", or(text(s, "lessonId"), text(s, "mediaId")));
                if (!text(s, "lessonId").isEmpty()) {
                    paper.addProperty("lessonId", text(s, "lessonId"));
                }
                paper.addProperty("contentType", or(text(s, "contentType"), text(media, "contentType")));
                paper.addProperty("title", title);
                paper.addProperty("bookType", bookType);
                if (!text(s, "folderType").isEmpty()) {
                    paper.addProperty("folderType", text(s, "folderType"));
                }
                JsonObject sharer = store.find("accounts", text(s, "userId"));
                if (sharer != null) {
                    paper.add("user", store.publicUser(sharer));
                }
                found.add(paper);
            }
            int from = Math.max(0, num(body, "pageIndex", 0));
            int size = num(body, "pageSize", found.size());
            JsonArray page = new JsonArray();
            for (int i = from; i < found.size() && (size < 0 || i < from + size); i++) {
                page.add(found.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("papers", page);
            return answer;
        });

        // A class's share is taken out by its sharer or the class's creator; other shares are
        // handled as before.
        AppServer.Endpoint otherShares = server.endpoint("share/deleteShare");
        server.on("share/deleteShare", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            String me = account.get("id").getAsString();
            for (JsonObject s : store.where("groupShares", "shareId", text(body, "shareId"))) {
                JsonObject g = store.find("groups", text(s, "groupId"));
                if (!me.equals(text(s, "userId")) && (g == null || !me.equals(text(g, "creatorId")))) {
                    throw new AppServer.ServerError(403, "只能删除自己分享的内容");
                }
                store.list("groupShares").remove(s);
                return new JsonObject();
            }
            if (otherShares == null) {
                throw new AppServer.ServerError(404, "分享不存在");
            }
            return otherShares.handle(body, token);
        });
    }

    private static String text(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static String or(String first, String second) {
        return first.isEmpty() ? second : first;
    }

    private static int num(JsonObject o, String field, int fallback) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : fallback;
    }
}
