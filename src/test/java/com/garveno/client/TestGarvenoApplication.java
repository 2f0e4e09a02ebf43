package com.garveno.client;

/**
 * Robolectric runs this in place of GarvenoApplication: the server stand-in is started and the app pointed at it
 * before anything touches ApiClient.
 */
public class TestGarvenoApplication extends GarvenoApplication {

    @Override
    public void onCreate() {
        try {
            StartApp.server();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
