/*
 * Exercises the roaming, contacts, map and sharing screens against data from the operator server.
 * Roaming rows must match request 32 and unfold one description on each tap. Contacts leads to
 * MapOpen, whose placemarks come from the MapMarkers table, and Back retraces that path with the
 * subscriber key. Sharing sends a plain-text invitation to each installed messenger, or with no
 * package set. The gift moves megabytes from one subscriber to another on the server, or shows the
 * server's refusal. The helpers install packages, follow started intents and find the map and
 * toolbar views.
 */
package com.bradavo.ZET_MOBILE_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Roaming, contacts and the offices map, sharing and the gift (37). */
public class RoamingMapShareTest extends AppTestBase {

    /**
     * ME is signed in. FRIEND is a second number the server already knows, since its balance is
     * read before and after the gift.
     */
    static final String ME = "917000001", FRIEND = "919000002";
    /**
     * These packages pair by index with BUTTONS, and with the names in
     * shareAsksToInstallMissingApps.
     */
    static final String[] APPS = {"org.telegram.messenger", "com.whatsapp", "com.viber.voip"};
    static final int[] BUTTONS = {R.id.teleg, R.id.wtsup, R.id.vbr};

    @Test
    public void roamingListsEntriesThatFoldAndGoesBackToMenu() throws Exception {
        signIn(ME);
        // The roaming screen shows nothing without the cached catalogue, as the empty-table test
        // shows, so the catalogue is refreshed first.
        refreshCatalogue();
        // The data of request 32 is an object keyed "0", "1" and so on, one entry per roaming
        // item, each with a title and a content.
        JSONObject entries = request(32, ME, "");
        roaming screen = open(roaming.class, ME);
        assertEquals("Роуминг", ((TextView) screen.findViewById(R.id.headname)).getText().toString());
        TableLayout table = screen.findViewById(R.id.tablelayout2);
        // There is one table row per entry, in the order of the keys.
        assertEquals(entries.length(), table.getChildCount());
        for (int i = 0; i < entries.length(); i++) {
            View row = table.getChildAt(i);
            assertEquals(entries.getJSONObject(String.valueOf(i)).getString("title"),
                    ((TextView) row.findViewById(R.id.nameroam)).getText().toString());
            assertEquals(entries.getJSONObject(String.valueOf(i)).getString("content"),
                    ((TextView) row.findViewById(R.id.opisanieroam)).getText().toString());
        }
        View name = table.getChildAt(1).findViewById(R.id.nameroam);
        View description = table.getChildAt(1).findViewById(R.id.opisanieroam);
        // Each description starts folded, with height 0.
        assertEquals(0, description.getLayoutParams().height);
        // Row 0 is opened first, so that tapping row 1 must still unfold its own description while
        // another one is open.
        table.getChildAt(0).findViewById(R.id.nameroam).performClick(); // another row open first
        name.performClick();
        // WRAP_CONTENT shows the whole text; a second tap on the same name folds it back to 0.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, description.getLayoutParams().height);
        name.performClick();
        assertEquals(0, description.getLayoutParams().height);

        // The toolbar's navigation icon is its ImageButton child. Tapping it must start the menu
        // with ME.
        navigationButton(screen.findViewById(R.id.toolbarall)).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MenuNavigation.class.getName(), back.getComponent().getClassName());
        assertEquals(ME, back.getStringExtra("subs_key"));
    }

    @Test
    public void roamingWithEmptyTableSaysSo() {
        // There is no sign-in and no refresh, so the Rouming table is empty: the screen shows no
        // rows and a toast instead.
        roaming screen = open(roaming.class, ME);
        assertEquals(0, ((TableLayout) screen.findViewById(R.id.tablelayout2)).getChildCount());
        assertEquals("Информации о роуминге нет.", toast());
    }

    @Test
    public void contactsOpensMapWhoseOfficeShowsItsAddressAndBackReturns() throws Exception {
        signIn(ME);
        refreshCatalogue();
        MenuNavigation menu = open(MenuNavigation.class, ME);
        ((NavigationView) menu.findViewById(R.id.menu_sections)).getMenu().performIdentifierAction(R.id.nav_contacts, 0);
        // start checks that the menu started contacts with ME, then builds that screen from the
        // same intent.
        contacts contactsScreen = start(contacts.class, menu);
        contactsScreen.findViewById(R.id.openMap).performClick();
        MapOpen map = start(MapOpen.class, contactsScreen);

        // Office 0 of request 36 is expected as the first stored marker, so tapping placemark 0
        // shows its address and its information joined by a newline.
        JSONObject office = request(36, ME, "").getJSONObject("0");
        List<PlacemarkMapObject> placemarks = placemarks(map);
        // There must be one placemark per MapMarkers row.
        assertEquals(count("MapMarkers"), placemarks.size());
        placemarks.get(0).tap();
        assertEquals(office.getString("address") + "\n" + office.getString("information"), toast());

        // Back on MapOpen starts contacts, and Back on contacts starts the menu; each intent
        // carries ME.
        map.onBackPressed();
        Intent back = shadowOf(map).getNextStartedActivity();
        assertEquals(contacts.class.getName(), back.getComponent().getClassName());
        assertEquals(ME, back.getStringExtra("subs_key"));
        contactsScreen.onBackPressed();
        back = shadowOf(contactsScreen).getNextStartedActivity();
        assertEquals(MenuNavigation.class.getName(), back.getComponent().getClassName());
        assertEquals(ME, back.getStringExtra("subs_key"));
    }

    @Test
    public void eachMarkerRowGetsItsPlacemarkWithIconByType() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // The three rows are written directly, without the server. "opio" and "OPIO" differ only
        // in case, and "diler" is a third type.
        db.execSQL("INSERT INTO MapMarkers (Region, Address, Information, Latitude, Longitude, Zoom, Type) VALUES "
                + "('Душанбе', 'ул. А, 1', 'Офис', 38.5, 68.7, '16', 'opio'),"
                + "('Бохтар', 'ул. Б, 2', 'Дилер', 37.8, 68.75, '15', 'diler'),"
                + "('Куляб', 'ул. В, 3', 'Офис', 37.9, 69.8, '15', 'OPIO')");
        db.close();
        // created a second time in the process, as on rotation
        MapOpen map = Robolectric.buildActivity(MapOpen.class, new Intent(app, MapOpen.class)).setup().recreate().get();
        List<PlacemarkMapObject> placemarks = placemarks(map);
        assertEquals(3, placemarks.size());
        // The expected icons are geo1.png for "opio" and geo2.png for both "diler" and "OPIO", so
        // the type is matched with case taken into account.
        String[] icons = {"geo1.png", "geo2.png", "geo2.png"};
        double[][] points = {{38.5, 68.7}, {37.8, 68.75}, {37.9, 69.8}};
        // Each placemark's user data is its address, a newline, then its information: the same
        // text the tap toast shows.
        String[] data = {"ул. А, 1\nОфис", "ул. Б, 2\nДилер", "ул. В, 3\nОфис"};
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], placemarks.get(i).getIcon().getAssetName());
            // The doubles read back are compared with a tolerance of 1e-9.
            assertEquals(points[i][0], placemarks.get(i).getGeometry().getLatitude(), 1e-9);
            assertEquals(points[i][1], placemarks.get(i).getGeometry().getLongitude(), 1e-9);
            assertEquals(data[i], placemarks.get(i).getUserData());
        }
    }

    @Test
    public void shareSendsInvitationToInstalledAppsAndGiftReachesFriend() throws Exception {
        signIn(ME);
        // The three messenger packages are registered with the shadow package manager, so the
        // screen finds them installed.
        for (String app : APPS) install(app);
        share_with_friends screen = open(share_with_friends.class, ME);
        for (int i = 0; i < APPS.length; i++) {
            screen.findViewById(BUTTONS[i]).performClick();
            assertInvitation(shadowOf(screen).getNextStartedActivity(), APPS[i]);
        }
        screen.findViewById(R.id.share1).performClick();
        // share1 sends the same invitation with no package set.
        assertInvitation(shadowOf(screen).getNextStartedActivity(), null);

        // Both "mb" balances are read on the server before the gift.
        int mine = server.subscriber(ME).now.get("mb"), theirs = server.subscriber(FRIEND).now.get("mb");
        ((EditText) screen.findViewById(R.id.ctn)).setText(FRIEND);
        screen.findViewById(R.id.buttontrtf).performClick();
        waitFor(() -> toast() != null);
        // The size of the gift is taken from how much ME lost, so the test does not fix the
        // amount; FRIEND must gain exactly that much.
        int gift = mine - server.subscriber(ME).now.get("mb");
        // The number in the toast carries the 992 prefix.
        assertEquals("Подарок отправлен: " + gift + " МБ на номер 992" + FRIEND, toast());
        assertEquals(theirs + gift, (int) server.subscriber(FRIEND).now.get("mb"));
    }

    @Test
    public void shareAsksToInstallMissingApps() {
        share_with_friends screen = open(share_with_friends.class, ME);
        String[] names = {"Telegram", "WhatsApp", "Viber"};
        for (int i = 0; i < APPS.length; i++) {
            screen.findViewById(BUTTONS[i]).performClick();
            assertEquals("Пожалуйста, установите приложение " + names[i], toast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void giftChecksTheNumberAndShowsTheServersRefusal() throws Exception {
        signIn(ME);
        share_with_friends screen = open(share_with_friends.class, ME);
        EditText number = screen.findViewById(R.id.ctn);
        // An empty field gets its own message. Eight digits, or a non-digit, gets the error. These
        // toasts are checked right after the tap, without waiting for the server.
        String[][] cases = {{"", "Введите номер"}, {"91900000", "Ошибка, введите номер"},
                {"91900000x", "Ошибка, введите номер"}};
        for (String[] c : cases) {
            number.setText(c[0]);
            screen.findViewById(R.id.buttontrtf).performClick();
            assertEquals(c[1], toast());
        }
        int mine = server.subscriber(ME).now.get("mb");
        // The toast is reset so that waitFor below waits for the server's answer, not the last
        // error.
        ShadowToast.reset();
        number.setText("915123456");
        screen.findViewById(R.id.buttontrtf).performClick();
        waitFor(() -> toast() != null);
        // The server does not know 915123456 and refuses the gift, so ME's balance must stay
        // unchanged.
        assertEquals("Номер 992915123456 не обслуживается ZET-MOBILE", toast());
        assertEquals(mine, (int) server.subscriber(ME).now.get("mb"));
    }

    private static void assertInvitation(Intent sent, String pkg) {
        // The sent intent must be a plain-text ACTION_SEND whose package is pkg, where null means
        // none is set, and whose text starts with the invitation and ends with the link.
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(pkg, sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(true, text.startsWith("Установите на своем смартфоне мобильное приложение «NOVA-LINK»"));
        assertEquals(true, text.endsWith("https://nova-link.example/app"));
    }

    private void install(String pkg) {
        // A PackageInfo with only the package name is enough to make the shadow package manager
        // report the app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Builds the screen that from started last, from the intent it started. */
    private static <T extends Activity> T start(Class<T> screen, Activity from) {
        // Takes, and removes, the last intent that from started; it must name the screen and carry
        // ME as its subscriber.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(ME, next.getStringExtra("subs_key"));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static List<PlacemarkMapObject> placemarks(MapOpen map) {
        // The placemarks are read from the object collection of the map in the mapview.
        return ((MapView) map.findViewById(R.id.mapview)).getMap().getMapObjects().getPlacemarks();
    }

    private static View navigationButton(Toolbar toolbar) {
        // The first ImageButton child is taken as the navigation icon; the test fails if the
        // toolbar has none.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }
}
