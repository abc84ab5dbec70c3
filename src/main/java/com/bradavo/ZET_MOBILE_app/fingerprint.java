package com.bradavo.ZET_MOBILE_app;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

/**
 * Fingerprint log-in screen: FingerprintHandler reports the scan on this screen's FingerScanner
 * and fingerPrint views and moves on to the menu, or to LockScreen on an error.
 */
public class fingerprint extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        new FingerprintHandler(this).startAuth(fingerprintManager, null);
    }
}
