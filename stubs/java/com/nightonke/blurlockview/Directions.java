// Stand-in for com.nightonke:blurlockview's Directions (library not available): only the ShowType used by BlurLockView.show.
package com.nightonke.blurlockview;

public class Directions {

    public enum ShowType {
        FADE_IN
    }
}
