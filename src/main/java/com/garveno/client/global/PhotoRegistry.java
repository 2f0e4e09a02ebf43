package com.garveno.client.global;

import java.util.HashMap;

/**
 * This is a local Registry used to register details to photos
 */

public final class PhotoRegistry {

    /**
     * Static and unsynchronized, so there is one map per process and this class never removes
     * entries.
     */
    private static HashMap<String, LocationDetails> entries = new HashMap<>();

    public static void register(String photoId, LocationDetails details){
        // Registering an existing photoId replaces its earlier details.
        entries.put(photoId, details);
    }

    public static LocationDetails find(String photoId){
        return entries.get(photoId);
    }
}
