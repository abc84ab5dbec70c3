/*
 * Covers the entry paths and the menu. With no stored session the splash goes to first_step. With
 * an expired refresh token it goes to loginaftersixtydays, which leads back to first_step. It also
 * checks that both the section list and the drawer start the same ten screens with the subscriber
 * key, and that about_app shows the version and opens the terms.
 */
package com.bradavo.ZET_MOBILE_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch with no session, menu and drawer, about, sign-up again. */
public class LaunchAndMenuTest extends AppTestBase {

    @Test
    public void launcherWithoutSessionOpensSignUp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let any delayed start from the splash run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(first_step.class.getName(), nextScreen(splash));
        // The screen opens with a null subs_key; the test only checks that the number field and
        // the code button exist.
        Activity signUp = open(first_step.class, null);
        assertNotNull(signUp.findViewById(R.id.ctn));
        assertNotNull(signUp.findViewById(R.id.getCode));
    }

    @Test
    public void menuOpensEverySectionWithSubsKey() {
        MenuNavigation menu = open(MenuNavigation.class, "917000001");
        // MenuNavigation copies subs_key to "ctn_user" in onCreate, so the value is already stored
        // when open returns.
        assertEquals("917000001", PreferenceManager.getDefaultSharedPreferences(app).getString("ctn_user", ""));
        // The two arrays pair up by index: ids[i] must open sections[i].
        Class<?>[] sections = {mytarif_service.class, tarif_plan.class, uslugi.class, Internet.class,
                Obmen_trafika.class, roaming.class, contacts.class, share_with_friends.class,
                setting_activity.class, about_app.class};
        int[] ids = {R.id.nav_mytarif, R.id.nav_tarif, R.id.nav_uslugi, R.id.nav_internet, R.id.nav_obmen,
                R.id.nav_roaming, R.id.nav_contacts, R.id.nav_share, R.id.nav_settings, R.id.nav_about};
        Menu sectionsMenu = ((NavigationView) menu.findViewById(R.id.menu_sections)).getMenu();
        Menu drawerMenu = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        // Each id is tried through both menus, because both use the activity as their listener;
        // that makes twenty starts.
        for (int i = 0; i < ids.length; i++) {
            for (Menu m : new Menu[]{sectionsMenu, drawerMenu}) {
                // performIdentifierAction calls the NavigationView listener directly, without
                // drawing or tapping the item.
                m.performIdentifierAction(ids[i], 0);
                Intent next = shadowOf(menu).getNextStartedActivity();
                // nav_about has no branch of its own in onNavigationItemSelected and reaches
                // about_app through the final else.
                assertEquals(sections[i].getName(), next.getComponent().getClassName());
                assertEquals("917000001", next.getStringExtra("subs_key"));
            }
        }
    }

    @Test
    public void aboutShowsVersionAndOpensTerms() {
        about_app about = open(about_app.class, "917000001");
        // The expected version text is "Версия: " followed by versionCode and, in parentheses,
        // versionName, here 1 and 1.0.
        assertEquals("Версия: 1 (1.0)", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.terms_of_use).performClick();
        assertEquals(terms_of_use.class.getName(), nextScreen(about));
        open(terms_of_use.class, "917000001");
    }

    @Test
    public void expiredSessionOpensSignUpAgainThenFirstStep() throws Exception {
        signIn("917000001");
        // The refresh expiry is set one minute in the past, in epoch seconds: a time of 1000
        // seconds gives 940.
        setUser("RefreshExpDate", System.currentTimeMillis() / 1000 - 60);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(loginaftersixtydays.class.getName(), nextScreen(splash));
        // The screen is built without an intent, so its subs_key is null; only the registration
        // button is checked.
        Activity again = Robolectric.buildActivity(loginaftersixtydays.class).setup().get();
        again.findViewById(R.id.registration).performClick();
        assertEquals(first_step.class.getName(), nextScreen(again));
    }
}
