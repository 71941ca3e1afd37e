// Stand-in for the app's server: its in-memory store. Each collection is a list of JSON objects
// with an "id"; a seed file gives the starting collections. A request runs under its lock, so a
// test reading it sees the state between requests.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Store {
    public final JsonObject data;

    private Store(JsonObject data) {
        this.data = data;
    }

    /** The seed: {"collection": [ {...}, ... ], "settingName": {...}, ...}. */
    public static Store fromSeed(String json) {
        return new Store(JsonParser.parseString(json).getAsJsonObject());
    }

    public synchronized JsonArray list(String collection) {
        if (!data.has(collection)) {
            data.add(collection, new JsonArray());
        }
        return data.getAsJsonArray(collection);
    }

    public synchronized JsonObject find(String collection, String id) {
        for (JsonElement e : list(collection)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("id") && item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> where(String collection, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has(field) && !item.get(field).isJsonNull() && item.get(field).getAsString().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The signed-in account that a token stands for, or an error answer for the app. */
    public JsonObject accountByToken(String token) throws AppServer.ServerError {
        if (token != null) {
            for (JsonObject session : where("sessions", "token", token)) {
                JsonObject account = find("accounts", session.get("userId").getAsString());
                if (account != null) {
                    return account;
                }
            }
        }
        throw new AppServer.ServerError(401, "登录已过期，请重新登录");
    }

    /** Signs the account in: a new session token, and the answer that carries it (AuthResponse). */
    public JsonObject signIn(JsonObject account) {
        JsonObject session = new JsonObject();
        session.addProperty("token", UUID.randomUUID().toString());
        session.addProperty("userId", account.get("id").getAsString());
        add("sessions", session);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", session.get("token").getAsString());
        answer.add("user", publicUser(account));
        answer.add("courses", account.has("courses") ? account.get("courses").deepCopy() : new JsonArray());
        return answer;
    }

    /** The account as the app sees a user: everything but the password. */
    public JsonObject publicUser(JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("password");
        user.remove("courses");
        user.addProperty("userId", account.get("id").getAsString());
        return user;
    }

    /** Adds the item, with a new id when it has none. */
    public JsonObject add(String collection, JsonObject item) {
        if (!item.has("id")) {
            item.addProperty("id", UUID.randomUUID().toString());
        }
        list(collection).add(item);
        return item;
    }

    /** The member as a string: "" when it is missing or JSON null. */
    public static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The member as a string: null when it is missing or JSON null. */
    public static String textOrNull(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The items from skip on, at most limit of them (all of them when limit is 0 or less). */
    public static JsonArray page(List<? extends JsonElement> items, int skip, int limit) {
        JsonArray out = new JsonArray();
        for (int i = skip; i < items.size() && (limit <= 0 || i < skip + limit); i++) {
            out.add(items.get(i));
        }
        return out;
    }
}
