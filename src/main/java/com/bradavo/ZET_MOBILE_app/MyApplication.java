/*
 * Each time the app returns to the foreground, chooses which unlock screen to show from what the
 * local database holds. onCreate refreshes the database once and registers this object for process
 * lifecycle events. The ON_START handler reads the phone number from User and the PIN and
 * fingerprint setting from UserSecurity, then starts the fingerprint screen, the PIN lock screen
 * or nothing. The ON_STOP and ON_RESUME handlers only log.
 */
package com.bradavo.ZET_MOBILE_app;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.IOException;

public class MyApplication extends Application implements LifecycleObserver {
    /**
     * FP and code are reset and re-read on every foregrounding, while subs_key is not reset, so it
     * keeps its old value when User has no rows.
     */
    String FP,subs_key;
    String code = null;
    private DatabaseHelper mDBHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mDBHelper = new DatabaseHelper(this);


        try
        {

            // The database must be current before the first ON_START query; an IOException stops
            // the app with an Error.
            mDBHelper.updateDataBase();
        }
        catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }
        // Observing ProcessLifecycleOwner gives events for the app as a whole, not for any single
        // activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        Log.d("2", "2");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Log.d("MyApp", "App in background");
        Log.d("1", "1");


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onAppResumed() {
        Log.d("MyApp", "App in RESUME");
        Log.d("2", "2");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        // App in foreground


        SQLiteDatabase mDb = mDBHelper.getWritableDatabase();
        Log.d("3", "3");

        Cursor numCur = mDb.rawQuery("SELECT * FROM User", null);
        numCur.moveToFirst();
        while (!numCur.isAfterLast())
        {

            // The last row wins: subs_key ends as the final row's MobilePhone.
            subs_key = numCur.getString(numCur.getColumnIndex("MobilePhone"));
            numCur.moveToNext();

        }
        numCur.close();
        Log.d("4", "4");
        Cursor curd = mDb.rawQuery("SELECT * FROM UserSecurity",null);
        curd.moveToFirst();
        // code is reset before reading so that a PIN removed since the last foregrounding no
        // longer counts.
        code = null;
        while (!curd.isAfterLast()) {

            code = curd.getString(curd.getColumnIndex("PinCode"));
            Log.d("codeAPPL", (code != null) + "kkkkkkk");
            curd.moveToNext();


        }
        Log.d("codeAPPL4444", (code != null) + "kkkkk4444kk");
        curd.close();

        FP = null;
        Cursor fpCur = mDb.rawQuery("SELECT * FROM UserSecurity",null);
        fpCur.moveToFirst();
        while (!fpCur.isAfterLast()) {

            FP = fpCur.getString(fpCur.getColumnIndex("FingerPrint"));

            fpCur.moveToNext();


        }

        fpCur.close();
        mDb.close();
        Log.d("5", "5");
        // With no PIN and no fingerprint, nothing is shown. A fingerprint without a PIN, or both
        // together, open the fingerprint screen, and a PIN alone opens LockScreen.
        if (code == null && FP == null){
            Log.d("MyApp", "App in foreground with no code");
            Log.d("0", "0");
        }
        else if (code == null){
            Log.d("6", "6");
            Intent intent1 = new Intent(MyApplication.this, fingerprint.class);
            // NEW_TASK is needed because the activity is started from the Application context
            // rather than from an activity.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("subs_key",subs_key);
            Log.d("ctn", subs_key);
            startActivity(intent1);
            Log.d("MyApp", "App in foreground");
        }
        else if (FP == null){
            Log.d("7", "7");
            Intent intent1 = new Intent(MyApplication.this, LockScreen.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("subs_key",subs_key);
            Log.d("ctn", subs_key);
            startActivity(intent1);
            Log.d("MyApp", "App in foreground");
        }
        else {
            Log.d("8", "8");
            Intent intent1 = new Intent(MyApplication.this, fingerprint.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("subs_key",subs_key);
            Log.d("ctn", subs_key);
            startActivity(intent1);
            Log.d("MyApp", "App in foreground");
        }
    }
}
