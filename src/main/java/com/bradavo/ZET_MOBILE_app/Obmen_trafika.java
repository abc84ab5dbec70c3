/*
 * Shows a screen for traffic transfer and exchange. On open and on each swipe-to-refresh, a
 * background thread queues two Volley GET requests: http1 fills the balance, minutes, SMS and
 * traffic views, and http_new builds the list of exchangeable traffic kinds. One loading dialog is
 * shown in onCreate, and every response or error handler dismisses it, so the first reply hides
 * it. http sends a transfer or exchange request, shows the server's comment in a toast, and
 * recreates the activity when the inner status is 45. The subs_key extra travels in both
 * directions between this screen and MenuNavigation, and all request URLs are built from it.
 */
package com.bradavo.ZET_MOBILE_app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the two traffic tabs and the network calls that feed them; the pager adapter receives this
 * activity so its pages can reach fields such as ctn_user and methods such as http.
 */
public class Obmen_trafika extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Loading dialog created in onCreate and dismissed by every Volley callback in this class; it
     * is not cancelable, so only a callback or leaving the screen closes it.
     */
    AlertDialog dialog;
    Typeface type_bold;
    Typeface type;

    TabLayout tabLayout;
    /**
     * Maps each traffic unit label (unit_ru) to its api_type; it is rebuilt from scratch on every
     * successful http_new response, so entries from an earlier response never survive.
     */
    HashMap<String, String> sendMap;

    /**
     * Spinner labels, one per traffic kind in server order; unlike the maps it keeps duplicate
     * labels.
     */
    String[] types;
    EditText ctn_whom;
    EditText kol_vo_traf;
    EditText opisanie;
    Spinner spinner;
    /**
     * Phone number read from default SharedPreferences; it is the empty string when the preference
     * was never saved.
     */
    String ctn_user;


    /**
     * Order matters here: the drawer, toolbar and loading dialog are set up before the fetch
     * thread starts, because the response handlers dismiss the dialog, and the tabs are named and
     * restyled only after setupWithViewPager has created them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so the enter transition applies to this activity's opening.
        overridePendingTransition(R.anim.left_to_right, R.anim.scale_out);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.nav_header_menu_navigation);
        setContentView(R.layout.activity_obmen_trafika);
        displayDrawer();
        // subs_key identifies the subscriber in every URL built below; it is also forwarded back
        // to MenuNavigation on every exit path.
        subs_key = getIntent().getStringExtra("subs_key");

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        final Toolbar toolbar = findViewById(R.id.toolbarall);
        setSupportActionBar(toolbar);


        SharedPreferences saveNumber = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ctn_user = saveNumber.getString("ctn_user", "");

        Log.d("ctn_user2", ctn_user);

        toolbar.setNavigationIcon(R.drawable.ic_vector);

        // Returning goes through a new MenuNavigation intent with FLAG_ACTIVITY_CLEAR_TOP, so an
        // existing menu instance in the task is brought forward and the activities above it are
        // removed; then this one finishes.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent(Obmen_trafika.this, MenuNavigation.class);
                        intent.putExtra("subs_key", subs_key);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
        FontManager fontManager = new FontManager(getApplicationContext());
        type_bold = fontManager.getBoldFont();
        type = fontManager.getRegularFont();

        TextView head = (TextView) findViewById(R.id.headname);
        head.setText("Обмен/трансфер трафика");
        head.setTypeface(type);

        // Tapping the title does exactly what the navigation icon does.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Obmen_trafika.this, MenuNavigation.class);
                intent.putExtra("subs_key", subs_key);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });

        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container) ;
        // A refresh re-runs both requests, which rewrite the same views and rebuild types and
        // sendMap.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The thread only builds and enqueues the Volley requests; Volley delivers the
                // responses on the main thread, so the view updates in the listeners run there.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    public void run() {
                        try {
                            http1();
                               http_new();

                        } catch (Exception e) {
                            e.printStackTrace();

                            e.getMessage();
                        }
                    }
                });

                thread.start();

                swipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_orange_light),
                        getResources().getColor(android.R.color.holo_green_light),
                        getResources().getColor(android.R.color.holo_blue_bright),
                        getResources().getColor(android.R.color.holo_red_light));
                // The refresh indicator is hidden right after the thread starts, not when the
                // responses arrive.
                swipeLayout.setRefreshing(false);
            }
        });
        // The dialog is built from the loading layout with a transparent window background, so
        // only the layout's own content is visible.
        AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(R.layout.loading_for_service);
        dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A dialog that was just created is not yet showing, so this branch always takes the show
        // path here.
        if(dialog.isShowing()){
            dialog.dismiss();}
        else
            dialog .show();


        // Initial load: the same two requests as a swipe refresh, started once when the screen
        // opens.
        Thread thread = new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void run() {
                try {
                    http1();
                    http_new();

                } catch (Exception e) {
                    e.printStackTrace();

                    e.getMessage();
                }
            }
        });

        thread.start();


        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.clearAnimation();

        // Keeping two pages offscreen means both tab pages stay alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(new TrficFragmentPagerAdapter(getSupportFragmentManager(), Obmen_trafika.this));
        // The screen opens on the second tab, "Обмен трафика", rather than the first.
        viewPager.setCurrentItem(1);

        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);


        // getTabAt(0) and getTabAt(1) exist only because setupWithViewPager already created tabs
        // from the adapter's pages.
        tabLayout.getTabAt(0).setText("Трафик трансфер");
        tabLayout.getTabAt(1).setText("Обмен трафика");
        // Must run after the tabs are created and named, since it only restyles tab views present
        // at call time.
        changeTabsFont();

    }

    /**
     * Fetches the list of exchangeable traffic kinds (connection index 38) and fills types,
     * sendMap and a local label-to-description map.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http_new() {

        FontManager fontManager = new FontManager(getApplicationContext());
        fontManager.getRegularFont();
        RequestQueue queue = Volley.newRequestQueue(Obmen_trafika.this);
        // Connection index 38 selects this request's endpoint; the URL also carries subs_key.
        String url = connections.get(38, subs_key, Obmen_trafika.this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Each call creates its own RequestQueue, and the queue is stopped once its single
                // request answers.
                queue.stop();
                dialog.dismiss();
                try {



                    JSONObject StringResponse = new JSONObject(response);
                    JSONObject answ = StringResponse.getJSONObject("response");
                    int stat = answ.getInt("status");
                    // Only an outer status of 200 updates anything; any other status is silently
                    // ignored apart from the dialog being dismissed.
                    if (stat == 200) {
                        JSONObject getData = answ.getJSONObject("data");



                        // The data object is read as an array keyed "0" to "end-1"; with three
                        // entries, i runs 0, 1, 2. A missing key makes getJSONObject throw, the
                        // catch below logs it, and the loop stops partway.
                        int end=getData.length();
                        HashMap<String, String> map = new HashMap<String, String>();
                        sendMap = new HashMap<String, String>();

                        // The array is sized from the key count, so every slot is filled when all
                        // keys are present.
                        types=new String[end];
                        for(int i =0; i <end;i++) {

                            // An entry missing any of the six string fields also throws
                            // JSONException and ends the whole loop.
                            JSONObject indexTRFIK=getData.getJSONObject(String.valueOf(i));
                            Log.d("indexTRFIK", String.valueOf(indexTRFIK));

                            // re-read the server's text as UTF-8
                            String type=URLDecoder.decode(URLEncoder.encode(indexTRFIK.getString("type"), "iso8859-1"), "UTF-8");
                            Log.d("type", type);

                            // Mechanism of the re-read: URLEncoder turns each character into its
                            // ISO-8859-1 byte, and URLDecoder rebuilds those bytes as UTF-8. For
                            // example, "é" sent as UTF-8 bytes C3 A9 but read as Latin-1 arrives
                            // as "Ã©"; it encodes to "%C3%A9" and decodes back to "é".
                            String descr=URLDecoder.decode(URLEncoder.encode(indexTRFIK.getString("description"), "iso8859-1"), "UTF-8");
                            Log.d("desc", descr);
                            String balanceUnit = URLDecoder.decode(URLEncoder.encode(indexTRFIK.getString("balanceUnit"), "iso8859-1"), "UTF-8");

                            Log.d("balanceUnit", balanceUnit);

                            String full_description = URLDecoder.decode(URLEncoder.encode(indexTRFIK.getString("full_description"), "iso8859-1"), "UTF-8");
                            Log.d("full_desc", full_description);

                            String unit_ru = URLDecoder.decode(URLEncoder.encode(indexTRFIK.getString("unit_ru"), "iso8859-1"), "UTF-8");

                            Log.d("full_desc", full_description);

                            String api_type = URLDecoder.decode(URLEncoder.encode(indexTRFIK.getString("api_type"), "iso8859-1"), "UTF-8");
                            Log.d("api_type", api_type);
                            // The spinner description joins the short and full text, separated by
                            // a newline.
                            String d= descr + "\n" + full_description;


                            // types keeps server order, so spinner position i matches data entry
                            // "i".
                            types[i]=unit_ru;
                            // A repeated unit_ru overwrites the earlier description, while types
                            // still lists the label twice.
                            map.put(unit_ru, d);
                            // sendMap is the lookup from a chosen label to the api_type value.
                            sendMap.put(unit_ru, api_type);
                            Log.d("map", String.valueOf(map));
                            Log.d("sendMap", String.valueOf(sendMap));
                        }

                        // The adapter uses R.layout.my for the selected item and the platform
                        // dropdown layout for the open list.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Obmen_trafika.this,R.layout.my,types);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // This listener looks up the selected label in map and writes the joined
                        // description into opisanie.
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                String item = (String) adapterView.getItemAtPosition(position);
                                String descr=map.get(item);

                                Log.d("descr", descr+"99");
                                opisanie.setText(descr);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        };



                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                dialog.dismiss();
                Toast.makeText(Obmen_trafika.this,  "Ошибка. Требуется подключение к интернету.",
                        Toast.LENGTH_LONG).show();

                Log.d("onErrorResponse_Volley", error.getMessage() + " ");

            }
        });

        // Each request waits up to 90 seconds, makes zero retries and uses a backoff multiplier of
        // 0, so a timeout goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                0));
        queue.add(stringRequest);
    }
    /**
     * Fetches the subscriber's balances (connection index 2) and writes them into the text views
     * of the loaded tab layout.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http1() {

        FontManager fontManager = new FontManager(getApplicationContext());
        Typeface Regulartype = fontManager.getRegularFont();
        RequestQueue queue = Volley.newRequestQueue(Obmen_trafika.this);
        // Index 2 selects this request's endpoint; like the others it relies on subs_key.
        String url = connections.get(2, subs_key, Obmen_trafika.this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                queue.stop();
                dialog.dismiss();
                try {


                    JSONObject StringResponse = new JSONObject(response);
                    JSONObject answ = StringResponse.getJSONObject("response");
                    int stat = answ.getInt("status");
                    if (stat == 200) {
                        JSONObject getData = answ.getJSONObject("data");



                        // onnet, ofnet, sms and mb each use the same pattern: read the "now"
                        // string, then show either "Безлимит" or the raw value.
                        JSONObject onnet = getData.getJSONObject("onnet");
                        String onnetget = onnet.getString("now");
                        TextView onnetTr = (TextView) findViewById(R.id.onnettrtf);
                        onnetTr.setTypeface(Regulartype);
                        // The comparison with this fixed marker string chooses the "Безлимит"
                        // label instead of the number.
                        if(onnetget.equals("\u00e2\u0088\u009e")){
                            onnetTr.setText(Html.fromHtml(
                                    "</b>Мин внутри сети: <font color=black><b>" +
                                            "  Безлимит"+
                                            "</font>"));}
                        else
                            onnetTr.setText(Html.fromHtml(
                                    "</b>Мин внутри сети: <font color=black><b>" +
                                            " " + onnetget +  "</font>"));


                        JSONObject ofnet = getData.getJSONObject("ofnet");
                        String ofnetget = ofnet.getString("now");
                        TextView ofnetTr = (TextView) findViewById(R.id.ofnettrtf);
                        ofnetTr.setTypeface(Regulartype);
                        if(ofnetget.equals("\u00e2\u0088\u009e")){
                            ofnetTr.setText(Html.fromHtml(
                                    "</b>Мин по РТ: <font color=black><b>" +
                                            " Безлимит"+
                                            "</font>"));}
                        else
                            ofnetTr.setText(Html.fromHtml(
                                    "</b>Мин по РТ: <font color=black><b>" +
                                            " " + ofnetget +  "</font>"));


                        JSONObject sms = getData.getJSONObject("sms");
                        String smget = sms.getString("now");
                        TextView smst = (TextView) findViewById(R.id.smstrtf);
                        smst.setTypeface(Regulartype);
                        if(smget.equals("\u00e2\u0088\u009e")){
                            smst.setText(Html.fromHtml(
                                    "</b>Смс: <font color=black><b>" +
                                            " Безлимит"+
                                            "</font>"));}
                        else
                            smst.setText(Html.fromHtml(
                                    "</b>Смс: <font color=black><b>" +
                                            " " + smget +  "</font>"));


                        // The traffic value alone gets a " мб" suffix, for example "512" is shown
                        // as "512 мб".
                        JSONObject mb = getData.getJSONObject("mb");
                        String mbget = mb.getString("now");
                        TextView mbt = (TextView) findViewById(R.id.traftr);
                        mbt.setTypeface(Regulartype);
                        if(mbget.equals("\u00e2\u0088\u009e")){
                            mbt.setText(Html.fromHtml(
                                    "</b>Трафик: <font color=black><b>" +
                                            " Безлимит<b>" +  "</font>"));}
                        else
                        mbt.setText(Html.fromHtml(
                                "</b>Трафик: <font color=black><b>" +
                                        " " + mbget +  "<b>" + " мб"+  "</font>"));





                        JSONObject balance = getData.getJSONObject("bal");
                        // getDouble accepts a numeric or numeric-string "now"; formatting with
                        // "%.2f" turns 12.5 into "12.50" and uses the device locale's decimal
                        // separator.
                        Double balget = balance.getDouble("now");
                        int credit = balance.getInt("credit");
                        // getInt on "credit" drops any fraction, so 5.9 is shown as 5.
                        String credget =  "</b>Помощь при нуле: <font color=black><b>"+  " " + credit +  "<b>" + " TJS" + "</font>";
                        TextView cred = (TextView) findViewById(R.id.credit);
                        cred.setTypeface(Regulartype);
                        cred.setText(Html.fromHtml(credget));


                        TextView balanceText = (TextView) findViewById(R.id.balanceText);
                        balanceText.setTypeface(Regulartype);
                        // Balance is shown last, so a missing "bal" field leaves all the other
                        // views already filled before the JSONException is caught.
                        balanceText.setText(Html.fromHtml(
                                "</b>Баланс: <font color=black><b>" +
                                        " " + String.format("%.2f", balget) + "<b>" + " TJS" + "</font>"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path mirrors the success path's cleanup: stop the queue, dismiss the
                // dialog, then show the connection toast.
                queue.stop();
                    dialog.dismiss();
                Toast.makeText(Obmen_trafika.this,  "Ошибка. Требуется подключение к интернету.",
                        Toast.LENGTH_LONG).show();

                Log.d("onErrorResponse_Volley", error.getMessage() + " ");

            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                0));
        queue.add(stringRequest);
    }
    /**
     * Runs a transfer or exchange request. requestType is the connection index and must parse as an
     * int, otherwise NumberFormatException is thrown here. recipientNumber and charge are appended
     * as query values.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http(final String requestType, final  String recipientNumber, final String charge) {

        // The queue is per call and stopped in whichever listener runs.
        RequestQueue queue = Volley.newRequestQueue(Obmen_trafika.this);
        // The recipient number is prefixed with "992" before it is placed in in_subs, so callers
        // pass the number without that prefix.
        String number = "992";
        String key = "&in_subs=";
        String daly = "&charge=";

        // For example, with recipientNumber "901234567" and charge "10", the URL ends in
        // "&in_subs=992901234567&charge=10".
        String url = connections.get(Integer.parseInt(requestType), subs_key, Obmen_trafika.this) + key + number + recipientNumber + daly + charge;

        // The server's reply decides the toast text; the request itself makes no change to the
        // local views.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                queue.stop();
                dialog.dismiss();

                String comments = "Ошибка. Требуется подключение к интернету.";
                try {
                    JSONObject StringResponse = new JSONObject(response);
                    JSONObject answ = StringResponse.getJSONObject("response");
                    // Only an outer 200 goes on to read data.comment and the inner status.
                    int stat = answ.getInt("status");
                    if (stat == 200) {
                        Log.d("step3","step3");
                        JSONObject getData = answ.getJSONObject("data");

                        // The comment is re-read as UTF-8 the same way the list entries are in
                        // http_new.
                        comments = URLDecoder.decode(URLEncoder.encode(getData.getString("comment"), "iso8859-1"), "UTF-8");
                        int stat2 = getData.getInt("status");
                        Log.d("status",String.valueOf(stat2));
                        // An inner status of 45 recreates the screen, which reloads balances and
                        // the traffic list through onCreate; the toast below is still shown.
                        if(stat2 ==45)
                           recreateActivityCompat(Obmen_trafika.this);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // comments keeps the error text unless the outer status is 200 and "comment" parsed.
                Toast.makeText(Obmen_trafika.this, comments, Toast.LENGTH_LONG).show();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                dialog.dismiss();
                Toast.makeText(Obmen_trafika.this,  "Ошибка. Требуется подключение к интернету.",
                        Toast.LENGTH_LONG).show();

                Log.d("onErrorResponse_Volley", error.getMessage() + " ");
            }

        });

        // The same 90-second, no-retry policy as the other two requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                0));
        queue.add(stringRequest);
    }

    /**
     * Restarts an activity in place: the platform recreate() where the SDK level allows it,
     * otherwise finishing and restarting with the same intent.
     */
    public static final void recreateActivityCompat(final Activity a) {
        // Below HONEYCOMB, recreate() is unavailable, so the fallback restarts from the original
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            a.recreate();
        } else {
            // The intent that started the activity is reused so its extras, including subs_key,
            // survive the restart; NO_ANIMATION and overridePendingTransition(0, 0) suppress both
            // transitions.
            final Intent intent = a.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            a.finish();
            a.overridePendingTransition(0, 0);
            a.startActivity(intent);
            a.overridePendingTransition(0, 0);
        }
    }
    /**
     * Back returns to MenuNavigation the same way the toolbar does, after the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();


        // A new intent is needed so subs_key is passed back to the menu.
        Intent intent = new Intent(Obmen_trafika.this, MenuNavigation.class);

        intent.putExtra("subs_key", subs_key);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();



    }
    /**
     * Walks the TabLayout's view tree: its first child holds one view group per tab, and every
     * TextView inside a tab gets the bold font.
     */
    private void changeTabsFont() {

        // The cast to ViewGroup depends on the first child being the tab container.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // Non-text children such as icons are skipped.
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(type_bold);
                }
            }
        }
    }
    /**
     * Gives the current screen's stored number to callers such as the pager's pages; it is the
     * value read in onCreate and is not re-read from preferences.
     */
    public String getCtn()
    {

        return ctn_user;
    }

}
