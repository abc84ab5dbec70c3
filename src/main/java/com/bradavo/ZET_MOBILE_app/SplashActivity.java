package com.bradavo.ZET_MOBILE_app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Launch screen. A stored refresh expiry later than now means a session exists and the user goes
 * to the menu; an expired stored session goes to loginaftersixtydays, and no stored user to first_step.
 */
public class SplashActivity extends AppCompatActivity {
    DatabaseHelper mDBHelper;
    String subs_key;
    String dialog;
    long exp=0;
    @Override
    @TargetApi(26)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The "dialog" preference is reset to "1" on every launch. commit writes synchronously,
        // before any later screen reads it.
        dialog = "1";
        SharedPreferences global = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = global.edit();
        editor.putString("dialog",dialog);
        editor.commit();
        mDBHelper = new DatabaseHelper(this);
        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }
        SQLiteDatabase db2 = mDBHelper.getWritableDatabase();
        String downloaddate =null;
        Cursor cusr = db2.rawQuery("SELECT * FROM User", null);
        try {
            // Moves from before-first to the first row. On an empty table the getString calls
            // throw and land in the catch below.
            cusr.move(1);
            String refresh_token = cusr.getString(cusr.getColumnIndex("RefreshToken"));
            String phone = cusr.getString(cusr.getColumnIndex("MobilePhone"));
            // The phone number doubles as the subs_key passed to every following screen.
            subs_key = phone;
            exp = cusr.getLong(cusr.getColumnIndex("RefreshExpDate"));
            cusr.close();
            db2.close();
            // a missing token still counts as no session
            Log.d("refresh_token", "length " + refresh_token.length());
        }
        catch (Exception e){
            // Any failure here means no session. With exp=0 the check below is always false.
            cusr.close();
            mDBHelper.close();
            subs_key =null;
            exp=0;
        }


        // RefreshExpDate is compared in seconds. For example, 12,345,678 ms becomes 12,345 s.
        long unixTime = System.currentTimeMillis() / 1000L;
        Log.d("unixTime",String.valueOf(unixTime));
        if(exp > unixTime) {
            Date c = Calendar.getInstance().getTime();
            // DownloadDate must be stored in this same yyyy-MM-dd form, or the equality check
            // never matches.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(c);
            Log.d("formattedDate", String.valueOf(formattedDate));
            // db2 was closed above, so the database is opened again.
            mDBHelper = new DatabaseHelper(this);
            try {
                mDBHelper.updateDataBase();
            } catch (IOException mIOException) {
                throw new Error("UnableToUpdateDatabase");
            }
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            Cursor cr = db.rawQuery("SELECT * FROM User", null);
            cr.moveToFirst();
            while (!cr.isAfterLast()) {
                downloaddate = cr.getString(cr.getColumnIndex("DownloadDate"));
                Log.d("download_date",downloaddate);
                Log.d("DownloadDateMenu",cr.getString(cr.getColumnIndex("DownloadDate")));
                cr.moveToNext();
            }
            cr.close();
            db.close();
            // Data already downloaded today means going straight to the menu. Otherwise call_http
            // is started on a worker thread (its token check waits for a reply that Volley delivers
            // on the main thread) and the menu opens after a fixed 3 s delay.
            if (formattedDate.equals(downloaddate)) {
                Log.d("dateisOk", String.valueOf(downloaddate));
                Intent nextActivity = new Intent(this, MenuNavigation.class);
                nextActivity.putExtra("subs_key", subs_key);
                startActivity(nextActivity);
                finish();
            } else {
                final httprequests call = new httprequests(getApplicationContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        call.call_http();
                    }
                }).start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent in = new Intent(SplashActivity.this, MenuNavigation.class);
                        in.putExtra("subs_key", subs_key);
                        startActivity(in);
                        finish();
                    }
                }, 3000);
                Log.d("dateisnoOk",downloaddate+"1515");
            }
         }
        else {
            // With no valid session, a stored user whose session expired gets loginaftersixtydays
            // and no stored user gets first_step, after 2 s without a subs_key.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent in = new Intent(SplashActivity.this, subs_key != null ? loginaftersixtydays.class : first_step.class);
                    startActivity(in);
                    finish();
                }
            }, 2000);
        }
    }
    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing the splash.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }
}
