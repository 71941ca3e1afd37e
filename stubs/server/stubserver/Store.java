// Stand-in for the app's server: its in-memory store. Each collection is a list of JSON objects
// with an "id"; a seed file gives the starting collections.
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

    public JsonArray list(String collection) {
        if (!data.has(collection)) {
            data.add(collection, new JsonArray());
        }
        return data.getAsJsonArray(collection);
    }

    public JsonObject find(String collection, String id) {
        for (JsonElement e : list(collection)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("id") && item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    public List<JsonObject> where(String collection, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            JsonObject item = e.getAsJsonObject();
            if (item.has(field) && !item.get(field).isJsonNull() && item.get(field).getAsString().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    /** Adds the item, with a new id when it has none. */
    public JsonObject add(String collection, JsonObject item) {
        if (!item.has("id")) {
            item.addProperty("id", UUID.randomUUID().toString());
        }
        list(collection).add(item);
        return item;
    }
}
