// Stand-in for the app's server: homework templates and their collections (social/*Workcells,
// copy, collect, share to school, collections), and the published homework library (pub*,
// clock-in sets). Store collections: "dorredexes" (id = dorredexId or collectionId), "pubDorredexes";
// both listed by their "order", which the sort calls set.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TemplateEndpoints {
    public static void register(AppServer server) {
        Store store = server.store;
        server.on("social/getPlanWorkcells", (b, t) -> searchTemplates(store, b, t, true));
        server.on("social/getSerialWorkcells", (b, t) -> searchTemplates(store, b, t, false));
        // deleteDorredex is AssignEndpoints' and shareToSchool WorkcellEndpoints' (same "dorredexes").
        server.on("social/copyDorredex", (b, t) -> {
            JsonObject account = store.accountByToken(t);
            JsonObject copy = template(store, str(b, "dorredexId")).deepCopy();
            copy.remove("id");
            copy.addProperty("title", copy.get("title").getAsString() + "(副本)");
            copy.addProperty("source", "mine");
            copy.addProperty("ownerId", account.get("id").getAsString());
            copy.remove("collectionId");
            store.add("dorredexes", copy);
            copy.addProperty("dorredexId", copy.get("id").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("dorredex", copy);
            return answer;
        });
        server.on("social/getDorredex", (b, t) -> {
            store.accountByToken(t);
            JsonObject answer = new JsonObject();
            answer.add("dorredex", template(store, str(b, "dorredexId")));
            return answer;
        });
        server.on("social/addTemplatesToInst", (b, t) -> {
            store.accountByToken(t);
            for (JsonElement id : b.getAsJsonArray("templateIds")) {
                template(store, id.getAsString()).addProperty("addedToInst", str(b, "instId"));
            }
            return new JsonObject();
        });
        server.on("social/collectDorredex", (b, t) -> {
            JsonObject account = store.accountByToken(t);
            JsonObject item = template(store, str(b, "dorredexId"));
            JsonObject collected = new JsonObject();
            collected.addProperty("userId", account.get("id").getAsString());
            collected.addProperty("dorredexId", item.get("id").getAsString());
            store.add("collectedTemplates", collected);
            return new JsonObject();
        });
        server.on("social/addCollection", (b, t) -> {
            JsonObject account = store.accountByToken(t);
            JsonObject argu = b.getAsJsonObject("argu");
            if (str(argu, "title") == null || str(argu, "title").trim().isEmpty()) {
                throw new AppServer.ServerError(1, "请输入合集名称");
            }
            JsonObject c = argu.deepCopy();
            c.addProperty("pubDorredexType", "dorredexCollection");
            c.addProperty("ownerId", account.get("id").getAsString());
            // The folder's source and type come as eDorredexSource / eDorredexType.
            c.addProperty("source", argu.has("eDorredexSource") ? str(argu, "eDorredexSource") : "mine");
            if (argu.has("eDorredexType")) {
                c.addProperty("dorredexType", str(argu, "eDorredexType"));
            }
            store.add("dorredexes", c);
            c.addProperty("collectionId", c.get("id").getAsString());
            c.addProperty("dorredexId", c.get("id").getAsString());
            return new JsonObject();
        });
        server.on("social/updateCollection", (b, t) -> {
            store.accountByToken(t);
            JsonObject argu = b.getAsJsonObject("argu");
            JsonObject c = template(store, str(argu, "collectionId"));
            for (String k : argu.keySet()) {
                if (!k.equals("collectionId") && !argu.get(k).isJsonNull()) {
                    c.add(k, argu.get(k));
                }
            }
            return new JsonObject();
        });
        server.on("social/deleteCollection", (b, t) -> {
            store.accountByToken(t);
            String id = str(b, "collectionId");
            remove(store, "dorredexes", template(store, id));
            for (JsonObject inside : store.where("dorredexes", "collectionId", id)) {
                inside.remove("collectionId");
            }
            return new JsonObject();
        });
        server.on("social/moveToCollection", (b, t) -> {
            store.accountByToken(t);
            template(store, str(b, "collectionId"));
            for (JsonElement id : b.getAsJsonArray("dorredexIds")) {
                template(store, id.getAsString()).addProperty("collectionId", str(b, "collectionId"));
            }
            return new JsonObject();
        });
        server.on("social/moveToRoot", (b, t) -> {
            store.accountByToken(t);
            for (JsonElement id : b.getAsJsonArray("dorredexIds")) {
                template(store, id.getAsString()).remove("collectionId");
            }
            return new JsonObject();
        });
        registerPublished(server, store);
    }

    /** Templates (or only collections) of the source, by keyword, a page from start. */
    private static JsonObject searchTemplates(Store store, JsonObject b, String token, boolean plan) throws AppServer.ServerError {
        JsonObject account = store.accountByToken(token);
        String source = str(b, "source");
        String keyword = str(b, "keyword");
        boolean onlyCollection = "onlyCollection".equals(str(b, "scope"));
        // The collection screen passes its collection's id in the instId slot: then its items.
        JsonObject collection = str(b, "instId") == null ? null : store.find("dorredexes", str(b, "instId"));
        String inside = collection != null && "dorredexCollection".equals(str(collection, "pubDorredexType")) ? str(b, "instId") : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : ordered(store, "dorredexes")) {
            JsonObject d = e.getAsJsonObject();
            boolean isCollection = "dorredexCollection".equals(str(d, "pubDorredexType"));
            boolean typeFits = plan == "plan".equals(str(d, "dorredexType")) || isCollection;
            boolean sourceFits = "inst".equals(source) ? "inst".equals(str(d, "source")) || d.has("sharedToSchool")
                    : !"inst".equals(str(d, "source")) && account.get("id").getAsString().equals(str(d, "ownerId"));
            boolean scopeFits = inside != null ? inside.equals(str(d, "collectionId")) && !isCollection
                    : onlyCollection ? isCollection : str(d, "collectionId") == null || isCollection;
            boolean keywordFits = keyword == null || keyword.isEmpty() || String.valueOf(str(d, "title")).contains(keyword);
            if (typeFits && sourceFits && scopeFits && keywordFits) {
                found.add(d);
            }
        }
        return page(found, num(b, "start"), num(b, "count"));
    }

    // ---- published homework (公共作业库) and clock-in sets ----

    private static void registerPublished(AppServer server, Store store) {
        server.on("social/queryPubDorreDexV2", (b, t) -> queryPub(store, b, t, null));
        server.on("social/queryResource", (b, t) -> {
            JsonObject argu = b.getAsJsonObject("argu");
            return queryPub(store, b, t, str(argu, "dorredexCollectorId"));
        });
        server.on("social/deletePubDorredex", (b, t) -> {
            store.accountByToken(t);
            for (JsonElement id : b.getAsJsonArray("dorredexIds")) {
                JsonObject found = null;
                for (JsonObject d : store.where("pubDorredexes", "resourceId", id.getAsString())) {
                    found = d;
                }
                if (found == null) {
                    found = pub(store, id.getAsString());
                }
                remove(store, "pubDorredexes", found);
            }
            return new JsonObject();
        });
        // Moves published items (by resourceId) into a clock-in set; "0" is the top level.
        server.on("social/movePubDorreDex", (b, t) -> {
            store.accountByToken(t);
            String to = str(b, "collectorId");
            if (!"0".equals(to)) {
                pub(store, to);
            }
            for (JsonElement id : b.getAsJsonArray("dorredexIds")) {
                for (JsonObject d : store.where("pubDorredexes", "resourceId", id.getAsString())) {
                    if ("0".equals(to)) {
                        d.remove("insideCollectorId");
                    } else {
                        d.addProperty("insideCollectorId", to);
                    }
                }
            }
            return new JsonObject();
        });
        server.on("social/deleteClockInSet", (b, t) -> {
            store.accountByToken(t);
            for (JsonElement id : b.getAsJsonArray("collectorIds")) {
                remove(store, "pubDorredexes", pub(store, id.getAsString()));
                for (JsonObject inside : store.where("pubDorredexes", "insideCollectorId", id.getAsString())) {
                    remove(store, "pubDorredexes", inside);
                }
            }
            return new JsonObject();
        });
        server.on("social/createClockInSet", (b, t) -> {
            JsonObject account = store.accountByToken(t);
            JsonObject argu = b.getAsJsonObject("argu");
            if (str(argu, "title") == null || str(argu, "title").trim().isEmpty()) {
                throw new AppServer.ServerError(1, "请输入打卡集名称");
            }
            JsonObject set = argu.deepCopy();
            set.addProperty("pubDorredexType", "dorredexCollector");
            set.addProperty("ownerId", account.get("id").getAsString());
            set.addProperty("order", store.list("pubDorredexes").size());
            store.add("pubDorredexes", set);
            set.addProperty("dorredexCollectorId", set.get("id").getAsString());
            return new JsonObject();
        });
        server.on("social/updateClockInSet", (b, t) -> {
            store.accountByToken(t);
            JsonObject argu = b.getAsJsonObject("argu");
            String id = str(argu, "dorredexCollectorId") != null ? str(argu, "dorredexCollectorId") : str(argu, "id");
            JsonObject set = pub(store, id);
            for (String k : argu.keySet()) {
                if (!argu.get(k).isJsonNull() && !k.equals("id")) {
                    set.add(k, argu.get(k));
                }
            }
            return new JsonObject();
        });
        // Publishing: the check starts, then is polled (wait → success, or fail with the reason), then pushed.
        server.on("social/getCheckPubDorredex", (b, t) -> {
            store.accountByToken(t);
            JsonObject d = pub(store, str(b, "dorredexId"));
            if (!d.has("recordStatus") || "fail".equals(str(d, "recordStatus"))) {
                d.addProperty("recordStatus", "wait");
            }
            return new JsonObject();
        });
        server.on("social/getCheckPubDorredexState", (b, t) -> {
            store.accountByToken(t);
            JsonObject d = pub(store, str(b, "dorredexId"));
            JsonObject answer = new JsonObject();
            answer.addProperty("onCheck", d.has("recordStatus"));
            if ("wait".equals(str(d, "recordStatus"))) {
                // The check runs between two polls: empty content fails it.
                boolean empty = num(d, "taskSettingsCount") <= 0 && num(d, "validDays") <= 0
                        && !"dorredexCollector".equals(str(d, "pubDorredexType"));
                d.addProperty("recordStatus", empty ? "fail" : "success");
                if (empty) {
                    d.addProperty("errorMessage", "作业内容为空，不能发布");
                }
                answer.addProperty("recordStatus", "ing");
            } else if (d.has("recordStatus")) {
                answer.addProperty("recordStatus", str(d, "recordStatus"));
                if (d.has("errorMessage")) {
                    answer.addProperty("errorMessage", str(d, "errorMessage"));
                }
            }
            return answer;
        });
        server.on("social/pushPubDorreDex", (b, t) -> {
            store.accountByToken(t);
            JsonObject d = pub(store, str(b, "dorredexId"));
            if (!"success".equals(str(d, "recordStatus"))) {
                throw new AppServer.ServerError(1, "作业尚未通过检查");
            }
            d.addProperty("publisheStatus", "published");
            d.addProperty("hasPublishCollection", true);
            return new JsonObject();
        });
        server.on("social/sortClockInSet", (b, t) -> sort(store, t, "pubDorredexes", pub(store, str(b, "collectorId")), num(b, "type")));
        server.on("social/sortExternalDorredex", (b, t) -> sortDorredex(store, t, str(b, "dorredexId"), num(b, "type")));
        server.on("social/sortInsideDorredex", (b, t) -> sortDorredex(store, t, str(b, "dorredexId"), num(b, "type")));
    }

    /** Top level (no collector) or the items inside one clock-in set, in their order. */
    private static JsonObject queryPub(Store store, JsonObject b, String token, String collectorId) throws AppServer.ServerError {
        store.accountByToken(token);
        JsonObject argu = b.getAsJsonObject("argu");
        String title = str(argu, "title");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : ordered(store, "pubDorredexes")) {
            JsonObject d = e.getAsJsonObject();
            boolean isSet = "dorredexCollector".equals(str(d, "pubDorredexType"));
            boolean placeFits = collectorId == null ? str(d, "insideCollectorId") == null
                    : !isSet && collectorId.equals(str(d, "insideCollectorId"));
            boolean titleFits = title == null || String.valueOf(str(d, "title")).contains(title);
            boolean typeFits = str(argu, "pubDorredexType") == null || str(argu, "pubDorredexType").equals(str(d, "pubDorredexType"));
            if (placeFits && titleFits && typeFits) {
                if (isSet) {
                    d.addProperty("inCollectorDorredexCount", store.where("pubDorredexes", "insideCollectorId", d.get("id").getAsString()).size());
                }
                found.add(d);
            }
        }
        int start = num(argu, "startPos");
        // endPos may be Integer.MAX_VALUE ("all"): counted in long so it doesn't overflow.
        return page(found, start, (int) Math.min(Integer.MAX_VALUE, (long) num(argu, "endPos") - start + 1));
    }

    private static List<JsonElement> ordered(Store store, String collection) {
        List<JsonElement> all = new ArrayList<>();
        store.list(collection).forEach(all::add);
        all.sort((x, y) -> Integer.compare(num(x.getAsJsonObject(), "order"), num(y.getAsJsonObject(), "order")));
        return all;
    }

    /** RankingDialog's types: 0 to the top, 1 one place up, 2 one down, 3 to the bottom. */
    private static JsonObject sort(Store store, String token, String collection, JsonObject item, int type) throws AppServer.ServerError {
        store.accountByToken(token);
        List<JsonElement> all = ordered(store, collection);
        int at = all.indexOf(item);
        all.remove(at);
        int to = type == 1 ? Math.max(0, at - 1) : type == 2 ? Math.min(all.size(), at + 1) : type == 3 ? all.size() : 0;
        all.add(to, item);
        for (int i = 0; i < all.size(); i++) {
            all.get(i).getAsJsonObject().addProperty("order", i);
        }
        return new JsonObject();
    }

    /** A published item moves among the published; else a template (the template manage screen's 排序) among the templates. */
    private static JsonObject sortDorredex(Store store, String token, String id, int type) throws AppServer.ServerError {
        if (id != null && store.find("pubDorredexes", id) != null) {
            return sort(store, token, "pubDorredexes", pub(store, id), type);
        }
        return sort(store, token, "dorredexes", template(store, id), type);
    }

    // ---- helpers ----

    private static JsonObject page(List<JsonObject> found, int start, int count) {
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, start); i < found.size() && items.size() < Math.max(count, 0); i++) {
            items.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("workcells", items);
        answer.addProperty("total", found.size());
        return answer;
    }

    private static JsonObject template(Store store, String id) throws AppServer.ServerError {
        JsonObject d = id == null ? null : store.find("dorredexes", id);
        if (d == null) {
            throw new AppServer.ServerError(404, "模板不存在");
        }
        return d;
    }

    private static JsonObject pub(Store store, String id) throws AppServer.ServerError {
        JsonObject d = id == null ? null : store.find("pubDorredexes", id);
        if (d == null) {
            throw new AppServer.ServerError(404, "作业不存在");
        }
        return d;
    }

    private static void remove(Store store, String collection, JsonObject item) {
        store.list(collection).remove(item);
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }
}
