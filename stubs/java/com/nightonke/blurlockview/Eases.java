// Stand-in for com.nightonke:blurlockview's Eases (library not available): only the EaseType used by BlurLockView.show.
package com.nightonke.blurlockview;

public class Eases {

    public enum EaseType {
        EaseInOutBack
    }
}
