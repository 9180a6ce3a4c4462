/*
 * Flattens the top level of a JSON object into string pairs using Gson.
 */
package app.alarm.misc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a JSON object text (such as the login token the SDK hands out) into a map of its
 * top-level values as text; a text that is not a JSON object gives an empty map.
 */
public final class MapParser {

    private MapParser() {
    }

    public static HashMap<String, String> parse(String json) {
        HashMap<String, String> map = new HashMap<>();
        // Null or empty input returns an empty map without parsing.
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return map;
            }
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (value == null || value.isJsonNull()) {
                    continue;
                }
                // A primitive becomes its text, so 5 becomes the string 5. Nested objects and
                // arrays keep their JSON text, and JSON nulls are left out.
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (Exception e) {
            // not JSON: nothing to read
        }
        return map;
    }
}
