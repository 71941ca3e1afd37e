package parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import result.EvaluateResult;

/**
 * Reads a speech evaluation result from its JSON text (as saved from the evaluation service).
 * A result wrapped in a "result" object is unwrapped.
 */
public class EvaluateResultParser {
    private final Gson gson = new Gson();

    /** The result, or null when the text is empty or not a result. */
    public EvaluateResult parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            if (!object.has("items") && object.has("result") && object.get("result").isJsonObject()) {
                object = object.getAsJsonObject("result");
            }
            return gson.fromJson(object, EvaluateResult.class);
        } catch (JsonSyntaxException | IllegalStateException e) {
            return null;
        }
    }
}
