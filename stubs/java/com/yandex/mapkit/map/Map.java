// Stand-in for Yandex MapKit's map.Map (library not available): no rendering; it keeps the camera position and one
// MapObjectCollection.
package com.yandex.mapkit.map;

public class Map {

    private final MapObjectCollection mapObjects = new MapObjectCollection();
    private CameraPosition cameraPosition;
    private boolean rotateGesturesEnabled = true;

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public void move(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
