/*
 * Gives each Robolectric test an operator server of its own on a free port, and points the app's
 * "server_address" preference at it before the test runs; the server is stopped after the test.
 * The helpers build the state the screens expect. signIn writes the session rows, refreshCatalogue
 * fills the cached tables through the app's own refresh, and setUser and store edit single
 * columns. waitFor pumps the main looper until asynchronous replies land. open, nextScreen and
 * toast drive activities and read what they started or showed.
 */
package com.bradavo.ZET_MOBILE_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import operatorstub.OperatorServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh operator server stand-in that the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected OperatorServer server;
    protected Application app;

    @Before
    public void startServer() {
        // Port 0 lets the system pick a free port, so the address has to be read from address()
        // after start.
        server = OperatorServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so connections.server already reads the new
        // address when a screen builds its first URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_address", server.address()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs ctn up with the stand-in (requests 15 and 27) and stores the session as sign-up does. */
    protected void signIn(String ctn) throws Exception {
        // Request 15 goes first and its reply is ignored. Request 27 then returns the access and
        // refresh tokens and their expiry times.
        request(15, ctn, "");
        JSONObject tokens = request(27, ctn, "");
        ContentValues user = new ContentValues();
        user.put("ID", "1");
        user.put("MobilePhone", ctn);
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Both tables are emptied, so each call leaves exactly one User row and one UserSecurity
        // row for the app's single-row reads and its ID=1 updates.
        db.delete("User", null, null);
        db.delete("UserSecurity", null, null);
        // UserSecurity gets only ID and MobilePhone, so PinCode and FingerPrint start as null. The
        // same ContentValues is then extended with the token columns and inserted into User.
        db.insert("UserSecurity", null, user);
        user.put("AccessToken", tokens.getString("access_token"));
        user.put("RefreshToken", tokens.getString("refresh_token"));
        user.put("ExpDate", tokens.getLong("exp"));
        user.put("RefreshExpDate", tokens.getLong("refresh_exp"));
        user.put("DownloadDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        db.insert("User", null, user);
        db.close();
    }

    /** The "data" of a request sent straight to the stand-in, without a key. */
    protected JSONObject request(int type, String ctn, String extra) throws Exception {
        // The URL is the server address plus type and the number with "992" in front, with no key
        // and no device fields. A non-empty extra must start with "&".
        try (InputStream in = new URL(server.address() + "type=" + type + "&subs=992" + ctn + extra).openStream()) {
            // The reply goes into a 65536-byte buffer. The loop ends when read returns -1 at the
            // end of the stream, or returns 0 once no room is left.
            byte[] body = new byte[1 << 16];
            int n = 0;
            for (int r; (r = in.read(body, n, body.length - n)) > 0; ) n += r;
            // The body must have the shape {"response":{"data":{...}}}; getJSONObject throws
            // JSONException if either level is missing, and the test then fails.
            return new JSONObject(new String(body, 0, n, StandardCharsets.UTF_8))
                    .getJSONObject("response").getJSONObject("data");
        }
    }

    /** Fills the catalogue tables as the launcher's refresh does, and waits for it. */
    protected void refreshCatalogue() {
        // call_http answers asynchronously, so the four tables are polled until each of them holds
        // at least one row.
        new httprequests(app).call_http();
        waitFor(() -> count("DostupnieUslugi") > 0 && count("DostupnieTarifPlani") > 0
                && count("Rouming") > 0 && count("MapMarkers") > 0);
    }

    /** Sets column in the stored User row. */
    protected void setUser(String column, Object value) {
        ContentValues cv = new ContentValues();
        // String.valueOf turns numbers into text; for example, 99 becomes "99", which the INTEGER
        // affinity of the ExpDate columns stores as a number again.
        cv.put(column, String.valueOf(value));
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // There is no where clause, so every User row changes; after signIn that is the single
        // session row.
        db.update("User", cv, null, null);
        db.close();
    }

    /** Sets column in the stored UserSecurity row. */
    protected void store(String column, String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Only the row with ID 1 changes. A null value clears the column, as the lock test does to
        // remove the PIN.
        db.update("UserSecurity", cv, "ID=1", null);
        db.close();
    }

    protected int count(String table) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        // queryNumEntries counts the rows with SELECT COUNT(*) on the table.
        int n = (int) android.database.DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return n;
    }

    /** Runs the main looper (where Volley delivers replies) until the condition holds, 20 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 20 seconds in nanoseconds; nanoTime does not jump when the wall clock
        // changes.
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            // idle runs every task already due on the paused main looper, which delivers the
            // replies posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting");
            try {
                // The short sleep gives the network threads time to work before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> screen, String subsKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("subs_key", subsKey);
        // setup takes the activity through create, start, resume and visible, so onCreate has run
        // and its listeners are set when the activity is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The class name of the next activity that activity started, or null. */
    protected static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each started intent is reported
        // only once.
        return next == null ? null : next.getComponent().getClassName();
    }

    protected static String toast() {
        // Returns null when no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }
}
