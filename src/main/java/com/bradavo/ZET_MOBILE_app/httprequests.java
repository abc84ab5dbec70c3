/*
 * Downloads catalog data for the phone number stored in the local User table and mirrors it into
 * SQLite tables: price plans into DostupnieTarifPlani and services into DostupnieUslugi, and, from
 * call_http, also roaming entries into Rouming, map markers into MapMarkers and a download date on
 * User. Each of the three methods first refreshes the database through DatabaseHelper, reads the
 * MobilePhone column of the first User row into subs_key, and builds request URLs with
 * connections.get. Every request runs on its own Volley queue, which its response or error
 * listener stops after the single reply. A listener replaces a table only when the reply's
 * response.status is 200: it empties the table, then inserts one row per entry found under the
 * keys "0", "1" and so on. call_http sends four such requests at once, so their handlers may
 * finish in any order.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class httprequests {
    /**
     * Phone number taken from the MobilePhone column of the first User row; each method overwrites
     * it before building its URLs, so a request uses the value read when its method was called.
     */
    String subs_key;
    /**
     * Used only for the User lookup at the start of each method and closed right after; the
     * response listeners open their own handles from the helper instead.
     */
    private SQLiteDatabase mDb;
    /**
     * Context used to create the DatabaseHelper and each Volley queue, and passed to
     * connections.get when building URLs.
     */
    private Context mContext;

    /**
     * Only stores the context; no database or network work happens until one of the request
     * methods is called.
     */
    public httprequests(Context context) {
        mContext = context;
    }

    // Getting list of price plan
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http_price_plan() {
        //creating DataBase connection and getting subscriber key from user table
        DatabaseHelper mDBHelper = new DatabaseHelper(mContext);

        // Fetches the available price plans and replaces DostupnieTarifPlani with them.
        // updateDataBase runs before the User query; an IOException from it becomes an unchecked
        // Error, so the method stops before any request is sent.
        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }

        // This handle serves only the one-off User lookup and is closed before the request is
        // queued.
        mDb = mDBHelper.getWritableDatabase();

        // SELECT * returns every column of User, but only MobilePhone is read.
        Cursor res = mDb.rawQuery("SELECT * FROM User", null);
        // A new cursor sits before the first row, so move(1) lands on row 0; if User is empty the
        // cursor stays out of range and getString throws, ending the method without a request.
        res.move(1);
        // With more than one User row, only the first one's MobilePhone becomes the subscriber
        // key.
        subs_key = res.getString(res.getColumnIndex("MobilePhone"));
        Log.d("ctn", subs_key);
        res.close();
        mDb.close();
        // One ContentValues is reused for every row of the reply; each row puts the same ten
        // columns, so the previous row's values are overwritten before each insert rather than
        // carried over.
        ContentValues cv = new ContentValues();
        // A fresh queue per request; Volley.newRequestQueue starts its worker threads at once, and
        // both listeners stop it after the single reply so those threads do not keep running.
        final RequestQueue queue = Volley.newRequestQueue(mContext);

        // The URL comes from connections.get with selector 18 and the phone number; call_http
        // builds its price plan request with the same selector.
        final String requestUrl = connections.get(18, subs_key, mContext);

        // Request a string response from the provided URL.
        StringRequest stringRequest2 = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue holds only this request, so it is stopped as soon as the reply
                        // arrives.
                        queue.stop();
                        try {
                            // The body must be a JSON object whose "response" member holds an
                            // integer "status"; a non-JSON body or a missing member throws
                            // JSONException, which is caught below and leaves the table as it was.
                            JSONObject hParsePriceplan = new JSONObject(response);
                            JSONObject jErrorCode = hParsePriceplan.getJSONObject("response");
                            int jVal = jErrorCode.getInt("status");
                            // Any status other than 200 leaves DostupnieTarifPlani untouched and
                            // writes nothing.
                            if (jVal == 200) {
                                // data.available is read and measured before the delete, so a 200
                                // reply lacking either key throws and the old plans remain.
                                JSONObject jobdostupn = jErrorCode.getJSONObject("data");
                                JSONObject dostupniePP = jobdostupn.getJSONObject("available");
                                int lengtr = dostupniePP.length();

                                Log.d("dostupniePP.length()", String.valueOf(lengtr));

                                // A new writable handle is opened from the helper captured from
                                // the enclosing method, because mDb was closed before the request
                                // was sent.
                                SQLiteDatabase dostupniePPTabe = mDBHelper.getWritableDatabase();
                                // A null where clause removes every row, so after a complete loop
                                // the table holds only this reply's plans; the returned count is
                                // only logged.
                                int dalet = dostupniePPTabe.delete("DostupnieTarifPlani", null, null);
                                Log.d("dd", "deleted rows count = " + dalet);

                                // Members are looked up by the text of the index, so available
                                // must use consecutive keys starting at "0". Example: keys
                                // "0","1","2" give length 3 and three inserts; keys "1","2" give
                                // length 2, getJSONObject("0") throws on the first pass, and the
                                // already emptied table stays empty.
                                for (int i = 0; i < lengtr; i++) {
                                    JSONObject pricePlan_element = dostupniePP.getJSONObject(String.valueOf(i));


                                    // Each text field makes a round trip: URLEncoder with
                                    // iso8859-1 writes each character as its ISO-8859-1 byte,
                                    // percent-escaped where needed, and URLDecoder with UTF-8
                                    // reads those bytes back as UTF-8. This repairs text whose
                                    // UTF-8 bytes arrived as single Latin-1 characters; for
                                    // example the two characters U+00D0 U+0091 become %D0%91 and
                                    // then the single letter Б. Plain ASCII passes through
                                    // unchanged, and getString also returns JSON numbers as their
                                    // text.
                                    String EnsembleP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("ensemble"), "iso8859-1"), "UTF-8");
                                    cv.put("Ensemble", EnsembleP);
                                    String CommercialP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("commercial"), "iso8859-1"), "UTF-8");
                                    cv.put("Commercial", CommercialP);
                                    String EnsembleKitNameP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("ensemble_kit"), "iso8859-1"), "UTF-8");
                                    cv.put("Ensemble_kit", EnsembleKitNameP);
                                    String DescriptionP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("description"), "iso8859-1"), "UTF-8");
                                    cv.put("Description", DescriptionP);

                                    String InetrStartBBalanceP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("internet_start_balance"), "iso8859-1"), "UTF-8");
                                    // The repaired balance is compared with the infinity sign
                                    // U+221E; exactly that value is stored as the fixed word
                                    // Безлимит, and any other text is stored as received.
                                    if (InetrStartBBalanceP.equals("\u221e")) {
                                        cv.put("Internet_start_balance", "Безлимит");
                                    } else
                                        cv.put("Internet_start_balance", InetrStartBBalanceP);

                                    // The invoice balance is logged under an empty tag before the
                                    // same infinity check; outvoice and SMS balances follow the
                                    // same rule.
                                    String ivoiceStartBBalanceP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("invoice_start_balance"), "iso8859-1"), "UTF-8");
                                    Log.d("", ivoiceStartBBalanceP);
                                    if (ivoiceStartBBalanceP.equals("\u221e")) {
                                        cv.put("Invoice_start_balance", "Безлимит");
                                    } else
                                        cv.put("Invoice_start_balance", ivoiceStartBBalanceP);

                                    String outvoiceStartBBalanceP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("outvoice_start_balance"), "iso8859-1"), "UTF-8");
                                    if (outvoiceStartBBalanceP.equals("\u221e")) {
                                        cv.put("Outvoice_start_balance", "Безлимит");
                                    } else
                                        cv.put("Outvoice_start_balance", outvoiceStartBBalanceP);

                                    String smsStartBBalanceP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("sms_start_balance"), "iso8859-1"), "UTF-8");
                                    if (smsStartBBalanceP.equals("\u221e")) {
                                        cv.put("Sms_start_balance", "Безлимит");
                                    } else
                                        cv.put("Sms_start_balance", smsStartBBalanceP);

                                    // getInt accepts a JSON number or a numeric string and
                                    // truncates a fraction; anything else throws JSONException,
                                    // which skips the remaining plans while those already inserted
                                    // stay.
                                    int LifetimeP = pricePlan_element.getInt("lifetime");
                                    cv.put("Lifetime", LifetimeP);

                                    // Charge is stored as text, not parsed as a number.
                                    String ChargeP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("charge"), "iso8859-1"), "UTF-8");
                                    cv.put("Charge", ChargeP);
                                    // insert returns the new row id, or -1 if SQLite rejects the
                                    // row; the value is only logged, so the loop carries on either
                                    // way.
                                    long idFromInsertP = dostupniePPTabe.insert("DostupnieTarifPlani", null, cv);
                                    Log.d("DostUiafterJSON:", String.valueOf(idFromInsertP));
                                }
                                // The handle is closed and cv cleared only after a full loop; an
                                // exception inside the loop jumps straight to the catch below.
                                dostupniePPTabe.close();
                                cv.clear();
                            }
                        }
                        catch (JSONException e) {
                            // Parse and encoding failures are printed and swallowed; the caller
                            // has long since returned, so nothing reports them further.
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a timeout, connection failure or HTTP error status the queue is stopped and
                // the table keeps its previous rows.
                queue.stop();
                // Appending a space makes a null message print as "null " rather than passing a
                // null string to Log.d.
                Log.d("onErrorResponse_Volley", error.getMessage() + " ");
            }
        });

        // Timeout 90000 ms, zero retries and backoff multiplier 0: one attempt that fails after 90
        // seconds without a reply.
        stringRequest2.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 0));
        // Add the request to the RequestQueue.
        queue.add(stringRequest2);
    }

    // Getting list of services
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http_services() {
        // Fetches the available services and replaces DostupnieUslugi with them, following the
        // same steps as http_price_plan: refresh the database, read the phone number from User,
        // send one GET on a private queue and rewrite the table on a status 200 reply.
        DatabaseHelper mDBHelper = new DatabaseHelper(mContext);

        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }

        mDb = mDBHelper.getWritableDatabase();

        Cursor res = mDb.rawQuery("SELECT * FROM User", null);
        // move(1) reaches the first row; an empty User table makes getString throw and no request
        // is sent.
        res.move(1);
        subs_key = res.getString(res.getColumnIndex("MobilePhone"));
        Log.d("ctn", subs_key);
        res.close();
        mDb.close();
        // Reused for every service row; each iteration puts all fourteen columns, so nothing from
        // one row reaches the next.
        ContentValues cv = new ContentValues();
        final RequestQueue queue = Volley.newRequestQueue(mContext);

        // Selector 3; call_http sends its services request with the same selector into the same
        // table.
        final String requestUrl = connections.get(3, subs_key, mContext);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only this request is on the queue, so it is stopped on arrival.
                        queue.stop();
                        try {
                            // A non-JSON body or a missing response or status member throws before
                            // the delete, leaving the old services.
                            JSONObject jObj = new JSONObject(response);
                            JSONObject jErrorCode = jObj.getJSONObject("response");
                            int jVal = jErrorCode.getInt("status");
                            if (jVal == 200) {
                                // As in the price plan handler, "data" is read before the table is
                                // emptied, so a 200 body without "data" keeps the old services.
                                JSONObject jobdostupn = jErrorCode.getJSONObject("data");
                                SQLiteDatabase dostupniaUslugiTable = mDBHelper.getWritableDatabase();
                                // Every row is removed, so after a complete loop the table mirrors
                                // data exactly; the returned count is only logged.
                                int dalet = dostupniaUslugiTable.delete("DostupnieUslugi", null, null);
                                Log.d("dd", "deleted rows count = " + dalet);
                                // Here data itself holds the entries, keyed "0" to length-1, with
                                // no inner available object as in the price plan reply.
                                int lengtr = jobdostupn.length();


                                for (int i = 0; i < lengtr; i++) {
                                    // A gap in the keys throws JSONException here. Example: with
                                    // keys "0" and "2", length is 2, entry 0 is inserted, the
                                    // lookup of "1" throws, and the table ends with one row.
                                    JSONObject servces_nelement = jobdostupn.getJSONObject(String.valueOf(i));

                                    // Same ISO-8859-1 encode and UTF-8 decode round trip as for
                                    // price plans, applied to every text field.
                                    String soc = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("soc"), "iso8859-1"), "UTF-8");
                                    cv.put("Soc", soc);
                                    String commercial = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("commercial"), "iso8859-1"), "UTF-8");
                                    cv.put("Commercial", commercial);
                                    String taj_commercial_name = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("taj_commercial_name"), "iso8859-1"), "UTF-8");
                                    cv.put("Taj_commercial_name", taj_commercial_name);
                                    String taj_description = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("taj_description"), "iso8859-1"), "UTF-8");
                                    cv.put("Taj_description", taj_description);
                                    String service_type_comment = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("service_type_comment"), "iso8859-1"), "UTF-8");
                                    cv.put("Service_type_comment", service_type_comment);
                                    String description = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("description"), "iso8859-1"), "UTF-8");
                                    cv.put("Description", description);
                                    String service_type = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("service_type"), "iso8859-1"), "UTF-8");
                                    cv.put("Service_type", service_type);
                                    // Lifetime is the only service field read as an integer; a
                                    // non-numeric value throws and ends the loop with earlier rows
                                    // kept.
                                    int lifetime = servces_nelement.getInt("lifetime");
                                    cv.put("Lifetime", lifetime);
                                    String internet_start_balance = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("internet_start_balance"), "iso8859-1"), "UTF-8");
                                    // The infinity sign maps to the fixed word, exactly as for
                                    // price plans; the other three balances below follow the same
                                    // rule.
                                    if (internet_start_balance.equals("\u221e")) {
                                        cv.put("Internet_start_balance", "Безлимит");
                                    } else
                                        cv.put("Internet_start_balance", internet_start_balance);
                                    String invoice_start_balance = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("invoice_start_balance"), "iso8859-1"), "UTF-8");
                                    Log.d("", invoice_start_balance);
                                    if (invoice_start_balance.equals("\u221e")) {
                                        cv.put("Invoice_start_balance", "Безлимит");
                                    } else
                                        cv.put("Invoice_start_balance", invoice_start_balance);
                                    String outvoice_start_balance = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("outvoice_start_balance"), "iso8859-1"), "UTF-8");
                                    if (outvoice_start_balance.equals("\u221e")) {
                                        cv.put("Outvoice_start_balance", "Безлимит");
                                    } else
                                        cv.put("Outvoice_start_balance", outvoice_start_balance);
                                    String sms_start_balance = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("sms_start_balance"), "iso8859-1"), "UTF-8");
                                    if (sms_start_balance.equals("\u221e")) {
                                        cv.put("Sms_start_balance", "Безлимит");
                                    } else
                                        cv.put("Sms_start_balance", sms_start_balance);
                                    // Init_money and Url are stored as text without the infinity
                                    // check.
                                    String init_money = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("init_money"), "iso8859-1"), "UTF-8");
                                    cv.put("Init_money", init_money);
                                    String url = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("url"), "iso8859-1"), "UTF-8");
                                    cv.put("Url", url);
                                    // The returned id, or -1 for a rejected row, is only logged.
                                    long idFromInsert = dostupniaUslugiTable.insert("DostupnieUslugi", null, cv);
                                    Log.d("DostUiafterJSON:", String.valueOf(idFromInsert));

                                }
                                // Reached only after every entry is stored; an exception inside
                                // the loop leaves the rows inserted so far.
                                dostupniaUslugiTable.close();
                                cv.clear();
                            }
                        }
                        catch (JSONException e) {
                            // Failures are printed only; if the exception came after the delete,
                            // the table is left empty or partly filled.
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors leave DostupnieUslugi unchanged.
                queue.stop();
                Log.d("onErrorResponse_Volley", error.getMessage() + " ");
            }
        });

        // One attempt with a 90-second timeout, as for every request in this class.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 0));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);


    }

    /**
     * Refreshes all cached data at once: services, price plans, roaming entries and map markers,
     * then writes the current date to the User row with ID 1 once the markers are stored. It reads
     * the phone number once and sends four independent GET requests, each on its own queue with
     * its own listeners; none waits for another, so replies and table writes happen in whatever
     * order they arrive.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void call_http() {
        DatabaseHelper mDBHelper = new DatabaseHelper(mContext);

        try {
            // An IOException from updateDataBase becomes an Error, so none of the four requests is
            // sent.
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }

        mDb = mDBHelper.getWritableDatabase();

        Cursor res = mDb.rawQuery("SELECT * FROM User", null);
        // Cursor moved to the first User row; the phone number read here feeds all four URLs.
        res.move(1);
        subs_key = res.getString(res.getColumnIndex("MobilePhone"));
        Log.d("ctn", subs_key);
        res.close();
        // Closed before the requests go out; the handlers reopen the database through mDBHelper,
        // which the anonymous listeners capture from this method.
        mDb.close();
        // This single ContentValues is shared by all four handlers below. Their callbacks run one
        // at a time on the main thread, and each clears it before and after its batch, so columns
        // left by a handler that stopped mid-batch do not reach the next one.
        ContentValues cv = new ContentValues();
        final RequestQueue queue = Volley.newRequestQueue(mContext);

        // Selector 3 again, so this handler and http_services fill DostupnieUslugi from the same
        // kind of reply.
        final String requestUrl = connections.get(3, subs_key, mContext);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops only this queue; queue2 to queue4 keep running until their own
                        // replies arrive.
                        queue.stop();
                        cv.clear();
                        try {
                            // A body that is not JSON or lacks response.status throws before the
                            // delete, so DostupnieUslugi keeps its rows.
                            JSONObject jObj = new JSONObject(response);
                            JSONObject jErrorCode = jObj.getJSONObject("response");
                            int jVal = jErrorCode.getInt("status");
                            if (jVal == 200) {
                                // Same order as http_services: "data" is read before the table is
                                // emptied.
                                JSONObject jobdostupn = jErrorCode.getJSONObject("data");
                                SQLiteDatabase dostupniaUslugiTable = mDBHelper.getWritableDatabase();
                                // All service rows are dropped, then rebuilt from data in key
                                // order.
                                int dalet = dostupniaUslugiTable.delete("DostupnieUslugi", null, null);
                                Log.d("dd", "deleted rows count = " + dalet);
                                int lengtr = jobdostupn.length();


                                // Keys must run from "0" to length-1; for example four entries
                                // keyed "0" to "3" give four inserts, logged in that order.
                                for (int i = 0; i < lengtr; i++) {
                                    JSONObject servces_nelement = jobdostupn.getJSONObject(String.valueOf(i));

                                    // Each text field goes through the ISO-8859-1 to UTF-8 round
                                    // trip described in http_price_plan.
                                    String soc = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("soc"), "iso8859-1"), "UTF-8");
                                    cv.put("Soc", soc);
                                    String commercial = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("commercial"), "iso8859-1"), "UTF-8");
                                    cv.put("Commercial", commercial);
                                    String taj_commercial_name = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("taj_commercial_name"), "iso8859-1"), "UTF-8");
                                    cv.put("Taj_commercial_name", taj_commercial_name);
                                    String taj_description = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("taj_description"), "iso8859-1"), "UTF-8");
                                    cv.put("Taj_description", taj_description);
                                    String service_type_comment = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("service_type_comment"), "iso8859-1"), "UTF-8");
                                    cv.put("Service_type_comment", service_type_comment);
                                    String description = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("description"), "iso8859-1"), "UTF-8");
                                    cv.put("Description", description);
                                    String service_type = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("service_type"), "iso8859-1"), "UTF-8");
                                    cv.put("Service_type", service_type);
                                    // getInt accepts a number or numeric string; any other value
                                    // throws and ends the loop with the earlier rows kept.
                                    int lifetime = servces_nelement.getInt("lifetime");
                                    cv.put("Lifetime", lifetime);
                                    String internet_start_balance = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("internet_start_balance"), "iso8859-1"), "UTF-8");
                                    if (internet_start_balance.equals("\u221e")) {
                                        cv.put("Internet_start_balance", "Безлимит");
                                    } else
                                        cv.put("Internet_start_balance", internet_start_balance);
                                    String invoice_start_balance = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("invoice_start_balance"), "iso8859-1"), "UTF-8");
                                    Log.d("", invoice_start_balance);
                                    if (invoice_start_balance.equals("\u221e")) {
                                        cv.put("Invoice_start_balance", "Безлимит");
                                    } else
                                        cv.put("Invoice_start_balance", invoice_start_balance);
                                    String outvoice_start_balance = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("outvoice_start_balance"), "iso8859-1"), "UTF-8");
                                    if (outvoice_start_balance.equals("\u221e")) {
                                        cv.put("Outvoice_start_balance", "Безлимит");
                                    } else
                                        cv.put("Outvoice_start_balance", outvoice_start_balance);
                                    String sms_start_balance = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("sms_start_balance"), "iso8859-1"), "UTF-8");
                                    if (sms_start_balance.equals("\u221e")) {
                                        cv.put("Sms_start_balance", "Безлимит");
                                    } else
                                        cv.put("Sms_start_balance", sms_start_balance);
                                    String init_money = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("init_money"), "iso8859-1"), "UTF-8");
                                    cv.put("Init_money", init_money);
                                    String url = URLDecoder.decode(URLEncoder.encode(servces_nelement.getString("url"), "iso8859-1"), "UTF-8");
                                    cv.put("Url", url);
                                    // A rejected row returns -1, which is only logged; the loop
                                    // continues.
                                    long idFromInsert = dostupniaUslugiTable.insert("DostupnieUslugi", null, cv);
                                    Log.d("DostUiafterJSON:", String.valueOf(idFromInsert));

                                }
                                // After a full loop the handle is closed and cv emptied for
                                // whichever handler runs next.
                                dostupniaUslugiTable.close();
                                cv.clear();
                            }
                        }
                        catch (JSONException e) {
                            // Errors are printed only; a failure after the delete leaves the table
                            // empty or partial.
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the queue is stopped; DostupnieUslugi keeps its earlier rows.
                queue.stop();
                Log.d("onErrorResponse_Volley", error.getMessage() + " ");
            }
        });

        // One try with a 90-second timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 0));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);





                // Getting list of price plan
                final RequestQueue queue2 = Volley.newRequestQueue(mContext);

                // Selector 18, the same as http_price_plan; queue2 is separate from queue, so the
                // two requests are in flight together.
                final String requestUrl2 = connections.get(18, subs_key, mContext);

                // Request a string response from the provided URL.
                StringRequest stringRequest2 = new StringRequest(Request.Method.GET, requestUrl2,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Stops queue2 only; the other queues are unaffected.
                                queue2.stop();
                                cv.clear();
                                try {
                                    // A missing response, status, data or available member throws
                                    // before the delete, leaving DostupnieTarifPlani as it was.
                                    JSONObject hParsePriceplan = new JSONObject(response);
                                    JSONObject jErrorCode = hParsePriceplan.getJSONObject("response");
                                    int jVal = jErrorCode.getInt("status");
                                    if (jVal == 200) {
                                        JSONObject jobdostupn = jErrorCode.getJSONObject("data");
                                        JSONObject dostupniePP = jobdostupn.getJSONObject("available");
                                        int lengtr = dostupniePP.length();

                                        Log.d("dostupniePP.length()", String.valueOf(lengtr));

                                        SQLiteDatabase dostupniePPTabe = mDBHelper.getWritableDatabase();
                                        // Every plan row is removed before the loop inserts the
                                        // new ones.
                                        int dalet = dostupniePPTabe.delete("DostupnieTarifPlani", null, null);
                                        Log.d("dd", "deleted rows count = " + dalet);

                                        // Plans are read under keys "0" to length-1 of available;
                                        // when available is empty, length is 0 and the table is
                                        // simply left empty.
                                        for (int i = 0; i < lengtr; i++) {
                                            JSONObject pricePlan_element = dostupniePP.getJSONObject(String.valueOf(i));


                                            // Text fields use the same ISO-8859-1 to UTF-8 round
                                            // trip as elsewhere in this class.
                                            String EnsembleP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("ensemble"), "iso8859-1"), "UTF-8");
                                            cv.put("Ensemble", EnsembleP);
                                            String CommercialP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("commercial"), "iso8859-1"), "UTF-8");
                                            cv.put("Commercial", CommercialP);
                                            String EnsembleKitNameP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("ensemble_kit"), "iso8859-1"), "UTF-8");
                                            cv.put("Ensemble_kit", EnsembleKitNameP);
                                            String DescriptionP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("description"), "iso8859-1"), "UTF-8");
                                            cv.put("Description", DescriptionP);

                                            String InetrStartBBalanceP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("internet_start_balance"), "iso8859-1"), "UTF-8");
                                            // The infinity sign is stored as the fixed word; any
                                            // other balance is stored unchanged.
                                            if (InetrStartBBalanceP.equals("\u221e")) {
                                                cv.put("Internet_start_balance", "Безлимит");
                                            } else
                                                cv.put("Internet_start_balance", InetrStartBBalanceP);

                                            String ivoiceStartBBalanceP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("invoice_start_balance"), "iso8859-1"), "UTF-8");
                                            Log.d("", ivoiceStartBBalanceP);
                                            if (ivoiceStartBBalanceP.equals("\u221e")) {
                                                cv.put("Invoice_start_balance", "Безлимит");
                                            } else
                                                cv.put("Invoice_start_balance", ivoiceStartBBalanceP);

                                            String outvoiceStartBBalanceP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("outvoice_start_balance"), "iso8859-1"), "UTF-8");
                                            if (outvoiceStartBBalanceP.equals("\u221e")) {
                                                cv.put("Outvoice_start_balance", "Безлимит");
                                            } else
                                                cv.put("Outvoice_start_balance", outvoiceStartBBalanceP);

                                            String smsStartBBalanceP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("sms_start_balance"), "iso8859-1"), "UTF-8");
                                            if (smsStartBBalanceP.equals("\u221e")) {
                                                cv.put("Sms_start_balance", "Безлимит");
                                            } else
                                                cv.put("Sms_start_balance", smsStartBBalanceP);

                                            // Lifetime is the only plan field read as an integer.
                                            int LifetimeP = pricePlan_element.getInt("lifetime");
                                            cv.put("Lifetime", LifetimeP);

                                            String ChargeP = URLDecoder.decode(URLEncoder.encode(pricePlan_element.getString("charge"), "iso8859-1"), "UTF-8");
                                            cv.put("Charge", ChargeP);
                                            // Only logged; -1 means SQLite rejected the row.
                                            long idFromInsertP = dostupniePPTabe.insert("DostupnieTarifPlani", null, cv);
                                            Log.d("DostUiafterJSON:", String.valueOf(idFromInsertP));
                                        }
                                        // The handle is closed and cv emptied only after every
                                        // plan is stored.
                                        dostupniePPTabe.close();
                                        cv.clear();
                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors leave the plan table unchanged.
                        queue2.stop();
                        Log.d("onErrorResponse_Volley", error.getMessage() + " ");
                    }
                });

                // Single attempt, 90-second timeout.
                stringRequest2.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 0));
                // Add the request to the RequestQueue.
                queue2.add(stringRequest2);

        // Roaming entries use a third queue of their own.
        final RequestQueue queue3 = Volley.newRequestQueue(mContext);
        // Selector 32 with the same phone number.
        final String requestUrl3 = connections.get(32, subs_key, mContext);
        StringRequest stringRequest3 = new StringRequest(Request.Method.GET, requestUrl3,
                new Response.Listener<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onResponse(String response) {
                        // Stops queue3 only.
                        queue3.stop();
                        cv.clear();
                        try {
                            // Only JSONException is caught at this level; encoding failures are
                            // handled per entry inside the loop.
                            JSONObject hParseRoaming = new JSONObject(response);
                            JSONObject jErrorCode = hParseRoaming.getJSONObject("response");
                            int jVal = jErrorCode.getInt("status");
                            if (jVal == 200) {
                                // "data" is read before Rouming is emptied, so a 200 reply without
                                // "data" keeps the old entries.
                                JSONObject jobroaming = jErrorCode.getJSONObject("data");
                                SQLiteDatabase dostupn_roaming = mDBHelper.getWritableDatabase();
                                // All roaming rows are removed before the entries are inserted.
                                int dalet = dostupn_roaming.delete("Rouming", null, null);
                                Log.d("dd", "deleted rows count = " + dalet);
                                int lengthr = jobroaming.length();
                                // Unlike the other handlers, each entry has its own try, so a bad
                                // entry is skipped and the loop goes on. Example: with keys "0",
                                // "1" and "3", length is 3; entries 0 and 1 are inserted, the
                                // lookup of "2" throws and is printed, and the loop ends with two
                                // rows.
                                for (int j = 0; j < lengthr; j++) {
                                    try {
                                        JSONObject roam_element = jobroaming.getJSONObject(String.valueOf(j));
                                        // ID is the loop index as text, so it matches the JSON key
                                        // and restarts at "0" with each download.
                                        cv.put("ID", String.valueOf(j));
                                        Log.d("ID", String.valueOf(roam_element));
                                        // If title or content is missing, the exception comes
                                        // before the insert, so nothing is written for that entry;
                                        // cv still holds the previous entry's name and
                                        // description, but the next entry overwrites all three
                                        // columns.
                                        String Name = URLDecoder.decode(URLEncoder.encode(roam_element.getString("title"), "iso8859-1"), "UTF-8");
                                        Log.d("title", Name);
                                        cv.put("Name", Name);
                                        String Desc = URLDecoder.decode(URLEncoder.encode(roam_element.getString("content"), "iso8859-1"), "UTF-8");
                                        Log.d("content", Desc);
                                        cv.put("Description", Desc);
                                        // The returned id is only logged; -1 marks a rejected row.
                                        long idFromInsert2 = dostupn_roaming.insert("Rouming", null, cv);

                                        Log.d("DostUiafterJSON:", String.valueOf(idFromInsert2));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The handle is closed after the loop even when single entries
                                // failed, because those failures are caught inside it.
                                dostupn_roaming.close();
                                cv.clear();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON or lacks response, status or data is printed
                            // and otherwise ignored.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors leave Rouming unchanged.
                queue3.stop();
                Log.d("onErrorResponse_Volley", error.getMessage() + " ");
            }
        });
        // Single attempt, 90-second timeout.
        stringRequest3.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 0));
        queue3.add(stringRequest3);

        /*Parsing the map markers and saving the download date*/
        final RequestQueue queue4 = Volley.newRequestQueue(mContext);
        // Selector 36; the reply carries the marker list under data.
        final String requestUrl4 = connections.get(36, subs_key, mContext);
        StringRequest stringRequest4 = new StringRequest(Request.Method.GET, requestUrl4,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops queue4 only.
                        queue4.stop();
                        cv.clear();
                        try {
                            // A body that is not JSON or lacks response.status is printed and
                            // ignored, leaving MapMarkers and the download date as they were.
                            JSONObject MapMarkers = new JSONObject(response);
                            JSONObject j_MapMark = MapMarkers.getJSONObject("response");
                            int jVal = j_MapMark.getInt("status");
                            if (jVal == 200) {
                                // Markers are wiped only after "data" has been read.
                                JSONObject jobgetMarkers = j_MapMark.getJSONObject("data");
                                // Every marker row is removed before the new list is inserted.
                                SQLiteDatabase mapMarkersTabel = mDBHelper.getWritableDatabase();
                                int dalet = mapMarkersTabel.delete("MapMarkers", null, null);
                                Log.d("dd", "deleted rows count = " + dalet);
                                int lengtr = jobgetMarkers.length();

                                // Markers are read under keys "0" to length-1; a gap throws
                                // JSONException and ends the handler before the date is written.
                                for (int h = 0; h < lengtr; h++) {
                                    JSONObject getMapMarkers = jobgetMarkers.getJSONObject(String.valueOf(h));

                                    // Region, address, information, zoom and type are stored as
                                    // repaired text; zoom stays text, not a number.
                                    String Region = URLDecoder.decode(URLEncoder.encode(getMapMarkers.getString("region"), "iso8859-1"), "UTF-8");
                                    cv.put("Region", Region);
                                    String Address = URLDecoder.decode(URLEncoder.encode(getMapMarkers.getString("address"), "iso8859-1"), "UTF-8");
                                    cv.put("Address", Address);
                                    String Information = URLDecoder.decode(URLEncoder.encode(getMapMarkers.getString("information"), "iso8859-1"), "UTF-8");
                                    cv.put("Information", Information);
                                    // Latitude and longitude are parsed with Double.valueOf after
                                    // the text repair, and may arrive as JSON numbers or strings;
                                    // "12.5" is stored as the number 12.5, while text that is not
                                    // a number throws NumberFormatException, which ends the loop
                                    // with earlier markers kept and skips the date update.
                                    double Latitude = Double.valueOf(URLDecoder.decode(URLEncoder.encode(getMapMarkers.getString("latitude"), "iso8859-1"), "UTF-8"));
                                    cv.put("Latitude", Latitude);
                                    Double Longitude = Double.valueOf(URLDecoder.decode(URLEncoder.encode(getMapMarkers.getString("longitude"), "iso8859-1"), "UTF-8"));
                                    cv.put("Longitude", Longitude);
                                    String Zoom = URLDecoder.decode(URLEncoder.encode(getMapMarkers.getString("zoom"), "iso8859-1"), "UTF-8");
                                    cv.put("Zoom", Zoom);
                                    String Type = URLDecoder.decode(URLEncoder.encode(getMapMarkers.getString("type"), "iso8859-1"), "UTF-8");
                                    cv.put("Type", Type);
                                    // Only logged; -1 means the row was rejected and the loop goes
                                    // on.
                                    long idFromMapInsert = mapMarkersTabel.insert("MapMarkers", null, cv);

                                    Log.d("idUInsert", String.valueOf(idFromMapInsert));
                                }
                                // The marker handle is closed and cv cleared so the User update
                                // below sets DownloadDate alone, not the marker columns.
                                mapMarkersTabel.close();
                                cv.clear();

                                // Reached only when the marker loop finished without an exception,
                                // so the date marks the last marker download that ran to the end.
                                Date currentTime = Calendar.getInstance().getTime();
                                // The pattern yields a four-digit year, month and day joined by
                                // hyphens, using the device's default time zone and locale.
                                String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(currentTime);
                                Log.d("formattedDate", String.valueOf(formattedDate));

                                // A new handle, since mapMarkersTabel is already closed.
                                SQLiteDatabase userTabel = mDBHelper.getWritableDatabase();

                                cv.put("DownloadDate", String.valueOf(formattedDate));
                                // Updates only the row whose ID is 1; update returns how many rows
                                // changed, 0 if there is no such row, and that count is only
                                // logged.
                                int idOfInset = userTabel.update("User", cv, "ID=1", null);
                                Log.d("idOfInset", String.valueOf(idOfInset));

                                userTabel.close();
                                // Cleared again so cv is empty for whichever handler runs next.
                                cv.clear();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            // NumberFormatException covers non-numeric coordinates; like the other
                            // two it is printed only.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors leave MapMarkers and DownloadDate unchanged.
                queue4.stop();
                Log.d("onErrorResponse_Volley", error.getMessage() + " ");
            }
        });
        // Single attempt, 90-second timeout.
        stringRequest4.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 0));
        // Queued last, but its reply can arrive before or after those of the other three requests.
        queue4.add(stringRequest4);

    }
}
