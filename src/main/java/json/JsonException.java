package json;

/**
 * Thrown by JsonMapper when a text is not valid JSON for the requested type.
 */
public class JsonException extends Exception {

    public JsonException(Throwable cause) {
        super(cause);
    }
}
