// Stand-in for the app's server: Select endpoints. Books are kept in "medias" (mediaId, bookType),
// their chapters in "chapters" (chapterId, mediaId, in order) and lessons in "lessons" (lessonId,
// mediaId, chapterId, in book order, each with its "pages"). Shares sent to a class or a friend go
// to "shares".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SelectEndpoints {
    static void register(AppServer server) {
        Store store = server.store;

        // The books of a kind, with a label when given: all, the account's favourites
        // ("favoredBy") or its own (ugc, "ownerId"); paged from pageIndex (an offset) by pageSize.
        server.on("media/getMedias", (body, token) -> {
            String userId = store.accountByToken(token).get("id").getAsString();
            String queryType = str(body, "queryType");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("medias")) {
                JsonObject m = e.getAsJsonObject();
                if (matches(m, body, "bookType") && matches(m, body, "label")
                        && (!"favorites".equals(queryType) || (m.has("favoredBy") && m.get("favoredBy").toString().contains("\"" + userId + "\"")))
                        && (!"ugc".equals(queryType) || userId.equals(str(m, "ownerId")))) {
                    // An exam book comes with its teaching materials ("teachingMaterials": id, name, mediaId).
                    JsonObject book = m.deepCopy();
                    JsonArray materials = new JsonArray();
                    store.where("teachingMaterials", "mediaId", str(m, "mediaId")).forEach(materials::add);
                    if (materials.size() > 0) {
                        book.add("teachingMaterials", materials);
                    }
                    found.add(book);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("medias", slice(found, intOf(body, "pageIndex", 0), intOf(body, "pageSize", found.size())));
            return answer;
        });

        // One book.
        server.on("media/getMedia", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            answer.add("media", media(store, str(body, "mediaId")).deepCopy());
            return answer;
        });

        // A book's chapters, each with its number of lessons, paged by skip/limit.
        server.on("media/getChapters", (body, token) -> {
            store.accountByToken(token);
            media(store, str(body, "mediaId"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : store.where("chapters", "mediaId", str(body, "mediaId"))) {
                JsonObject row = c.deepCopy();
                row.addProperty("lessonCount", store.where("lessons", "chapterId", str(c, "chapterId")).size());
                found.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("chapters", slice(found, intOf(body, "skip", 0), intOf(body, "limit", found.size())));
            return answer;
        });

        // A chapter's lessons, narrowed by a keyword in the title.
        server.on("media/getChapterLessons", (body, token) -> {
            store.accountByToken(token);
            return lessons(store.where("lessons", "chapterId", str(body, "chapterId")), body);
        });

        // A book's lessons (all chapters), narrowed by a keyword and, when given, a chapter.
        server.on("media/searchLessons", (body, token) -> {
            store.accountByToken(token);
            media(store, str(body, "mediaId"));
            List<JsonObject> found = new ArrayList<>();
            String chapterId = str(body, "chapterId");
            for (JsonObject l : store.where("lessons", "mediaId", str(body, "mediaId"))) {
                if (chapterId == null || chapterId.equals(str(l, "chapterId"))) {
                    found.add(l);
                }
            }
            return lessons(found, body);
        });
        server.on("media/getSimpleLessons", (body, token) -> {
            store.accountByToken(token);
            media(store, str(body, "mediaId"));
            return lessons(store.where("lessons", "mediaId", str(body, "mediaId")), body);
        });

        // A lesson's pages, paged by page (from 0) and pageSize.
        server.on("media/getPages", (body, token) -> {
            store.accountByToken(token);
            JsonObject lesson = find(store, "lessons", "lessonId", str(body, "lessonId"));
            if (lesson == null) {
                throw new AppServer.ServerError(404, "课文不存在");
            }
            List<JsonObject> pages = new ArrayList<>();
            if (lesson.has("pages")) {
                for (JsonElement p : lesson.getAsJsonArray("pages")) {
                    pages.add(p.getAsJsonObject());
                }
            }
            int size = Math.max(intOf(body, "pageSize", pages.size()), 0);
            JsonObject answer = new JsonObject();
            answer.add("lessonAssets", slice(pages, intOf(body, "page", 0) * size, size));
            answer.addProperty("wholeResourceUrl", str(lesson, "wholeResourceUrl"));
            return answer;
        });
        // A book (or a share of it, or a paper by its contentId) sent to a class: kept in the class's shares.
        server.on("share/shareMediaToGroup", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject paper = find(store, "papers", "contentId", str(body, "mediaId"));
            JsonObject m = paper == null ? media(store, str(body, "mediaId")) : paper;
            JsonObject share = groupShare(store, account, str(body, "groupId"), m);
            if (paper != null) {
                share.addProperty("mediaId", str(paper, "contentId"));
            }
            if (body.has("contentType")) {
                share.addProperty("contentType", str(body, "contentType"));
            }
            return new JsonObject();
        });

        // One lesson of a book sent to a class.
        server.on("share/shareLessonToGroup", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject lesson = find(store, "lessons", "lessonId", str(body, "lessonId"));
            if (lesson == null) {
                throw new AppServer.ServerError(404, "课文不存在");
            }
            JsonObject share = groupShare(store, account, str(body, "groupId"), media(store, str(lesson, "mediaId")));
            share.addProperty("lessonId", str(lesson, "lessonId"));
            share.addProperty("title", str(lesson, "title"));
            share.addProperty("contentType", "EduLesson");
            return new JsonObject();
        });

        // Coursewares ("papers"): the account's own (ownerId) or the school's (school), of a
        // category, narrowed by a keyword in the title, paged by skip/limit.
        server.on("social/listMyPapers", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            return papers(store.where("papers", "ownerId", account.get("id").getAsString()), body);
        });
        server.on("social/listSchoolPapers", (body, token) -> {
            store.accountByToken(token);
            return papers(store.where("papers", "school", "true"), body);
        });

        // A share by option: to a class (destId, kept in its "groupShares"), to a friend or to the
        // school's courseware store (kept in "sharedItems").
        server.on("share/addShare", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject option = body.has("option") && body.get("option").isJsonObject() ? body.getAsJsonObject("option") : new JsonObject();
            JsonObject share = option.deepCopy();
            share.addProperty("userId", account.get("id").getAsString());
            if ("group".equals(str(option, "shareType"))) {
                if (store.find("groups", str(option, "destId")) == null) {
                    throw new AppServer.ServerError(404, "班级不存在");
                }
                share.addProperty("groupId", str(option, "destId"));
                store.add("groupShares", share);
            } else {
                store.add("sharedItems", share);
            }
            share.addProperty("shareId", share.get("id").getAsString());
            return new JsonObject();
        });

        // Papers of a kind of book, with a label when given, of one owner, paged from pageIndex
        // (an offset) by pageSize.
        server.on("media/getPapers", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("papers")) {
                JsonObject p = e.getAsJsonObject();
                if (matches(p, body, "bookType") && matches(p, body, "label") && (str(body, "ownerId") == null || str(body, "ownerId").equals(str(p, "ownerId")))) {
                    found.add(p);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("papers", slice(found, intOf(body, "pageIndex", 0), intOf(body, "pageSize", found.size())));
            return answer;
        });

        // The categories of a type, paged by skip/limit.
        server.on("social/getCategories", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> found = store.where("categories", "type", str(body, "type"));
            JsonObject answer = new JsonObject();
            answer.add("categories", slice(found, intOf(body, "skip", 0), intOf(body, "limit", found.size())));
            return answer;
        });

        // The shares put into a category (kept in "sharedItems" with the category as destId), paged by
        // skip/limit.
        server.on("social/getCategoryShares", (body, token) -> {
            store.accountByToken(token);
            JsonObject answer = new JsonObject();
            answer.add("shares", slice(store.where("sharedItems", "destId", str(body, "categoryId")), intOf(body, "skip", 0), intOf(body, "limit", 200)));
            return answer;
        });

        // The exercises (exam papers) of a book's teaching material (title: the material's id),
        // narrowed by a keyword (url) in the title, paged by pageIndex (from 1) and pageSize.
        server.on("share/loadExercises", (body, token) -> {
            store.accountByToken(token);
            String keyword = str(body, "url");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject x : store.where("exercises", "mediaId", str(body, "mediaId"))) {
                if (String.valueOf(str(body, "title")).equals(str(x, "materialId"))
                        && (keyword == null || String.valueOf(str(x, "title")).contains(keyword))) {
                    found.add(x);
                }
            }
            int size = intOf(body, "pageSize", 20);
            JsonObject data = new JsonObject();
            data.add("list", slice(found, (intOf(body, "pageIndex", 1) - 1) * size, size));
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return answer;
        });

        // Shows of a content type, paged from pageIndex (an offset) by pageSize.
        server.on("media/getShows", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("shows")) {
                if (matches(e.getAsJsonObject(), body, "contentType")) {
                    found.add(e.getAsJsonObject());
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("shows", slice(found, intOf(body, "pageIndex", 0), intOf(body, "pageSize", found.size())));
            return answer;
        });

        // Points ("points": teacherId, user, points): one teacher's, and the sums per user, most
        // first; both paged from pageIndex (an offset) by pageSize.
        server.on("social/getTeacherPoints", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> found = store.where("points", "teacherId", str(body, "teacherId"));
            JsonObject detail = new JsonObject();
            detail.add("userPoints", slice(found, intOf(body, "pageIndex", 0), intOf(body, "pageSize", found.size())));
            JsonObject answer = new JsonObject();
            answer.add("pointDetail", detail);
            return answer;
        });
        server.on("social/getSummaries", (body, token) -> {
            store.accountByToken(token);
            java.util.Map<String, JsonObject> sums = new java.util.LinkedHashMap<>();
            for (JsonElement e : store.list("points")) {
                JsonObject p = e.getAsJsonObject();
                String userId = str(p.getAsJsonObject("user"), "userId");
                JsonObject sum = sums.computeIfAbsent(userId, k -> {
                    JsonObject o = new JsonObject();
                    o.add("user", p.get("user").deepCopy());
                    o.addProperty("points", 0);
                    return o;
                });
                sum.addProperty("points", sum.get("points").getAsInt() + p.get("points").getAsInt());
            }
            List<JsonObject> found = new ArrayList<>(sums.values());
            found.sort((a, b) -> b.get("points").getAsInt() - a.get("points").getAsInt());
            JsonObject answer = new JsonObject();
            answer.add("summaries", slice(found, intOf(body, "pageIndex", 0), intOf(body, "pageSize", found.size())));
            return answer;
        });
    }

    /** A new share of the book in the class's "groupShares", by the account. */
    private static JsonObject groupShare(Store store, JsonObject account, String groupId, JsonObject media) throws AppServer.ServerError {
        if (groupId == null || store.find("groups", groupId) == null) {
            throw new AppServer.ServerError(404, "班级不存在");
        }
        JsonObject share = new JsonObject();
        share.addProperty("groupId", groupId);
        share.addProperty("mediaId", str(media, "mediaId"));
        share.addProperty("title", str(media, "title"));
        share.addProperty("bookType", str(media, "bookType"));
        share.addProperty("contentType", str(media, "contentType"));
        share.addProperty("userId", account.get("id").getAsString());
        store.add("groupShares", share);
        share.addProperty("shareId", share.get("id").getAsString());
        return share;
    }

    private static JsonObject media(Store store, String mediaId) throws AppServer.ServerError {
        JsonObject m = find(store, "medias", "mediaId", mediaId);
        if (m == null) {
            throw new AppServer.ServerError(404, "教材不存在");
        }
        return m;
    }

    /** The lessons (without their pages) whose title holds the keyword, paged by skip/limit. */
    private static JsonObject lessons(List<JsonObject> lessons, JsonObject body) {
        String keyword = str(body, "keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : lessons) {
            if (keyword == null || String.valueOf(str(l, "title")).contains(keyword)) {
                JsonObject row = l.deepCopy();
                row.remove("pages");
                found.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("simpleLessons", slice(found, intOf(body, "skip", 0), intOf(body, "limit", found.size())));
        return answer;
    }

    private static JsonObject papers(List<JsonObject> papers, JsonObject body) {
        String category = str(body, "category");
        String keyword = str(body, "keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : papers) {
            if ((category == null || category.equals(str(p, "category")))
                    && (keyword == null || String.valueOf(str(p, "title")).contains(keyword))) {
                found.add(p);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("papers", slice(found, intOf(body, "skip", 0), intOf(body, "limit", found.size())));
        return answer;
    }

    /** The item has the field's value the call asks for, or the call asks for none. */
    private static boolean matches(JsonObject item, JsonObject body, String field) {
        return str(body, field) == null || str(body, field).equals(str(item, field));
    }

    static JsonObject find(Store store, String collection, String idField, String id) {
        for (JsonObject o : store.where(collection, idField, id)) {
            return o;
        }
        return null;
    }

    /** Items [from, from + count); a count of 0 or less takes all the rest. */
    static JsonArray slice(List<JsonObject> items, int from, int count) {
        if (count <= 0) {
            count = items.size();
        }
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < items.size() && i < from + count; i++) {
            out.add(items.get(i).deepCopy());
        }
        return out;
    }

    static int intOf(JsonObject o, String field, int fallback) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
