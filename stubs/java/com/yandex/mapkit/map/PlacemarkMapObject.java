// Stand-in for Yandex MapKit's map.PlacemarkMapObject (library not available): keeps its point and icon; tap() stands
// in for a user's tap and calls the tap listeners in order until one returns true.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;

public class PlacemarkMapObject extends MapObject {

    private final Point geometry;
    private ImageProvider icon;

    PlacemarkMapObject(Point geometry) {
        this.geometry = geometry;
    }

    public Point getGeometry() {
        return geometry;
    }

    public void setIcon(ImageProvider icon) {
        this.icon = icon;
    }

    public ImageProvider getIcon() {
        return icon;
    }

    public boolean tap() {
        for (MapObjectTapListener listener : new ArrayList<>(tapListeners)) {
            if (listener.onMapObjectTap(this, geometry)) return true;
        }
        return false;
    }
}
