package json;

import java.util.LinkedHashMap;

/**
 * A JSON object read as a map of key to value. JsonMapper reads nested objects of a JsonMapValue
 * as JsonMapValues too; other values are Strings, Doubles, Booleans or Lists.
 */
public class JsonMapValue extends LinkedHashMap<String, Object> {
}
