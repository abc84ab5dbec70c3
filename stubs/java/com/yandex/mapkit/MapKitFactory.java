// Stand-in for Yandex MapKit's MapKitFactory (library not available): keeps the API key and hands out one MapKit.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {

    private static String apiKey;
    private static final MapKit instance = new MapKit();

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context context) {
    }

    public static MapKit getInstance() {
        return instance;
    }
}
