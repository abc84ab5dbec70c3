// Stand-in for Yandex MapKit's MapKitFactory (library not available): keeps the API key and hands out one MapKit.
// As the library does, it refuses an API key once initialize has run.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {

    private static String apiKey;
    private static boolean initialized;
    private static final MapKit instance = new MapKit();

    public static void setApiKey(String key) {
        if (initialized) throw new AssertionError("setApiKey() should be called before initialize()!");
        apiKey = key;
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static MapKit getInstance() {
        return instance;
    }
}
