/*
 * Shows the subscriber's tariff and connected services in two collapsible tables, and lets a
 * service be switched off after a confirmation. onCreate shows a blocking loading dialog and runs
 * http() on a new thread. http() queues two Volley GET requests whose listeners fill tablelayout1
 * with one tariff row and tablelayout2 with one row per key of the services reply. A pull to
 * refresh clears both tables and calls http() again. Confirming a switch-off calls http1(), which
 * sends the disable request and puts the switch back on unless the reply's inner status is 45.
 * subs_key from the starting intent goes into every request URL and is handed back to
 * MenuNavigation on back.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class mytarif_service extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    //FIELDS
    AlertDialog dialog;
    /**
     * params and params2 are the tables' own layout params, kept so that closing can set their
     * height to 0. paramsOpisanie and paramsOpisanie2 are overwritten for each row built, so they
     * hold the last row's params.
     */
    LinearLayout.LayoutParams params,params2,
                paramsOpisanie,paramsOpisanie2;
    LinearLayout table1,table2;
    /**
     * Open flags for table1 and table2, toggled by openTarif and openConnectedServ.
     */
    Boolean open1 = false,open2 = false;
    /**
     * Subscriber key taken from the intent; passed to connections.get for every URL and back to
     * MenuNavigation.
     */
    String subs_key;
    SwipeRefreshLayout swipeLayout;
    int count = 0;
    //OVERRIDE METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the entry animation applies to this activity's start.
        overridePendingTransition(R.anim.left_to_right,R.anim.scale_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_header_menu_navigation);
        // This second call replaces the first, so the screen shown is activity_mytarif_service.
        setContentView(R.layout.activity_mytarif_service);
        subs_key = getIntent().getStringExtra("subs_key");
        //--------------Drawer-----------------------------------------------------------------------------------------------------------------------------------------------------------
        displayDrawer();
        //--------------/Drawer----------------------------------------------------------------------------------------------------------------------------------------------------------
        //FONT_MANAGER_________________
        FontManager fontManager = new FontManager(getApplicationContext());
        Typeface typeface_bold = fontManager.getBoldFont();
        Typeface typeface_regular = fontManager.getRegularFont();
        //FONT_MANAGER________________/
        //----FUNC----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbarall);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_vector);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView name = (TextView) findViewById(R.id.headname);
        name.setText("Мой тариф и услуги");
        name.setTypeface(typeface_regular);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {onBackPressed();}
        });
        ((TextView) findViewById(R.id.Tarif)).setTypeface(typeface_bold);
        ((TextView) findViewById(R.id.ConnectedServ)).setTypeface(typeface_bold);
        //--
        //----BUILDING_ALERTDIALOG------------------------------------------------------
        AlertDialog.Builder builder = new AlertDialog.Builder(mytarif_service.this);
        builder.setCancelable(false);
        builder.setView(R.layout.loading_for_service);
        dialog = builder.create();
        // A transparent window background leaves only the loading layout visible.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT));
        // The dialog was created just above and is not showing yet, so this always shows it. It
        // stays up until the tariff reply or its error arrives.
        if(dialog.isShowing()){dialog.dismiss();}else {dialog.show();}
        //----/BUILDING_ALERTDIALOG-----------------------------------------------------
        //----TABLE1--------------------------------------------------------------------
        table1 = (LinearLayout)findViewById(R.id.table1);
        // Reading the params and setting them back keeps a reference to this object in the params
        // field, which openTarif reuses to close the table.
        params = (LinearLayout.LayoutParams)table1.getLayoutParams();
        table1.setLayoutParams(params);
        //----/TABLE1-------------------------------------------------------------------
        //----TABLE2--------------------------------------------------------------------
        table2 = (LinearLayout)findViewById(R.id.table2);
        // Same for table2: params2 is reused by openConnectedServ to close it.
        params2 = (LinearLayout.LayoutParams)table2.getLayoutParams();
        table2.setLayoutParams(params2);
        //----/TABLE2-------------------------------------------------------------------
        //----SEND_REQUEST--------------------------------------------------------------
        Thread thread = new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override public void run() {
                // Exceptions from building the queue or URLs are only printed; the loading dialog
                // then stays up, since only the listeners dismiss it.
                try {http();}
                catch (Exception e) {
                    e.printStackTrace();
                    String got_error = e.getMessage();}}});
        thread.start();
        //----/SEND_REQUEST-------------------------------------------------------------
        //----SWIPE_REFRESH_LAYOUT------------------------------------------------------
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // A pull to refresh clears both tables and then sends both requests again.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                Thread thread1 = new Thread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override public void run() {
                        try {http();}
                        catch (Exception e) {
                            e.printStackTrace();
                            String got_error = e.getMessage();}}});
                // The spinner colours are set again on every refresh before the spinner is shown.
                swipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_orange_light),
                        getResources().getColor(android.R.color.holo_green_light),
                        getResources().getColor(android.R.color.holo_blue_bright),
                        getResources().getColor(android.R.color.holo_red_light));
                // The spinner is turned off by the tariff listeners, whatever the reply.
                swipeLayout.setRefreshing(true);
                // With a delay of 0, this runs on the main thread after onRefresh returns and
                // removes every row from both tables. It is queued before the requests start, so
                // their rows are added after it.
                new Handler().postDelayed(new Runnable() {@Override public void run() {
                    TableLayout tableLayout1 = (TableLayout)findViewById(R.id.tablelayout1);
                    tableLayout1.removeAllViewsInLayout();
                    TableLayout tableLayout2 = (TableLayout)findViewById(R.id.tablelayout2);
                    tableLayout2.removeAllViewsInLayout();}}, 0);
                // Started after the clearing runnable is posted; the requests' replies are
                // delivered later on the main thread, after the clear.
                thread1.start();
            }});
        //----/SWIPE_REFRESH_LAYOUT----------------------------------------------------
        //----/FUNC---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    }
    /**
     * Builds two requests on one new queue: the tariff row request and the connected services
     * request. Both reply listeners and both error listeners count down the shared pending
     * counter, so the queue stops after the second answer of any kind, e.g. 2 → 1 on the first
     * reply and 1 → 0 on the second.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http(){
        //FONT_MANAGER_________________
        FontManager fontManager = new FontManager(getApplicationContext());
        Typeface type_bold = fontManager.getBoldFont();
        Typeface type = fontManager.getRegularFont();
        //FONT_MANAGER________________/
        RequestQueue queue = Volley.newRequestQueue(this);
        // The queue serves both requests below and is stopped once both have been answered.
        final int[] pending = {2};
        //----1---------------------------------------------------------------------------------------------------------------------
        String url ="";
        // The URL comes from connections.get with key 7 and the subscriber key.
        url = connections.get(7,subs_key,mytarif_service.this);
        // Формируем строку запроса
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { if (--pending[0] == 0) queue.stop(); try{ JSONObject jsonObj = new JSONObject(response);JSONObject obj = jsonObj.getJSONObject("response");int int_status = obj.getInt("status");if (int_status == 200){
                        JSONObject obj_data = obj.getJSONObject("data");
                        // Each field goes through URLEncoder with ISO-8859-1 and URLDecoder with
                        // UTF-8: every char becomes its Latin-1 byte as a percent escape, and
                        // those bytes are then read as UTF-8. For example the two chars U+00D0
                        // U+009C become "%D0%9C" and then the single Cyrillic letter "М". Spaces
                        // go to "+" and back, so they survive.
                        String encode_ensemble_priceplan = URLEncoder.encode(obj_data.getString("ensemble_priceplan"),"iso8859-1");
                        String ensemble_priceplan = URLDecoder.decode(encode_ensemble_priceplan, "UTF-8");
                        String encode_commercial_name = URLEncoder.encode(obj_data.getString("commercial_name"),"iso8859-1");
                        String commercial_name = URLDecoder.decode(encode_commercial_name, "UTF-8");
                        String encode_description_name = URLEncoder.encode(obj_data.getString("description_name"),"iso8859-1");
                        String description_name = URLDecoder.decode(encode_description_name, "UTF-8");
                        //--BUILDING-TABLE----------------------------------------------------------------------------------------------------------
                        TableLayout tableLayout1 = (TableLayout)findViewById(R.id.tablelayout1);
                        TableRow tableRow1;
                        tableRow1 = new TableRow(mytarif_service.this);
                        //WIDTH,HEIGHT
                        TableLayout.LayoutParams lp1 = new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        tableRow1.setLayoutParams(lp1);
                        // The row added below is the inflated rowcontent_mypp layout, created
                        // without a parent.
                        tableRow1 = (TableRow) mytarif_service.this.getLayoutInflater().inflate(R.layout.rowcontent_mypp, null);
                        //Заголовок
                        TextView name = (TextView) tableRow1.findViewById(R.id.name2);
                        name.setText(commercial_name);
                        name.setTypeface(type);
                        //Всплывающее окно с описанием
                        TextView opisanie1 = (TextView) tableRow1.findViewById(R.id.opisanie2);
                        opisanie1.setText(description_name);
                        opisanie1.setTypeface(type);
                        paramsOpisanie = (LinearLayout.LayoutParams) opisanie1.getLayoutParams();
                        // Descriptions start collapsed; the "dopolnitelno" button below reads this
                        // 0 height to tell that the row is closed.
                        paramsOpisanie.height = 0;
                        opisanie1.setLayoutParams(paramsOpisanie);
                        opisanie1.setTypeface(type);
                        //TEXT_SWITCH_________________
                        Switch s = (Switch) tableRow1.findViewById(R.id.switchtable2);
                        // The extra's key is the price-plan value from the reply; the switch is
                        // hidden right after, so the tariff row offers no switch-off.
                        String service_name = getIntent().getStringExtra(ensemble_priceplan);
                        s.setText(service_name);
                        s.setChecked(true);
                        s.setVisibility(View.INVISIBLE);
                        //TEXT_SWITCH________________/
                        //OPISANIE
                        Button dopolnitelno = (Button) tableRow1.findViewById(R.id.dopolnitelno);
                        dopolnitelno.setTypeface(type_bold);
                        // The row's own height tells whether it is open. Opening installs new
                        // MATCH_PARENT/WRAP_CONTENT params. Closing sets their height to 0.
                        dopolnitelno.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View arg0) {
                            if (opisanie1.getLayoutParams().height == 0) {
                                opisanie1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            } else { opisanie1.getLayoutParams().height = 0;opisanie1.requestLayout();}
                        }});
                        // Only this listener stops the spinner and dismisses the dialog on
                        // success; the services listener does neither.
                        tableLayout1.addView(tableRow1);
                        swipeLayout.setRefreshing(false);
                        dialog.dismiss();
                        return;
                    }}catch (JSONException e) {e.printStackTrace();} catch (UnsupportedEncodingException e) {e.printStackTrace();}
                    // A status other than 200 or a reply that does not parse ends the wait too.
                    swipeLayout.setRefreshing(false);dialog.dismiss();Toast.makeText(mytarif_service.this,"Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();}
                }, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {if (--pending[0] == 0) queue.stop();swipeLayout.setRefreshing(false);dialog.dismiss();Toast.makeText(mytarif_service.this,"Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();Log.d("onErrorResponse_Volley", error.getMessage()+" ");}});
        // A 90000 ms timeout with 0 retries and backoff 0, so each request is tried once.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000*3, 0, 0));
        queue.add(getRequest);
        //----1--/---------------------------------------------------------------------------------------------------------------------
        //----2---------------------------------------------------------------------------------------------------------------------
        String url2 ="";
        // The services URL comes from connections.get with key 1.
        url2 = connections.get(1,subs_key,mytarif_service.this);
        // Формируем строку запроса
        StringRequest getRequest2 = new StringRequest(Request.Method.GET, url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { if (--pending[0] == 0) queue.stop(); try{ JSONObject jsonObj = new JSONObject(response);JSONObject obj = jsonObj.getJSONObject("response");int int_status = obj.getInt("status");if (int_status == 200){
                        JSONObject obj_data = obj.getJSONObject("data");
                        // length() is the number of keys in data; the loop expects them to be "0"
                        // to length-1. A missing key throws JSONException, which stops the loop
                        // and leaves the rows already added.
                        int array_length = obj_data.length();
                        //--BUILDING-TABLE----------------------------------------------------------------------------------------------------------
                        TableLayout tableLayout = (TableLayout)findViewById(R.id.tablelayout2);
                        // count grows by one per service row and is not reset on refresh.
                        for (int i = 0; i < array_length; i++) {count++;JSONObject obj_data_ = obj_data.getJSONObject(String.valueOf(i));
                            String encode_commercial = URLEncoder.encode(obj_data_.getString("commercial"),"iso8859-1");
                            String commercial = URLDecoder.decode(encode_commercial, "UTF-8");
                            String encode_description = URLEncoder.encode(obj_data_.getString("description"),"iso8859-1");
                            String description = URLDecoder.decode(encode_description, "UTF-8");
                            String encode_is_self_shutdown = URLEncoder.encode(obj_data_.getString("is_self_shutdown"),"iso8859-1");
                            String is_self_shutdown = URLDecoder.decode(encode_is_self_shutdown, "UTF-8");
                            String encode_soc = URLEncoder.encode(obj_data_.getString("soc"),"iso8859-1");
                            String soc = URLDecoder.decode(encode_soc, "UTF-8");
                            String encode_date = URLEncoder.encode(obj_data_.getString("date"),"iso8859-1");
                            String date = URLDecoder.decode(encode_date, "UTF-8");
                            TableRow tableRow;
                            tableRow = new TableRow(mytarif_service.this);
                            //WIDTH,HEIGHT
                            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            tableRow.setLayoutParams(lp);
                            tableRow = (TableRow) mytarif_service.this.getLayoutInflater().inflate(R.layout.rowcontent_mypp, null);
                            //Заголовок
                            TextView name = (TextView) tableRow.findViewById(R.id.name2);
                            name.setText(commercial);
                            name.setTypeface(type);
                            //Всплывающее окно с описанием
                            TextView opisanie1 = (TextView) tableRow.findViewById(R.id.opisanie2);
                            opisanie1.setTypeface(type);
                            // A date of "0" shows only the description; any other value adds a
                            // bold line with the next charge date above it, rendered by
                            // Html.fromHtml.
                            if (date.equals("0")){opisanie1.setText(description);}else{
                                opisanie1.setText(Html.fromHtml("<b>Дата следующего списания "+date+"</b><br>"+description));}
                            paramsOpisanie2 = (LinearLayout.LayoutParams) opisanie1.getLayoutParams();
                            paramsOpisanie2.height = 0;
                            opisanie1.setLayoutParams(paramsOpisanie2);
                            //TEXT_SWITCH
                            Switch s = (Switch) tableRow.findViewById(R.id.switchtable2);
                            // The switch text is the service's soc, which http1 later sends as the
                            // service to disable.
                            s.setText(soc);
                            s.setChecked(true);
                            // The switch is hidden only when is_self_shutdown is exactly the
                            // string "false"; any other value leaves it usable.
                            if(is_self_shutdown.equals("false")){s.setVisibility(View.INVISIBLE);}
                            // The tap has already toggled the switch. "No", back or a tap outside
                            // sets it back to checked. "Yes" sends the disable request off the main
                            // thread. A tap on a switch that is already off keeps it off.
                            s.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View arg0) {
                                if (s.isChecked()) {s.setChecked(false);return;}
                                final AlertDialog.Builder alert = new AlertDialog.Builder(mytarif_service.this);
                                alert.setTitle("Подтверждение");
                                alert.setMessage("Вы действительно хотите отключить услугу?");
                                alert.setIcon(android.R.drawable.ic_dialog_alert);
                                alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
                                    Thread thread = new Thread(new Runnable() {
                                        @Override public void run() {
                                            // The request runs off the main thread; its listeners
                                            // run on the main thread and set the switch there.
                                            try {http1(String.valueOf(s.getText()),s);}
                                            catch (Exception e) {
                                                e.printStackTrace();
                                                String got_error = e.getMessage();}}});
                                    thread.start();
                                }}).setOnCancelListener(d -> s.setChecked(true)).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){@Override public void onClick(DialogInterface dialog, int which){s.setChecked(true);}}).show();
                            }});
                            //OPISANIE___________________
                            Button dopolnitelno = (Button) tableRow.findViewById(R.id.dopolnitelno);
                            dopolnitelno.setTypeface(type_bold);
                            dopolnitelno.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View arg0) {
                                if (opisanie1.getLayoutParams().height == 0) {
                                    opisanie1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                } else { opisanie1.getLayoutParams().height = 0;opisanie1.requestLayout();}
                            }});
                            //OPISANIE______________/
                            tableLayout.addView(tableRow);}}}catch (JSONException e) {e.printStackTrace();} catch (UnsupportedEncodingException e) {e.printStackTrace();}}
                }, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {if (--pending[0] == 0) queue.stop();Toast.makeText(mytarif_service.this,"Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();Log.d("onErrorResponse_Volley", error.getMessage()+" ");}});
        getRequest2.setRetryPolicy(new DefaultRetryPolicy(30*1000*3, 0, 0));
        // Both requests share one queue, so their replies may arrive in either order.
        queue.add(getRequest2);
        //----2--/---------------------------------------------------------------------------------------------------------------------
    }
    //----HTTP1-------------------------------------------------------------------------------------------------------------------
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http1(final String service,final Switch s) {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url1 ="";
        // The query always carries switch=0; the service string is appended as it is.
        url1 = connections.get(11,subs_key,mytarif_service.this) + "&service=" + service + "&switch=" + 0; // Формируем строку запроса
        StringRequest getRequest1 = new StringRequest(Request.Method.GET, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This queue carries only this request, so it is stopped as soon as the reply
                // arrives.
                queue.stop();
                // These defaults stay in place when parsing fails or the status is not 200. The
                // switch is then restored and the connection message is shown.
                int status = 0;
                String URLDecode = null;
                try{ JSONObject jsonObj = new JSONObject(response);
                JSONObject obj = jsonObj.getJSONObject("response");
                int int_status = obj.getInt("status");
                if (int_status == 200){
                    JSONObject obj_data = obj.getJSONObject("data");
                    // The inner status decides the switch state below; the comment field is the
                    // toast text.
                    status = obj_data.getInt("status");
                    String URLEncode = URLEncoder.encode(obj_data.getString("comment"),"iso8859-1");
                    URLDecode = URLDecoder.decode(URLEncode, "UTF-8");}
                }catch (JSONException e) {e.printStackTrace();} catch (UnsupportedEncodingException e) {e.printStackTrace();}
                // Example: inner status 45 with a comment leaves the switch off and shows that
                // comment; an outer status of 200 with an inner 12 restores the switch and still
                // shows the comment.
                if (status != 45){s.setChecked(true);}
                // A null text means the reply did not parse or its outer status was not 200.
                if (URLDecode == null) {URLDecode = "Ошибка. Требуется подключение к интернету.";}
                Toast.makeText(mytarif_service.this,URLDecode, Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {queue.stop();s.setChecked(true);Toast.makeText(mytarif_service.this,"Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();Log.d("onErrorResponse_Volley", error.getMessage()+" ");}});
        // Same single 90000 ms attempt as the requests in http().
        getRequest1.setRetryPolicy(new DefaultRetryPolicy(30*1000*3, 0, 0));
        queue.add(getRequest1);
    }
    //----/HTTP1------------------------------------------------------------------------------------------------------------------
    //OTHER FUNCTIONS----------
    public void openTarif(View view){
        // The first call opens table1 with new MATCH_PARENT/WRAP_CONTENT params; the next closes
        // it by setting the saved params' height to 0 and installing them again.
        if (!open1) {open1 = true;
            table1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else { open1 = false;params.height = 0;table1.setLayoutParams(params);}}
    public void openConnectedServ(View view){
        // Same toggle for table2, using params2 saved in onCreate.
        if (!open2) {open2 = true;
            table2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else { open2 = false;params2.height = 0;table2.setLayoutParams(params2);}
    }
    @Override
    public void onBackPressed() {
        // MenuNavigation is started with subs_key so that the menu keeps the subscriber.
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MenuNavigation, and
        // finish() closes this screen.
        super.onBackPressed();
        Intent intent = new Intent(mytarif_service.this,MenuNavigation.class);
        intent.putExtra("subs_key",subs_key);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);finish();
    }
    //OTHER FUNCTIONS----------
}
