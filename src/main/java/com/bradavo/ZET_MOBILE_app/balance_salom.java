/*
 * Keeps a home-screen widget showing the user's balance, credit and four usage counters. Each
 * update comes either from the system's onUpdate or from the widget's own refresh button. It
 * stamps the current time on the widget and starts a worker thread that runs http. http reads the
 * phone number from the first User row of the local database, builds a URL from it with
 * connections.get and sends one Volley GET. The response listener parses the JSON and pushes a
 * full RemoteViews update. The static database fields and subs_key are shared by every call, and
 * http guards them by being synchronized.
 */
package com.bradavo.ZET_MOBILE_app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class balance_salom extends AppWidgetProvider {
    /**
     * Set afresh by every http call and used only inside that call; static because http and
     * updateAppWidget are static.
     */
    private static DatabaseHelper mDBHelper;
    private static SQLiteDatabase mDb;
    /**
     * Phone number from the MobilePhone column of the first User row, overwritten on each http
     * call just before it builds the request URL.
     */
    static String subs_key;

    /**
     * Shows the request time at once and re-arms the refresh button, while the balance fields wait
     * for the reply handled in http; a tap at 14:05:09 shows "14:05:09" now, and the reply later
     * overwrites it with its own arrival time.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        String timeStamp;
        // HH is the 24-hour hour, so the text reads like 14:05:09 with no date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        Log.d("cal", String.valueOf(cal));
        timeStamp = dateFormat.format(cal.getTime());
        // On a worker thread: the token check in http waits for a reply delivered on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                http(context, appWidgetManager,appWidgetId);
            }
        }).start();
        RemoteViews updateV = new RemoteViews(context.getPackageName(), R.layout.balance_salom);
        updateV.setTextViewText(R.id.tw_refresh, timeStamp);
        updateV.setOnClickPendingIntent(R.id.iv_refresh, refreshIntent(context, appWidgetId));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        PendingIntent trendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        appWidgetManager.updateAppWidget(appWidgetId, updateV);
    }

    /** The refresh button's broadcast: an update of this widget alone. */
    private static PendingIntent refreshIntent(Context context, int appWidgetId) {
        Intent intent_update = new Intent(context, balance_salom.class);
        intent_update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent_update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        // The widget id doubles as the request code, so each widget gets its own PendingIntent;
        // with one shared code, intents that differ only in their extras would resolve to the same
        // PendingIntent.
        return PendingIntent.getBroadcast(context, appWidgetId, intent_update, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Called for every widget on the system's schedule and, through onReceive, for a single widget
     * when its refresh button fires.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
            // Shown once per widget id, so two placed widgets show it twice.
            Toast.makeText(context, "Виджет обновился! ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the ACTION_APPWIDGET_UPDATE broadcast from the refresh button into
        // an onUpdate call with the ids it carries, which is how a tap reaches updateAppWidget.
        super.onReceive(context, intent);
    }

    // Each widget updates on its own thread, and they share mDBHelper and mDb, so one runs at a time.
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static synchronized void http(final Context context, final AppWidgetManager appWidgetManager,int appWidgetId)
    {
        Log.d("f", "meha");
        // A new helper per call; the static field is reused only within this call.
        mDBHelper = new DatabaseHelper(context);

        try {
            // updateDataBase must finish before the database is opened; an IOException here ends
            // the worker thread with an Error, and the widget keeps only the time updateAppWidget
            // already set.
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }

        try {
            mDb = mDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        // Only the first row is read, so with several rows the first one stored wins.
        Cursor CurSubsKey = mDb.rawQuery("SELECT * FROM User", null);

        // The cursor starts before the first row, so move(1) lands on row 0 and returns false when
        // User is empty; then no request is sent and the widget shows just the timestamp.
        if (!CurSubsKey.move(1)) {
            CurSubsKey.close();
            mDBHelper.close();
            return;
        }
        subs_key = CurSubsKey.getString(CurSubsKey.getColumnIndex("MobilePhone"));
        Log.d("ctn",subs_key);
        // The database is closed before any network work, so nothing stays open during the wait of
        // up to 90 seconds for the reply.
        mDb.close();
        mDBHelper.close();
        CurSubsKey.close();
        // A fresh queue per call; both listeners stop it once the single request ends.
        final RequestQueue queue = Volley.newRequestQueue(context);
        // The URL is built from the phone number; this GET is the only request sent per update.
        String url_encrypt =connections.get(2, subs_key, context);
        final StringRequest myReq = new StringRequest(Request.Method.GET, url_encrypt,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        Log.d("response_1","dfsfdsfsfdsdfsdfsfsdfdsf");
                        Log.d("response_1", response);
                        Log.d("response_encyrpt", response);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent intent1 = PendingIntent.getActivity(context, 0, intent, 0);
                        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.balance_salom);
                        // A reply that is not JSON, or that lacks a "response" object, returns
                        // before updateAppWidget, so the widget keeps the request time set
                        // earlier.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        JSONObject responseJSON = null;
                        try {
                            responseJSON = jsonObject.getJSONObject("response");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // A missing status leaves 0, which skips every usage field but still
                        // stamps the reply time below.
                        int status = 0;
                        try {
                            status = responseJSON.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only status 200 fills in the figures; any other value produces an update
                        // that carries just the time and the refresh click.
                        if (status == 200) {
                            JSONObject data = null;
                            try {
                                data = responseJSON.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONObject onnet = null;
                            try {
                                onnet = data.getJSONObject("onnet");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int onnet_now = 0;
                            int onnet_start = 0;
                            try {
                                onnet_now = onnet.getInt("now");
                                onnet_start = onnet.getInt("start");
                                Log.d("onnet_bal", String.valueOf(onnet_now));
                                // start becomes the bar's maximum and now its position; start 500
                                // and now 120 fill 24% of the bar, and the text beside it shows
                                // 120.
                                updateViews.setProgressBar(R.id.progressONNET, onnet_start, onnet_now, false);
                                updateViews.setTextViewText(R.id.UdageOnnet, String.valueOf(onnet_now));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("onnet:", onnet_now + ";  " + onnet_start);
                            // The ofnet, sms and mb blocks repeat the onnet pattern, each with its
                            // own bar and text view.
                            JSONObject ofnet = null;
                            try {
                                ofnet = data.getJSONObject("ofnet");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int ofnet_now = 0;
                            int ofnet_start = 0;
                            try {
                                ofnet_now = ofnet.getInt("now");
                                ofnet_start = ofnet.getInt("start");
                                updateViews.setProgressBar(R.id.progressOther, ofnet_start, ofnet_now, false);
                                updateViews.setTextViewText(R.id.OtherUsage, String.valueOf(ofnet_now));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("ofnet:", ofnet_now + ";  " + ofnet_start);
                            JSONObject sms = null;
                            try {
                                sms = data.getJSONObject("sms");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int sms_now = 0;
                            int sms_start = 0;
                            try {
                                sms_now = sms.getInt("now");
                                sms_start = sms.getInt("start");
                                updateViews.setProgressBar(R.id.progressSMS, sms_start, sms_now, false);
                                updateViews.setTextViewText(R.id.SMSusage, String.valueOf(sms_now));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("sms:", sms_now + ";  " + sms_start);
                            JSONObject mb = null;
                            try {
                                mb = data.getJSONObject("mb");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            int mb_now = 0;
                            int mb_start = 0;
                            try {
                                mb_now = mb.getInt("now");
                                mb_start = mb.getInt("start");
                                updateViews.setProgressBar(R.id.progressMb, mb_start, mb_now, false);
                                updateViews.setTextViewText(R.id.MBUsage, String.valueOf(mb_now));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("mb:", mb_now + ";  " + mb_start);
                            JSONObject bal = null;
                            try {
                                bal = data.getJSONObject("bal");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Balance is read as a double and credit as an int, so getInt
                            // truncates a credit sent with a fraction, for example 12.7 to 12.
                            double now = 0;
                            int credit = 0;
                            try {
                                now = bal.getDouble("now");
                                credit = bal.getInt("credit");
                                updateViews.setTextViewText(R.id.prinuleval, String.valueOf(credit) + " tjs");
                                // %.2f rounds to two places in the default locale, so 15.3 shows
                                // as "15.30 tjs", and some locales print a comma instead of the
                                // dot.
                                updateViews.setTextViewText(R.id.balanceval, String.valueOf(String.format("%.2f", now) + " tjs"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("now:", now + ";  " + credit);
                        }
                        // The time is taken when the reply arrives, so it marks the response
                        // rather than the tap.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                        Calendar cal = Calendar.getInstance();
                        Log.d("cal", String.valueOf(cal));
                        String timeStamp = dateFormat.format(cal.getTime());
                        updateViews.setTextViewText(R.id.tw_refresh, String.valueOf(timeStamp));
                        // The full update replaces the widget's views, so they carry the refresh click again.
                        updateViews.setOnClickPendingIntent(R.id.iv_refresh, refreshIntent(context, appWidgetId));
                        // Instruct the widget manager to update the widget
                        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                        Log.d("response_en", "7777777777");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On timeout or network error only the queue is stopped; the widget keeps
                        // the time updateAppWidget set when the request started.
                        queue.stop();
                    }
                });
        // A 90000 ms timeout, zero retries and a zero backoff multiplier: one attempt that may
        // wait up to 90 seconds.
        myReq.setRetryPolicy(new DefaultRetryPolicy(90000,0,0));
        queue.add(myReq);

        // http returns here without waiting. The synchronized lock covers the database read and
        // the enqueue but not the reply, so replies for several widgets may arrive in any order.
        Log.d("response_encyrpt", "454545454");
    }
}
