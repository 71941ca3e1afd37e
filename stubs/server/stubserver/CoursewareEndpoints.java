// Stand-in for the app's server: Courseware endpoints (the music-score grids and folders), and the
// word service ("word") of word learning and the user's word lists.
// Scores: "papers" as SelectEndpoints lists them (contentId, contentType, shareId, title, school,
// ownerId, category, sortWeight, folderType, user). A folder's items: "coursewares" (folderId: the
// folder's contentId, contentId, contentType, shareId, title, ownerId, sortWeight, user). A class's
// scores: "classPapers" (groupId, contentId, contentType, shareId, title, sortWeight, user).
// Words: "studyPlans" (studyPlanId, userId, wordBook {id, title, wordsCount}), "bookWords" (bookId,
// word), "lexicon" (word, dictionaryType), "userWords" (userId, word, list: one of eWordListType's
// names or "understood", studyPlanId), "studyProgress" (userId, studyPlanId, word).
package stubserver;

import static stubserver.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CoursewareEndpoints {
    /** The word list that queryMyWords' mode 0 to 4 reads. */
    private static final String[] MODE_LISTS = {"lexiconCollect", "lexiconWrong", "newlyLearned", "reviewing", "lexiconGrasp"};

    static void register(AppServer server) {
        registerWords(server);
        registerScores(server);
    }

    static void registerScores(AppServer server) {
        Store store = server.store;
        // A school score's place in its category.
        server.on("social/updateSerial", (body, token) -> {
            store.accountByToken(token);
            for (JsonObject p : store.where("papers", "contentId", text(body, "contentId"))) {
                if ("true".equals(text(p, "school")) && text(p, "category").equals(text(body, "category"))) {
                    p.addProperty("sortWeight", serial(body, "serialNumber"));
                    return new JsonObject();
                }
            }
            throw new AppServer.ServerError(404, "曲谱不存在");
        });
        server.on("social/updateSerialByShare", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            for (JsonObject p : store.where("papers", "shareId", text(body, "shareId"))) {
                if (text(p, "ownerId").equals(text(account, "id"))) {
                    p.addProperty("sortWeight", serial(body, "serialNumber"));
                    return new JsonObject();
                }
            }
            throw new AppServer.ServerError(404, "曲谱不存在");
        });
        // A class's scores, by place, narrowed by a keyword in the title, paged by skip/limit.
        server.on("social/listClassPapers", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : store.where("classPapers", "groupId", text(body, "groupId"))) {
                if (text(body, "keyword").isEmpty() || text(p, "title").contains(text(body, "keyword"))) {
                    found.add(p);
                }
            }
            found.sort(java.util.Comparator.comparingInt(p -> text(p, "sortWeight").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(text(p, "sortWeight"))));
            JsonObject answer = new JsonObject();
            answer.add("papers", SelectEndpoints.slice(found, body.has("skip") ? body.get("skip").getAsInt() : 0, body.has("limit") ? body.get("limit").getAsInt() : 0));
            return answer;
        });
        // The class grid's delete mode: the score of this share is taken out of its class.
        server.on("social/listFolderItems", (body, token) -> {
            store.accountByToken(token);
            for (JsonObject p : store.where("classPapers", "shareId", text(body, "shareId"))) {
                store.list("classPapers").remove(p);
                return new JsonObject();
            }
            throw new AppServer.ServerError(404, "曲谱不存在");
        });
        // A class's folder in delete mode: the item of this content is taken out of its folder, a
        // folder among a class's scores.
        server.on("social/fetchCoursewareInfo", (body, token) -> {
            store.accountByToken(token);
            for (JsonObject c : store.where("coursewares", "contentId", text(body, "contentId"))) {
                if (!store.where("classPapers", "contentId", text(c, "folderId")).isEmpty()) {
                    store.list("coursewares").remove(c);
                    return new JsonObject();
                }
            }
            throw new AppServer.ServerError(404, "课件不存在");
        });
        // A class's score's place in the class.
        server.on("social/updateSerialNumber", (body, token) -> {
            store.accountByToken(token);
            for (JsonObject p : store.where("classPapers", "shareId", text(body, "shareId"))) {
                if (text(p, "groupId").equals(text(body, "groupId"))) {
                    p.addProperty("sortWeight", serial(body, "serialNumber"));
                    return new JsonObject();
                }
            }
            throw new AppServer.ServerError(404, "曲谱不存在");
        });
        // A folder's items, by place, narrowed by name; the user's own only for "my".
        server.on("media/fetchCoursewarePage", (body, token) -> folderPage(store, store.accountByToken(token), body, false));
        // Contents bound to a folder (contentId): each becomes one of the folder's items, the user's own.
        server.on("media/addCoursewares", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            for (JsonElement e : body.getAsJsonArray("coursewares")) {
                JsonObject item = e.getAsJsonObject();
                item.addProperty("folderId", text(body, "contentId"));
                item.addProperty("ownerId", text(account, "id"));
                store.add("coursewares", item);
            }
            return new JsonObject();
        });
        server.on("media/fetchMyCoursewarePage", (body, token) -> folderPage(store, store.accountByToken(token), body, true));
        server.on("media/sortMyCourseware", (body, token) -> sortInFolder(store, store.accountByToken(token), body, true));
        server.on("media/sortGroupCourseware", (body, token) -> sortInFolder(store, store.accountByToken(token), body, false));
        // The user's own practice of a courseware ("agcs" with sourceId and userId), if any.
        server.on("share/shareMedia", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject answer = new JsonObject();
            for (JsonObject agc : store.where("agcs", "sourceId", text(body, "mediaId"))) {
                if (text(agc, "userId").equals(text(account, "id"))) {
                    answer.add("content", agc);
                }
            }
            return answer;
        });
        // Taking a score or a folder's item out of the library goes by its share; other shares are
        // handled as before.
        AppServer.Endpoint otherShares = server.endpoint("share/deleteShare");
        server.on("share/deleteShare", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            for (String collection : new String[]{"papers", "coursewares"}) {
                for (JsonObject item : store.where(collection, "shareId", text(body, "shareId"))) {
                    if (!text(item, "ownerId").isEmpty() && !text(item, "ownerId").equals(text(account, "id"))
                            && !"groupAdmin".equals(text(account, "role"))) {
                        throw new AppServer.ServerError(403, "只能删除自己上传的内容");
                    }
                    store.list(collection).remove(item);
                    return new JsonObject();
                }
            }
            if (otherShares == null) {
                throw new AppServer.ServerError(404, "分享不存在");
            }
            return otherShares.handle(body, token);
        });
    }

    /** A positive whole number, as the app sends it (maybe with spaces). */
    private static String serial(JsonObject body, String field) throws AppServer.ServerError {
        String given = text(body, field).trim();
        if (!given.matches("[0-9]+") || Integer.parseInt(given) <= 0) {
            throw new AppServer.ServerError(400, "序号不正确");
        }
        return given;
    }

    /** A folder item's kind of work: its own agcType, else that of the work it holds (agcs, by contentId). */
    private static String agcType(Store store, JsonObject item) {
        if (!text(item, "agcType").isEmpty()) return text(item, "agcType");
        for (JsonObject agc : store.where("agcs", "id", text(item, "contentId"))) return text(agc, "agcType");
        return "";
    }

    private static JsonObject folderPage(Store store, JsonObject account, JsonObject body, boolean mine) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : store.where("coursewares", "folderId", text(body, "coursewareId"))) {
            if ((!mine || text(c, "ownerId").equals(text(account, "id")))
                    && (text(body, "name").isEmpty() || text(c, "title").contains(text(body, "name")))
                    && (text(body, "agcType").isEmpty() || text(body, "agcType").equals(agcType(store, c)))) {
                found.add(c);
            }
        }
        found.sort(java.util.Comparator.comparingInt(c -> text(c, "sortWeight").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(text(c, "sortWeight"))));
        int skip = body.has("skip") ? body.get("skip").getAsInt() : 0;
        int count = body.has("count") ? body.get("count").getAsInt() : found.size();
        JsonArray page = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + count; i++) {
            page.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("coursewares", page);
        return answer;
    }

    private static JsonObject sortInFolder(Store store, JsonObject account, JsonObject body, boolean mine) throws AppServer.ServerError {
        for (JsonObject c : store.where("coursewares", "folderId", text(body, "coursewareId"))) {
            if (text(c, "contentId").equals(text(body, "contentId")) && (!mine || text(c, "ownerId").equals(text(account, "id")))) {
                c.addProperty("sortWeight", serial(body, "sortWeight"));
                return new JsonObject();
            }
        }
        throw new AppServer.ServerError(404, "课件不存在");
    }

    static void registerWords(AppServer server) {
        Store store = server.store;
        server.on("word/fetchStudyPlans", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonArray plans = new JsonArray();
            for (JsonObject plan : store.where("studyPlans", "userId", text(account, "id"))) {
                plans.add(plan);
            }
            JsonObject answer = new JsonObject();
            answer.add("plans", plans);
            return answer;
        });
        server.on("word/fetchWordCounts", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            return counts(userWords(store, account, text(body, "type"), null).size());
        });
        server.on("word/fetchStudyCounts", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            plan(store, account, text(body, "studyPlanId"));
            return counts(userWords(store, account, text(body, "type"), text(body, "studyPlanId")).size());
        });
        // The words of a word book.
        server.on("word/fetchMemorizeWords", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> words = store.where("bookWords", "bookId", text(body, "bookId"));
            if (words.isEmpty()) {
                throw new AppServer.ServerError(404, "单词书不存在");
            }
            return words(words);
        });
        // The user's words of one list (by mode), pageSize of them from start.
        server.on("word/queryMyWords", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            int mode = body.get("mode").getAsInt();
            if (mode < 0 || mode >= MODE_LISTS.length) {
                throw new AppServer.ServerError(400, "没有这类单词");
            }
            List<JsonObject> all = userWords(store, account, MODE_LISTS[mode], null);
            int start = body.get("start").getAsInt();
            int end = Math.min(all.size(), start + body.get("pageSize").getAsInt());
            return words(start >= end ? new ArrayList<>() : all.subList(start, end));
        });
        server.on("word/lexiconWordsDetails", (body, token) -> {
            store.accountByToken(token);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement w : body.getAsJsonArray("words")) {
                found.addAll(store.where("lexicon", "word", w.getAsString()));
            }
            return words(found);
        });
        // Records that the words of the plan were studied, and answers their noise words from the
        // plan's book.
        server.on("word/studyProgressNoiseWords", (body, token) -> {
            JsonObject account = store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            JsonObject plan = plan(store, account, text(argu, "studyPlanId"));
            for (JsonElement w : argu.getAsJsonArray("words")) {
                boolean known = false;
                for (JsonObject p : store.where("studyProgress", "studyPlanId", text(plan, "studyPlanId"))) {
                    known |= text(p, "userId").equals(text(account, "id")) && text(p, "word").equals(w.getAsString());
                }
                if (!known) {
                    JsonObject progress = new JsonObject();
                    progress.addProperty("userId", text(account, "id"));
                    progress.addProperty("studyPlanId", text(plan, "studyPlanId"));
                    progress.addProperty("word", w.getAsString());
                    store.add("studyProgress", progress);
                }
            }
            return noise(store, plan.getAsJsonObject("wordBook").get("id").getAsString(), argu);
        });
        server.on("word/studyNoiseWords", (body, token) -> {
            store.accountByToken(token);
            JsonObject argu = body.getAsJsonObject("argu");
            return noise(store, text(argu, "wordBookId"), argu);
        });
        server.on("word/addCollect", (body, token) -> addWords(store, store.accountByToken(token), body, "lexiconCollect"));
        server.on("word/markUnderstood", (body, token) -> addWords(store, store.accountByToken(token), body, "understood"));
        server.on("word/deleteCollect", (body, token) -> removeWords(store, store.accountByToken(token), body, "lexiconCollect"));
        server.on("word/deleteUnderstood", (body, token) -> removeWords(store, store.accountByToken(token), body, "understood"));
    }

    private static JsonObject plan(Store store, JsonObject account, String studyPlanId) throws AppServer.ServerError {
        for (JsonObject plan : store.where("studyPlans", "studyPlanId", studyPlanId)) {
            if (text(plan, "userId").equals(text(account, "id"))) {
                return plan;
            }
        }
        throw new AppServer.ServerError(404, "学习计划不存在");
    }

    /** The account's words in the list, of the plan if one is given. */
    private static List<JsonObject> userWords(Store store, JsonObject account, String list, String studyPlanId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject w : store.where("userWords", "userId", text(account, "id"))) {
            if (text(w, "list").equals(list) && (studyPlanId == null || text(w, "studyPlanId").equals(studyPlanId))) {
                found.add(w);
            }
        }
        return found;
    }

    /** For each word of argu.words, argu.count other words of the book. */
    private static JsonObject noise(Store store, String bookId, JsonObject argu) {
        int count = Integer.parseInt(text(argu, "count"));
        JsonObject map = new JsonObject();
        for (JsonElement w : argu.getAsJsonArray("words")) {
            JsonArray others = new JsonArray();
            for (JsonObject b : store.where("bookWords", "bookId", bookId)) {
                if (others.size() < count && !text(b, "word").equals(w.getAsString())) {
                    others.add(word(b));
                }
            }
            map.add(w.getAsString(), others);
        }
        JsonObject answer = new JsonObject();
        answer.add("noiseWordsMap", map);
        return answer;
    }

    private static JsonObject addWords(Store store, JsonObject account, JsonObject body, String list) throws AppServer.ServerError {
        JsonArray words = body.getAsJsonArray("words");
        if (words == null || words.size() == 0) {
            throw new AppServer.ServerError(400, "没有选择单词");
        }
        for (JsonElement w : words) {
            String word = text(w.getAsJsonObject(), "word");
            boolean known = false;
            for (JsonObject u : userWords(store, account, list, null)) {
                known |= text(u, "word").equals(word);
            }
            if (!known) {
                JsonObject u = new JsonObject();
                u.addProperty("userId", text(account, "id"));
                u.addProperty("word", word);
                u.addProperty("list", list);
                store.add("userWords", u);
            }
        }
        return new JsonObject();
    }

    private static JsonObject removeWords(Store store, JsonObject account, JsonObject body, String list) {
        List<String> words = new ArrayList<>();
        for (JsonElement w : body.getAsJsonArray("words")) {
            words.add(w.getAsString());
        }
        for (Iterator<JsonElement> it = store.list("userWords").iterator(); it.hasNext(); ) {
            JsonObject u = it.next().getAsJsonObject();
            if (text(u, "userId").equals(text(account, "id")) && text(u, "list").equals(list) && words.contains(text(u, "word"))) {
                it.remove();
            }
        }
        return new JsonObject();
    }

    private static JsonObject counts(int count) {
        JsonObject answer = new JsonObject();
        answer.addProperty("counts", String.valueOf(count));
        return answer;
    }

    private static JsonObject word(JsonObject stored) {
        JsonObject w = new JsonObject();
        w.addProperty("word", text(stored, "word"));
        if (stored.has("dictionaryType")) {
            w.add("dictionaryType", stored.get("dictionaryType"));
        }
        return w;
    }

    private static JsonObject words(List<JsonObject> stored) {
        JsonArray words = new JsonArray();
        for (JsonObject s : stored) {
            words.add(word(s));
        }
        JsonObject answer = new JsonObject();
        answer.add("words", words);
        return answer;
    }
}
