package analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics service's client. It keeps the super properties and every tracked
 * event in memory (each event as {"event": name, "properties": {...}}, the super properties
 * merged in); flush moves the queued events to the sent list. Tests read them with
 * getQueuedEvents, getSentEvents and getSuperProperties.
 */
public class Tracker {

    private static final Map<String, Tracker> INSTANCES = new HashMap<String, Tracker>();

    private final JSONObject superProperties = new JSONObject();
    private final List<JSONObject> queued = new ArrayList<JSONObject>();
    private final List<JSONObject> sent = new ArrayList<JSONObject>();

    public static synchronized Tracker getInstance(Context context, String token) {
        Tracker tracker = INSTANCES.get(token);
        if (tracker == null) {
            tracker = new Tracker();
            INSTANCES.put(token, tracker);
        }
        return tracker;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        copy(properties, superProperties, true);
    }

    /**
     * Keeps only the properties that are not registered yet.
     */
    public synchronized void registerSuperPropertiesOnce(JSONObject properties) {
        copy(properties, superProperties, false);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        // Only the super properties and the given ones are merged into each event, whereas the
        // real client also adds its own properties to every event, such as the event time and the
        // distinct id.
        JSONObject merged = new JSONObject();
        copy(superProperties, merged, true);
        copy(properties, merged, true);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("properties", merged);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        queued.add(event);
    }

    public synchronized void flush() {
        sent.addAll(queued);
        queued.clear();
    }

    public synchronized List<JSONObject> getQueuedEvents() {
        return new ArrayList<JSONObject>(queued);
    }

    public synchronized List<JSONObject> getSentEvents() {
        return new ArrayList<JSONObject>(sent);
    }

    public synchronized JSONObject getSuperProperties() {
        JSONObject copy = new JSONObject();
        copy(superProperties, copy, true);
        return copy;
    }

    private static void copy(JSONObject from, JSONObject to, boolean overwrite) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (overwrite || !to.has(key)) {
                try {
                    to.put(key, from.opt(key));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
