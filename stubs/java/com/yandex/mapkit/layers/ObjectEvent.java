// Stand-in for Yandex MapKit's layers.ObjectEvent (library not available): an empty event passed to onObjectUpdated.
package com.yandex.mapkit.layers;

public class ObjectEvent {
}
