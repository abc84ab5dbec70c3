// Stand-in for com.nightonke:blurlockview's Password (library not available): the password type passed to BlurLockView.setType.
package com.nightonke.blurlockview;

public enum Password {
    NUMBER
}
