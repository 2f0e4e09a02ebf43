package io.fabric.sdk.android;

import java.util.logging.Logger;

/**
 * Stand-in for Fabric's static entry point: getLogger() gives its logger, isDebuggable() tells
 * whether it runs in debug mode. This app starts no Fabric, so it never does.
 */
public final class Fabric {

    private static final Logger LOGGER = Logger.getLogger("Fabric");

    private Fabric() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static boolean isDebuggable() {
        return false;
    }
}
