/*
 * Creates the app's SQLite schema of six tables the first time the database file is opened, and
 * offers one call that forces that opening. SQLiteOpenHelper runs onCreate only for a file that
 * does not exist yet, so screens and the tests' helpers open the database with getReadableDatabase
 * or getWritableDatabase and find the tables already there.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's SQLite database: the user's session and security settings and the catalogue lists
 * cached from the server.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "zet_mobile.db";

    public DatabaseHelper(Context context) {
        // The version is 1 with the default cursor factory; onCreate runs only on a new file, so
        // an existing database keeps its tables unless this number is raised and onUpgrade handles
        // it.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // User holds one session row. ExpDate and RefreshExpDate are INTEGER times in epoch
        // seconds, as the tests write them.
        db.execSQL("CREATE TABLE User (ID TEXT, MobilePhone TEXT, AccessToken TEXT, RefreshToken TEXT,"
                + " ExpDate INTEGER, RefreshExpDate INTEGER, DownloadDate TEXT)");
        db.execSQL("CREATE TABLE UserSecurity (ID TEXT, MobilePhone TEXT, PinCode TEXT, FingerPrint TEXT,"
                + " Question TEXT, Answer TEXT)");
        db.execSQL("CREATE TABLE DostupnieUslugi (Soc TEXT, Commercial TEXT, Taj_commercial_name TEXT,"
                + " Taj_description TEXT, Service_type_comment TEXT, Description TEXT, Service_type TEXT,"
                + " Internet_start_balance TEXT, Invoice_start_balance TEXT, Outvoice_start_balance TEXT,"
                + " Sms_start_balance TEXT, Init_money TEXT, Url TEXT, Lifetime INTEGER)");
        db.execSQL("CREATE TABLE DostupnieTarifPlani (Ensemble TEXT, Commercial TEXT, Ensemble_kit TEXT,"
                + " Description TEXT, Internet_start_balance TEXT, Invoice_start_balance TEXT,"
                + " Outvoice_start_balance TEXT, Sms_start_balance TEXT, Charge TEXT, Lifetime INTEGER)");
        db.execSQL("CREATE TABLE Rouming (ID TEXT, Name TEXT, Description TEXT)");
        db.execSQL("CREATE TABLE MapMarkers (Region TEXT, Address TEXT, Information TEXT, Latitude REAL,"
                + " Longitude REAL, Zoom TEXT, Type TEXT)");
    }

    /**
     * The version stays at 1, so Android never calls this method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Makes sure the database file and its tables exist before a caller reads them. */
    public void updateDataBase() throws IOException {
        // Opening the writable database is what runs onCreate on a missing file. The handle it
        // returns is not kept.
        getWritableDatabase();
    }
}
