// Stand-in for Yandex MapKit's map.MapWindow (library not available): holds the MapView's Map.
package com.yandex.mapkit.map;

public class MapWindow {

    private final Map map = new Map();

    public Map getMap() {
        return map;
    }
}
