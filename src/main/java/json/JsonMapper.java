/*
 * Turns JSON text into objects through one shared Gson, which takes each field's key from its
 * JsonField annotation when there is one and builds JsonMapValue trees with its own adapter.
 * fromJson wraps Gson's parse failures in the checked JsonException, so callers handle bad input
 * with one catch.
 */
package json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads JSON text into objects. Fields tagged with JsonField use its name as their key.
 */
public class JsonMapper {

    /**
     * The one Gson of the app: ApiClient's converter and every JsonMapper use it.
     */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field field) {
                    // A field without JsonField keeps its Java field name as its key.
                    JsonField jsonField = field.getAnnotation(JsonField.class);
                    return jsonField != null ? jsonField.name() : field.getName();
                }
            })
            .registerTypeAdapter(JsonMapValue.class, new JsonDeserializer<JsonMapValue>() {
                @Override
                public JsonMapValue deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                    JsonMapValue map = new JsonMapValue();
                    for(Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                        JsonElement value = entry.getValue();
                        // Only object values recurse as JsonMapValue. Every other value goes to
                        // Gson's plain Object handling, so numbers come back as Doubles and
                        // objects inside arrays come back as Gson's own maps, not as
                        // JsonMapValues.
                        map.put(entry.getKey(), context.deserialize(value,
                                value.isJsonObject() ? JsonMapValue.class : Object.class));
                    }
                    return map;
                }
            })
            .create();

    /**
     * Malformed text raises JsonSyntaxException, a subclass of JsonParseException, so it is
     * wrapped here too. A null text gives null rather than an exception.
     */
    public <T> T fromJson(String json, Class<T> type) throws JsonException {
        try {
            return GSON.fromJson(json, type);
        } catch(JsonParseException e) {
            throw new JsonException(e);
        }
    }
}
