package io.fabric.sdk.android;

import java.util.logging.Logger;

/**
 * Stand-in for Fabric's static entry point: akG() gives its logger, akH() tells whether it runs in
 * debug mode. This app starts no Fabric, so it never does.
 */
public final class c_2 {

    private static final Logger LOGGER = Logger.getLogger("Fabric");

    private c_2() {
    }

    public static Logger akG() {
        return LOGGER;
    }

    public static boolean akH() {
        return false;
    }
}
