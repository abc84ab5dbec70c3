/*
 * Exercises the launch screen, the sign-up number and SMS-code steps, storage of tokens and of the
 * service, plan, roaming and office catalogue, and access-token refresh, against the operator
 * server held by the base class. Outcomes are checked through started intents, toasts and the User
 * and catalogue tables, which are read back with user and count. assertTable compares stored
 * catalogue rows field by field with the catalogue JSON resource. Much of the app's work finishes
 * in the background, so the tests poll with waitFor and advance the main looper for delayed
 * navigation.
 */
package com.bradavo.ZET_MOBILE_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Launch with a session, sign-up, SMS code and tokens, catalogue refresh, token refresh. */
public class SignUpAndCatalogueTest extends AppTestBase {

    /**
     * Nine-digit subscriber number; the URL check in the token test shows it is sent with 992 in
     * front.
     */
    private static final String CTN = "917123456";

    @Test
    public void launcherWithTodaysDataOpensMenu() throws Exception {
        // In the state signIn leaves, the splash screen starts MenuNavigation with CTN at once,
        // and three seconds later MapMarkers is still empty, so no office download was started.
        signIn(CTN);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuNavigation.class.getName(), next.getComponent().getClassName());
        assertEquals(CTN, next.getStringExtra("subs_key"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, count("MapMarkers"));
    }

    @Test
    public void launcherWithOlderDataAndExpiredTokenRefreshesBothThenOpensMenu() throws Exception {
        signIn(CTN);
        String oldToken = user("AccessToken");
        // A DownloadDate in the past and an ExpDate 60 seconds ago in epoch seconds make the
        // splash screen download every catalogue table, stamp today's date and replace the access
        // token before it opens the menu.
        setUser("DownloadDate", "2000-01-01");
        setUser("ExpDate", System.currentTimeMillis() / 1000 - 60);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> count("DostupnieUslugi") > 0 && count("DostupnieTarifPlani") > 0 && count("Rouming") > 0
                && count("MapMarkers") > 0 && today().equals(user("DownloadDate")));
        assertNotEquals(oldToken, user("AccessToken"));
        assertTrue(Long.parseLong(user("ExpDate")) > System.currentTimeMillis() / 1000);
        // The menu is started only after the three-second delay has been run off on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MenuNavigation.class.getName(), nextScreen(splash));
    }

    @Test
    public void signUpChecksNumberAndTermsThenSendsCode() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS);
        first_step signUp = open(first_step.class, null);
        EditText ctn = signUp.findViewById(R.id.ctn);
        CheckBox terms = signUp.findViewById(R.id.checkBoxOffer);
        // The terms link shows a dialog, which is dismissed before the number checks.
        signUp.findViewById(R.id.usloviaSoglasheniya).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Each row holds the number, the checkbox state and the expected toast. Eight digits and a
        // letter are refused as malformed, a number starting 927 as not on the operator's network,
        // and a valid number with the terms unticked is refused for the terms.
        String[][] refused = {{"91712345", "true", "Ошибка, введите номер"}, {"92712345a", "true", "Ошибка, введите номер"},
                {"927123456", "true", "Ошибка, введите номер ZET-MOBILE"},
                {CTN, "false", "Необходимо принять условия соглашения"}};
        for (String[] r : refused) {
            ctn.setText(r[0]);
            terms.setChecked(Boolean.parseBoolean(r[1]));
            signUp.findViewById(R.id.getCode).performClick();
            // Idling the main looper lets a toast posted from the click be shown before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(r[0], r[2], toast());
            assertNull(r[0], shadowOf(signUp).getNextStartedActivity());
        }
        // ten digits pass the app's checks, and the server refuses them
        ctn.setText(CTN + "0");
        // The ten-digit number passes the local checks, but the server's refusal arrives
        // asynchronously, so the test polls for the retry-later toast.
        terms.setChecked(true);
        signUp.findViewById(R.id.getCode).performClick();
        waitFor(() -> "Ошибка, попробуйте позже".equals(toast()));
        assertNull(shadowOf(signUp).getNextStartedActivity());

        ctn.setText(CTN);
        signUp.findViewById(R.id.getCode).performClick();
        // peekNextStartedActivity waits without consuming the intent, which getNextStartedActivity
        // then takes.
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(third_step.class.getName(), next.getComponent().getClassName());
        assertEquals(CTN, next.getStringExtra("subs_key"));
        // The intent carries the code the server sent, so third_step can compare the typed code;
        // the number is also saved in User, and exactly one UserSecurity row exists.
        assertEquals(server.sentCode(CTN), next.getStringExtra("sms_code"));
        assertEquals(CTN, user("MobilePhone"));
        assertEquals(1, count("UserSecurity"));
        // A second request from the same screen must also succeed and carry the code the server
        // now records as sent.
        ctn.setText(CTN); // the same screen asks again
        signUp.findViewById(R.id.getCode).performClick();
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(server.sentCode(CTN), shadowOf(signUp).getNextStartedActivity().getStringExtra("sms_code"));
    }

    @Test
    public void smsCodeStoresTokensFillsCatalogueAndOpensMenu() throws Exception {
        // what first_step leaves: a code sent and the number stored
        String code = request(15, CTN, "").getString("sms_code");
        // The same values go into User and UserSecurity, giving both tables a row with ID 1 for
        // CTN, as the sign-up step leaves them.
        ContentValues cv = new ContentValues();
        cv.put("MobilePhone", CTN);
        cv.put("ID", "1");
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.insert("User", null, cv);
        db.insert("UserSecurity", null, cv);
        db.close();
        Intent intent = new Intent(app, third_step.class).putExtra("subs_key", CTN).putExtra("sms_code", code);
        third_step check = Robolectric.buildActivity(third_step.class, intent).setup().get();
        EditText field = check.findViewById(R.id.code);

        // Two wrong codes: the sent code with its lowest bit flipped (123456 becomes 123457) and
        // the sent code followed by five zeros, which would pass a prefix match. parseInt assumes
        // an all-digit code.
        for (String wrong : new String[]{String.valueOf(Integer.parseInt(code) ^ 1), code + "00000"}) {
            field.setText(wrong);
            check.findViewById(R.id.button).performClick();
            assertEquals("Ошибка, неверный код", toast());
            assertNull(shadowOf(check).getNextStartedActivity());
        }

        field.setText(code);
        check.findViewById(R.id.button).performClick();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(MenuNavigation.class.getName(), next.getComponent().getClassName());
        assertEquals(CTN, next.getStringExtra("subs_key"));
        // The menu opens first while tokens and catalogue arrive in the background, hence the
        // polling on all of them.
        waitFor(() -> user("RefreshToken") != null && count("DostupnieUslugi") > 0 && count("DostupnieTarifPlani") > 0
                && count("Rouming") > 0 && count("MapMarkers") > 0);
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Long.parseLong(user("ExpDate")) > now);
        // The refresh token must expire more than 59 days from now, that is 59 × 86400 seconds.
        assertTrue(Long.parseLong(user("RefreshExpDate")) > now + 59L * 86400);
        // The stored access token must be accepted by a type-2 request, whose reply has a bal
        // field.
        assertTrue(request(2, CTN, "&key=" + user("AccessToken")).has("bal"));
    }

    @Test
    public void catalogueRefreshStoresCyrillicTextAndUnlimited() throws Exception {
        signIn(CTN);
        JSONObject cat;
        // Expected data comes from the same catalogue.json resource, read whole as UTF-8 through
        // the \A delimiter so the Cyrillic text compares exactly.
        try (InputStream in = getClass().getResourceAsStream("/operatorstub/catalogue.json")) {
            cat = new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // Services and plans share the four start-balance fields; each column name is its key with
        // the first letter capitalised, as assertTable derives it.
        String[] balances = {"internet_start_balance", "invoice_start_balance", "outvoice_start_balance", "sms_start_balance"};
        String[] services = concat(new String[]{"soc", "commercial", "taj_commercial_name", "taj_description",
                "service_type_comment", "description", "service_type", "init_money", "url", "lifetime"}, balances);
        String[] plans = concat(new String[]{"ensemble", "commercial", "ensemble_kit", "description", "charge", "lifetime"}, balances);

        refreshCatalogue();
        waitFor(() -> count("DostupnieUslugi") > 0 && count("DostupnieTarifPlani") > 0 && count("Rouming") > 0);
        assertTable("DostupnieUslugi", cat.getJSONArray("services"), services);
        assertTable("DostupnieTarifPlani", cat.getJSONArray("plans"), plans);
        // Roaming keeps title and content under Name and Description, so the explicit Column=key
        // form is needed.
        assertTable("Rouming", cat.getJSONArray("roaming"), "Name=title", "Description=content");
        assertTable("MapMarkers", cat.getJSONArray("offices"), "region", "address", "information", "latitude",
                "longitude", "zoom", "type");

        // the lists' own swipe refreshes
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // After the two tables are emptied, they are refilled through httprequests' own calls, and
        // the wait needs both before comparing again.
        db.delete("DostupnieUslugi", null, null);
        db.delete("DostupnieTarifPlani", null, null);
        db.close();
        httprequests lists = new httprequests(app);
        lists.http_services();
        lists.http_price_plan();
        waitFor(() -> count("DostupnieUslugi") > 0 && count("DostupnieTarifPlani") > 0);
        assertTable("DostupnieUslugi", cat.getJSONArray("services"), services);
        assertTable("DostupnieTarifPlani", cat.getJSONArray("plans"), plans);
    }

    @Test
    public void expiredAccessTokenIsRefreshedBeforeRequest() throws Exception {
        signIn(CTN);
        String oldToken = user("AccessToken");
        // ExpDate one minute in the past makes connections.get refresh the token before building
        // the URL. The call runs on its own thread and hands its result back through a one-element
        // array that the test polls.
        setUser("ExpDate", System.currentTimeMillis() / 1000 - 60);
        String[] url = new String[1];
        new Thread(() -> url[0] = connections.get(2, CTN, app)).start();
        waitFor(() -> url[0] != null);
        String newToken = user("AccessToken");
        assertNotEquals(oldToken, newToken);
        assertTrue(Long.parseLong(user("ExpDate")) > System.currentTimeMillis() / 1000);
        // The URL must start with the server address, type=2 and the number with 992 in front, and
        // end with the new key, proving the refreshed token is the one sent.
        assertTrue(url[0], url[0].startsWith(server.address() + "type=2&subs=992" + CTN + "&"));
        assertTrue(url[0], url[0].endsWith("&key=" + newToken));
        assertTrue(request(2, CTN, "&key=" + newToken).has("bal"));

        // the forced refresh (after check closed its database) returns and stores a fresh token
        String[] refreshed = new String[1];
        // token_check.http also runs off the main thread; the token it returns must differ from
        // the last one and be what User now holds.
        new Thread(() -> refreshed[0] = token_check.http(app)).start();
        waitFor(() -> refreshed[0] != null);
        assertNotEquals(newToken, refreshed[0]);
        assertEquals(refreshed[0], user("AccessToken"));
    }

    // ---- helpers ----

    /** Each row of table against the catalogue list; columns "Column=key" or "key" (Column = Key capitalised). */
    private void assertTable(String table, JSONArray expected, String... columns) throws Exception {
        // Rows are compared in cursor order against JSON array order, so the stored order must
        // follow the catalogue, and the row counts must match first.
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + table, null);
        assertEquals(table, expected.length(), c.getCount());
        for (int i = 0; c.moveToNext(); i++) {
            for (String col : columns) {
                String key = col.contains("=") ? col.substring(col.indexOf('=') + 1) : col;
                String column = col.contains("=") ? col.substring(0, col.indexOf('='))
                        : Character.toUpperCase(key.charAt(0)) + key.substring(1);
                String want = expected.getJSONObject(i).getString(key);
                // An infinity sign in the catalogue is stored as the Russian word for unlimited,
                // so the expected value is converted before comparing.
                if (want.equals("\u221e")) want = "Безлимит";
                String got = c.getString(c.getColumnIndexOrThrow(column));
                // Coordinates are compared as doubles within 1e-9, because stored text may format
                // a number differently from the JSON.
                if (column.equals("Latitude") || column.equals("Longitude"))
                    assertEquals(Double.parseDouble(want), Double.parseDouble(got), 1e-9);
                else
                    assertEquals(table + "." + column, want, got);
            }
        }
        c.close();
        db.close();
    }

    private static String[] concat(String[] a, String[] b) {
        // Copies a with room for b, then appends b after a's elements.
        String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Reads the column from the first User row, or null when the table is empty.
     */
    private String user(String column) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + column + " FROM User", null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return v;
    }

    private static String today() {
        // Formats with the default time zone as yyyy-MM-dd, the form the launch test expects in
        // DownloadDate.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
