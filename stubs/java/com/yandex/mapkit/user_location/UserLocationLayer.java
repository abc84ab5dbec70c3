// Stand-in for Yandex MapKit's user_location.UserLocationLayer (library not available): stores its settings; there is
// no location source, so the object listener is never called.
package com.yandex.mapkit.user_location;

public class UserLocationLayer {

    private boolean visible;
    private boolean headingEnabled;
    private boolean autoZoomEnabled;
    private UserLocationObjectListener objectListener;

    public boolean isAnchorEnabled() {
        return false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHeadingEnabled(boolean headingEnabled) {
        this.headingEnabled = headingEnabled;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setObjectListener(UserLocationObjectListener objectListener) {
        this.objectListener = objectListener;
    }
}
