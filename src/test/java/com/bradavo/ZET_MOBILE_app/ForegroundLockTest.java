/*
 * Checks what the app starts each time a screen comes to the foreground, for each lock setting.
 * With no PIN and no fingerprint nothing starts. With a PIN, LockScreen starts and carries the
 * subscriber. With FingerPrint set, fingerprint starts, even when a PIN is stored too.
 * comeToForeground plays one whole visit and returns the first intent the application recorded.
 */
package com.bradavo.ZET_MOBILE_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Coming to the foreground locks the app with the PIN or the fingerprint stored. */
public class ForegroundLockTest extends AppTestBase {

    private static final String CTN = "919000002";

    @Test
    public void foregroundOpensLockScreenOrFingerprint() throws Exception {
        // The initializer provider is registered so that ProcessLifecycleOwner tracks activity
        // starts and stops; without it no foreground event reaches the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        signIn(CTN);
        assertNull(comeToForeground());
        store("PinCode", "0420");
        Intent lock = comeToForeground();
        assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());
        assertEquals(CTN, lock.getStringExtra("subs_key"));
        store("PinCode", null);
        store("FingerPrint", "1");
        assertEquals(fingerprint.class.getName(), comeToForeground().getComponent().getClassName());
        store("PinCode", "0420");
        // With both a PIN and a fingerprint stored, fingerprint is expected rather than
        // LockScreen.
        assertEquals(fingerprint.class.getName(), comeToForeground().getComponent().getClassName());
    }

    /** Opens a screen (the app comes to the foreground), then leaves it; returns what the app started. */
    private Intent comeToForeground() {
        Intent intent = new Intent(app, MenuNavigation.class).putExtra("subs_key", CTN);
        ActivityController<MenuNavigation> screen = Robolectric.buildActivity(MenuNavigation.class, intent).setup();
        // The intent is read from the application's shadow, which records starts made from any
        // context, not only from this activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        screen.pause().stop().destroy();
        // ProcessLifecycleOwner reports the stop after a short delay, so the looper is moved on
        // one second to put the app in the background before the next visit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next;
    }
}
