// Stand-in for Yandex MapKit's user_location.UserLocationView (library not available): an empty marker type.
package com.yandex.mapkit.user_location;

public class UserLocationView {
}
