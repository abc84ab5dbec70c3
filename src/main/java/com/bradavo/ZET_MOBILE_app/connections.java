package com.bradavo.ZET_MOBILE_app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

/**
 * Builds the operator server's request URLs. The parameters sit in the path, as token_check builds
 * them, and callers append their own "&name=value" pairs.
 */
public class connections {

    /** The server address, kept in the default preferences under "server_address". */
    static String server(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_address", "http://203.0.113.10:1405/");
    }

    /**
     * Once a session exists the key is the access token from token_check.check, which refreshes an
     * expired one first (it blocks, so off the UI thread then); before sign-in there is no key.
     */
    static String get(int type, String subs_key, Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT RefreshToken FROM User", null);
        boolean session = cursor.moveToFirst() && cursor.getString(0) != null;
        cursor.close();
        helper.close();
        String key = session ? token_check.check(context) : "";
        return server(context) + "type=" + type + "&subs=992" + subs_key + "&ip=203.0.113.10&agent=Opera"
                + "&long=38.1512322541256&lat=22.142565147782&accur=20&imei=874565412365478541"
                + "&device=android&date=20180202&key=" + key;
    }
}
