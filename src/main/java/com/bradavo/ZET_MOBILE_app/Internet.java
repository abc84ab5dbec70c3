/*
 * Builds a list of internet service offers from the local SQLite table DostupnieUslugi, using the
 * rows whose Service_type is "1", and lets the user switch one on. onCreate inflates one
 * rowinternet row per cursor row, holding a name, price text, traffic text, a collapsible
 * description and a switch. The switch's confirm dialog passes the soc to http1 on a new thread,
 * and http1 sends a Volley GET and sets the switch from the server's answer. A pull to refresh
 * starts httprequests.http_services on a background thread and shows a loading dialog. Without
 * waiting for that thread, it rebuilds the same list from the table 3 seconds later. Both back
 * paths return to MenuNavigation with subs_key.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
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
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists internet services and sends switch-on requests; subs_key, used by http1 and
 * onBackPressed, comes from BaseActivity.
 */
public class Internet extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * Data status of the last 200 response handled by http1; only the value 45 leaves the switch
     * on. It is written in the Volley callback on the main thread and is otherwise only logged.
     */
    int status_for_serv;
    /**
     * Scratch holder for a description's params while each row is built; after a build it points
     * to the last row's params, and the toggle listeners read each description's own params
     * instead of this field.
     */
    LinearLayout.LayoutParams paramsOpisanie;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Called before super.onCreate so that left_to_right animates this screen in and scale_out
        // animates the outgoing screen.
        overridePendingTransition(R.anim.left_to_right, R.anim.scale_out);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_header_menu_navigation);
        setContentView(R.layout.activity_internet);
        displayDrawer();
        LinearLayout table2 = findViewById(R.id.table2);
        LinearLayout.LayoutParams params_scrollview;
        params_scrollview = (LinearLayout.LayoutParams) table2.getLayoutParams();
        table2.setLayoutParams(params_scrollview);

        // The regular and bold faces are loaded once and captured by every row and listener built
        // below, including the rows rebuilt on refresh.
        FontManager fontManager = new FontManager(getApplicationContext());
        final Typeface type = fontManager.getRegularFont();
        final Typeface type_bold = fontManager.getBoldFont();


        // Lets vector drawables such as the ic_vector navigation icon be loaded from resources on
        // older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Toolbar toolbar = findViewById(R.id.toolbarall);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_vector);
        // The arrow and the title both route through onBackPressed, so every way back opens
        // MenuNavigation with subs_key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView headname = findViewById(R.id.headname);
        headname.setText("Интернет");
        headname.setTypeface(type);
        headname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // mDBHelper is kept for the refresh rebuild, which opens a new database with it; this
        // first database and cursor are closed once the rows are built.
        final DatabaseHelper mDBHelper = new DatabaseHelper(this);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The type is bound as the string "1" through the selection argument. Every column read
        // below must exist in DostupnieUslugi, since getColumnIndex gives -1 for a missing name
        // and the cursor read then throws.
        Cursor cursor = db.rawQuery("SELECT * FROM DostupnieUslugi where Service_type =?", new String[]{"1"});

        //Если нашли информацию о доступных услугах в базе, вставить эту информацию в UI
        // Сделайте переход курсора в начало таблицы
        cursor.moveToFirst();

        // Выполняйте итерацию по всем строкам курсора
        while (!cursor.isAfterLast()) {
            String soc;
            final String commercial_name;
            final String description;
            final String service_type;
            int lifetime;
            int internet_balance;
            String init_money;

                // Soc, Commercial, the two Taj_ columns, Service_type_comment, Description and
                // Service_type are each passed to Log.d, which rejects a null message, so those
                // columns need values in every row.
                soc = cursor.getString(cursor.getColumnIndex("Soc"));
                Log.d("soc",soc);
                commercial_name = cursor.getString(cursor.getColumnIndex("Commercial"));
                Log.d("commercial",commercial_name);
                Log.d("taj_commercial_name", cursor.getString(cursor.getColumnIndex("Taj_commercial_name")));
                Log.d("taj_description", cursor.getString(cursor.getColumnIndex("Taj_description")));
                Log.d("service_type_comment", cursor.getString(cursor.getColumnIndex("Service_type_comment")));
                description = cursor.getString(cursor.getColumnIndex("Description"));
                Log.d("description", description);
                service_type = cursor.getString(cursor.getColumnIndex("Service_type"));
                Log.d("service_type", service_type);
                lifetime =  cursor.getInt(cursor.getColumnIndex("Lifetime"));
                internet_balance = cursor.getInt(cursor.getColumnIndex("Internet_start_balance"));
                // Init_money is kept as text and must be non-null, since replace is called on it
                // below.
                init_money = cursor.getString(cursor.getColumnIndex("Init_money"));



                // Looked up for every row; all rows go into the same tablelayout2.
                TableLayout tableLayout2 = findViewById(R.id.tablelayout2);
                TableRow tablerow2 = new TableRow(this);
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tablerow2.setLayoutParams(params);

                // Each service gets a fresh rowinternet inflation with no parent, so its child
                // views are found through row2 rather than through the activity.
                TableRow row2 = (TableRow) getLayoutInflater().inflate(R.layout.rowinternet, null);


                TextView name = row2.findViewById(R.id.name);
                name.setTypeface(type_bold);
                name.setText(commercial_name);


                TextView abonpl = row2.findViewById(R.id.abonpl);
                abonpl.setTypeface(type_bold);
                TextView abonplvalue = row2.findViewById(R.id.abonplvalue);
                abonplvalue.setTypeface(type);
                // Each '$' becomes a space before the suffix is added; for example, "10$" with
                // Lifetime 30 shows "10  TJS в месяц".
                init_money = init_money.replace("$"," ");
                // Only the lifetimes 30, 7, 1 and 0 get a period word; any other value, such as
                // 14, shows the bare amount followed by " TJS".
                if(lifetime==30){
                    abonplvalue.setText(init_money+ " TJS в месяц");
                }else if(lifetime==7){
                    abonplvalue.setText(init_money+ " TJS в неделю");
                }else if(lifetime==1){
                    abonplvalue.setText(init_money+ " TJS ежедневно");
                }else if(lifetime==0){
                    abonplvalue.setText(init_money+ " TJS единоразово");
                }else{
                    abonplvalue.setText(init_money+ " TJS");}


                TextView trafic = row2.findViewById(R.id.trafic);
                trafic.setTypeface(type_bold);
                TextView traficvalue = row2.findViewById(R.id.traficvalue);
                traficvalue.setTypeface(type);
                // A balance that is a whole multiple of 1024 is shown in ГБ and anything else in
                // МБ: 2048 gives "2 ГБ", 1500 gives "1500 МБ" and 0 gives "0 ГБ".
                if(internet_balance%1024==0){
                    traficvalue.setText(internet_balance/1024 + " ГБ");
                }else {
                    traficvalue.setText(internet_balance + " МБ");
                }

                final TextView dopolnitelno;

                Log.d("nameI", String.valueOf(name.getText()));

                //вкладываем опцию

                final TextView opisanie = row2.findViewById(R.id.opisanie);
                opisanie.setText(description);
                opisanie.setTypeface(type);

                // The row starts with its description collapsed to zero height.
                this.paramsOpisanie = (LinearLayout.LayoutParams) opisanie.getLayoutParams();
                this.paramsOpisanie.height = 0;
                opisanie.setLayoutParams(this.paramsOpisanie);

                this.paramsOpisanie = (LinearLayout.LayoutParams) opisanie.getLayoutParams();
                this.paramsOpisanie.height = 0;
                opisanie.setLayoutParams(this.paramsOpisanie);




                dopolnitelno = row2.findViewById(R.id.dopolnitelno);
                dopolnitelno.setTypeface(type_bold);
                dopolnitelno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each row reads its own state: a description of height 0 is closed.
                        if (opisanie.getLayoutParams().height == 0) {
                            // Expanding installs new MATCH_PARENT/WRAP_CONTENT params.
                            opisanie.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                        } else {
                            // Collapsing edits the existing params in place, so requestLayout is
                            // needed for the zero height to take effect.
                            opisanie.getLayoutParams().height = 0;
                            opisanie.requestLayout();
                        }
                    }
                });

                // Rows are appended in cursor order.
                tableLayout2.addView(row2);

                final Switch sw = row2.findViewById(R.id.switchtable2);
                // The switch text carries "soc;service_type", for example "ABC;1", and the confirm
                // handler reads both values back from this text.
                sw.setText(String.format("%s;%s", soc, service_type));
                // A Switch click listener runs after the widget has already flipped, so isChecked
                // below is the new state: true means the user has just turned it on.
                sw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This screen only connects, so a tap on a switch that is already on keeps
                        // it on and sends nothing.
                        if (!sw.isChecked()) { sw.setChecked(true); return; }
                        // The switch stays on while the dialog is open; yes starts the request,
                        // while no or a cancel turn it back off.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Internet.this);
                        builder.setTitle("Подтверждение");
                        builder.setMessage("Вы действительно хотите подключить услугу?");


                        builder.setIcon(android.R.drawable.ic_dialog_alert);


                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                String combined = String.valueOf(sw.getText());
                                // The split relies on the ';' written into the switch text. Everything
                                // before the first ';' is taken as the soc, so a soc that itself
                                // contains ';' would be cut short.
                                final String soc = combined.substring(0, combined.indexOf(";"));
                                Log.d("swsoc", soc);
                                // Everything after the first ';' is the service type, for example
                                // "1" from "ABC;1"; it is only logged.
                                String service_type = combined.substring(combined.indexOf(";") + 1);
                                Log.d("service_type", service_type);

                                // The request is started from a new thread, but Volley delivers
                                // its listener callbacks on the main thread, so the switch and
                                // toast updates in http1 run there.
                                new Thread(new Runnable() {
                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.O)
                                    public void run() {
                                        try {
                                            http1(soc, sw);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            e.getMessage();
                                        }
                                    }
                                }).start();
                            }
                        });


                        // Back or a tap outside declines too.
                        builder.setOnCancelListener(d -> sw.setChecked(false));
                        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining sends nothing and returns the switch to off.
                                sw.setChecked(false);
                            }
                        }).show();
                    }
                });


            Log.d("commercial:", ";  " + commercial_name + description);

            //Переход к следующей строке в таблице и продолжение перебора
            cursor.moveToNext();
        }
        //если ничего не нашли - вывести сообщение о том, что доступных интернет услуг нет
        if (cursor.getCount() == 0) {
            // getCount is 0 exactly when the loop above ran zero times, because moveToFirst on an
            // empty cursor leaves isAfterLast true.
            Toast.makeText(this, "Доступных для подключения интернет услуг нет.", Toast.LENGTH_LONG).show();
        }


            //Закрываем курсор и разрываем коннект с базой
            cursor.close();
            // This database handle is closed here; the refresh path opens a fresh one from
            // mDBHelper on each run.
            db.close();




        // One loading dialog is created here and shared by every refresh. It cannot be cancelled
        // by back or an outside tap, so only the toggling code in the refresh path closes it.
        final AlertDialog.Builder loading_for_service = new AlertDialog.Builder(Internet.this);
        loading_for_service.setCancelable(false);

        loading_for_service.setView(R.layout.loading_for_service);
        final AlertDialog dialog = loading_for_service.create();
        // A transparent window background leaves only the loading_for_service layout visible; the
        // window exists once create has run.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Lookup the swipe container view

        final SwipeRefreshLayout swipeLayout = findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each call toggles the non-cancelable loading dialog. Normally refresh shows it
                // here and the same toggle in the delayed rebuild hides it again after 3 s.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }else{
                    dialog.show();
                }
                // получение и обновление данных о доступных дополнительных услугах
                new Thread(new Runnable() {

                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    public void run() {
                        try {
                            // httprequests gets the application context rather than the activity.
                            // The rebuild below does not wait for this thread and reads the table
                            // after a fixed delay.
                            httprequests hr = new httprequests(getApplicationContext());
                            hr.http_services();

                        } catch (Exception e) {
                            // Failures are only printed; the list is still rebuilt 3 s later from
                            // whatever the table holds then.
                            e.printStackTrace();
                            e.getMessage();
                        }
                    }
                }).start();


                // The colours are set on each refresh and apply to the spinner from then on.
                swipeLayout.setColorSchemeColors(
                        getResources().getColor(android.R.color.holo_orange_light),
                        getResources().getColor(android.R.color.holo_green_light),
                        getResources().getColor(android.R.color.holo_blue_bright),
                        getResources().getColor(android.R.color.holo_red_light));

                // The spinner is stopped right away, and the loading dialog stands in for it until
                // the delayed rebuild.
                swipeLayout.setRefreshing(false);

                // список перестраивается из базы через 3 секунды после запуска обновления
                Handler handler = new Handler();
                // new Handler() binds to the looper of the main thread that runs onRefresh, so the
                // delayed rebuild runs on the UI thread and may touch views directly.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        TableLayout tableLayout2 = findViewById(R.id.tablelayout2);
                        // Old rows are removed first so that the rebuild does not append a second
                        // copy of the list.
                        tableLayout2.removeAllViewsInLayout();

                        swipeLayout.setRefreshing(false);
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }else{
                            dialog.show();
                        }
                        // A new database and cursor are opened for each refresh and closed at the
                        // end of this run, using the same query as onCreate.
                        SQLiteDatabase db = mDBHelper.getWritableDatabase();
                        Cursor cursor = db.rawQuery("SELECT * FROM DostupnieUslugi where Service_type =?", new String[]{"1"});

                        //Если нашли информацию о доступных услугах в базе, вставить эту информацию в UI
                        // Сделайте переход курсора в начало таблицы
                        cursor.moveToFirst();

                        // Выполняйте итерацию по всем строкам курсора
                        while (!cursor.isAfterLast()) {
                            String soc;
                            final String commercial_name;
                            final String description;
                            final String service_type;
                            int lifetime;
                            int internet_balance;
                            String init_money;

                            // Each row is read and laid out exactly as in onCreate, with the same
                            // need for non-null values in the logged columns and in Init_money.
                            soc = cursor.getString(cursor.getColumnIndex("Soc"));
                            Log.d("soc",soc);
                            commercial_name = cursor.getString(cursor.getColumnIndex("Commercial"));
                            Log.d("commercial",commercial_name);
                            Log.d("taj_commercial_name", cursor.getString(cursor.getColumnIndex("Taj_commercial_name")));
                            Log.d("taj_description", cursor.getString(cursor.getColumnIndex("Taj_description")));
                            Log.d("service_type_comment", cursor.getString(cursor.getColumnIndex("Service_type_comment")));
                            description = cursor.getString(cursor.getColumnIndex("Description"));
                            Log.d("description", description);
                            service_type = cursor.getString(cursor.getColumnIndex("Service_type"));
                            Log.d("service_type", service_type);

                            lifetime =  cursor.getInt(cursor.getColumnIndex("Lifetime"));
                            internet_balance = cursor.getInt(cursor.getColumnIndex("Internet_start_balance"));
                            init_money = cursor.getString(cursor.getColumnIndex("Init_money"));

                            //вставляем инфу о каждой услуге отдельно

                            final TableRow tablerow2 = new TableRow(Internet.this);
                            final TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                            tablerow2.setLayoutParams(params);

                            TableRow row2 = (TableRow) getLayoutInflater().inflate(R.layout.rowinternet, null);

                            TextView name = row2.findViewById(R.id.name);
                            name.setTypeface(type_bold);
                            name.setText(commercial_name);


                            TextView abonpl = row2.findViewById(R.id.abonpl);
                            abonpl.setTypeface(type_bold);
                            TextView abonplvalue = row2.findViewById(R.id.abonplvalue);
                            abonplvalue.setTypeface(type);
                            // Same price rules as the first build: "$" becomes a space, and only
                            // lifetimes 30, 7, 1 and 0 get a period word.
                            init_money = init_money.replace("$"," ");
                            if(lifetime==30){
                                abonplvalue.setText(init_money + " TJS в месяц");
                            }else if(lifetime==7){
                                abonplvalue.setText(init_money + " TJS в неделю");
                            }else if(lifetime==1){
                                abonplvalue.setText(init_money+ " TJS ежедневно");
                            }else if(lifetime==0){
                                abonplvalue.setText(init_money+ " TJS единоразово");
                            }else{
                                abonplvalue.setText(init_money+" TJS");}


                            TextView trafic = row2.findViewById(R.id.trafic);
                            trafic.setTypeface(type_bold);
                            TextView traficvalue = row2.findViewById(R.id.traficvalue);
                            traficvalue.setTypeface(type);
                            // Same unit rule as the first build; for example, 3072 shows "3 ГБ".
                            if(internet_balance%1024==0){
                                traficvalue.setText(internet_balance/1024 + " ГБ");
                            }else {
                                traficvalue.setText(internet_balance + " МБ");
                            }
                            final TextView dopolnitelno;

                            Log.d("nameI", String.valueOf(name.getText()));

                            //вкладываем опцию

                            final TextView opisanie = row2.findViewById(R.id.opisanie);
                            opisanie.setText(description);
                            opisanie.setTypeface(type);

                            // paramsOpisanie is reused here too, so after a refresh it points to
                            // the params of the last rebuilt row.
                            paramsOpisanie = (LinearLayout.LayoutParams) opisanie.getLayoutParams();
                            paramsOpisanie.height = 0;
                            opisanie.setLayoutParams(paramsOpisanie);

                            paramsOpisanie = (LinearLayout.LayoutParams) opisanie.getLayoutParams();
                            paramsOpisanie.height = 0;
                            opisanie.setLayoutParams(paramsOpisanie);



                            dopolnitelno = row2.findViewById(R.id.dopolnitelno);
                            dopolnitelno.setTypeface(type_bold);
                            dopolnitelno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Same per-row expand and collapse as in onCreate, decided by
                                    // this description's current height.
                                    if (opisanie.getLayoutParams().height == 0) {
                                        opisanie.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
                                    } else {
                                        opisanie.getLayoutParams().height = 0;
                                        opisanie.requestLayout();
                                    }
                                }
                            });

                            tableLayout2.addView(row2);

                            final Switch sw = row2.findViewById(R.id.switchtable2);
                            // Same "soc;service_type" text that the confirm handler splits.
                            sw.setText(String.format("%s;%s", soc, service_type));
                            sw.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // As in the first build, only a switch that has just been
                                    // turned on goes on to the confirm dialog.
                                    if (!sw.isChecked()) { sw.setChecked(true); return; }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Internet.this);
                                    builder.setTitle("Подтверждение");
                                    builder.setMessage("Вы действительно хотите подключить услугу?");


                                    builder.setIcon(android.R.drawable.ic_dialog_alert);


                                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            String combined = String.valueOf(sw.getText());
                                            // The text before the first ';' is the soc that is
                                            // sent to http1.
                                            final String soc = combined.substring(0, combined.indexOf(";"));
                                            Log.d("swsoc", soc);
                                            String service_type = combined.substring(combined.indexOf(";") + 1);
                                            Log.d("service_type", service_type);

                                            new Thread(new Runnable() {
                                                @Override
                                                @RequiresApi(api = Build.VERSION_CODES.O)
                                                public void run() {
                                                    try {
                                                        // Runs on a new thread; the Volley callbacks in
                                                        // http1 come back on the main thread.
                                                        http1(soc, sw);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        e.getMessage();
                                                    }
                                                }
                                            }).start();
                                        }
                                    });


                                    // Cancel and no both return the switch to off.
                                    builder.setOnCancelListener(d -> sw.setChecked(false));
                                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sw.setChecked(false);
                                        }
                                    }).show();
                                }
                            });


                            Log.d("commercial:", ";  " + commercial_name + description);

                            //Переход к следующей строке в таблице и продолжение перебора
                            cursor.moveToNext();
                        }
                        //если ничего не нашли - вывести сообщение о том, что доступных интернет услуг нет
                        if (cursor.getCount() == 0) {
                            // The empty-table message also appears after a refresh that finds no
                            // rows.
                            Toast.makeText(Internet.this, "Доступных для подключения интернет услуг нет.", Toast.LENGTH_LONG).show();
                        }


                        //Закрываем курсор и разрываем коннект с базой
                        cursor.close();
                        // Closed on each rebuild, so every refresh starts from a fresh handle.
                        db.close();


                        // The spinner is cleared once more after the rebuild.
                        swipeLayout.setRefreshing(false);
                    }
                }, 3000);
            }

        });

    }




    /**
     * Sends the switch-on request for one soc. On a 200 answer it shows the server comment and
     * keeps the switch on only for data status 45. Any other answer or a network error turns the
     * switch off and shows a connection message.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http1 (final String soc, final Switch sw) {
        // A new request queue is made for every call and stopped by whichever callback runs, so
        // each request gets its own short-lived queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        // The base address comes from connections.get with 11 and subs_key, and the soc and
        // switch=1 are appended as query parameters.
        String url = connections.get(11, subs_key, this)+"&service=" + soc +"&switch=1";
            StringRequest sr = new StringRequest(Request.Method.GET, url,

                    new Response.Listener<String>(){

                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            // This stays null when the outer status is not 200 or parsing fails.
                            String comment = null;

                            try {
                                // Expected shape:
                                // {"response":{"status":200,"data":{"comment":...,"status":...}}};
                                // a missing key throws JSONException.
                                JSONObject jObj = new JSONObject(response);
                                JSONObject jResponse = jObj.getJSONObject("response");
                                int status = jResponse.getInt("status");
                                // Only an outer status of 200 reads data, and only that path can
                                // keep the switch on.
                                if(status == 200){
                                    JSONObject data = jResponse.getJSONObject("data");
                                    comment = data.getString("comment");
                                    // Each character is written as its ISO-8859-1 byte and the
                                    // bytes are read back as UTF-8. This restores text whose UTF-8
                                    // bytes were read as ISO-8859-1: "Ã©" becomes "%C3%A9" and
                                    // then "é".
                                    comment = URLEncoder.encode(comment, "iso8859-1");
                                    comment=URLDecoder.decode(comment, "UTF-8");
                                    // For example, data status 45 leaves the switch on and shows
                                    // the comment, while any other number turns it off but still
                                    // shows the comment.
                                    status_for_serv = data.getInt("status");
                                    if(status_for_serv!=45){
                                        sw.setChecked(false);
                                    }
                                    Log.d("status_for_serv", String.valueOf(status_for_serv));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing key or a malformed body falls through to the generic
                                // message and turns the switch off.
                                comment = null;
                            } catch (UnsupportedEncodingException e) {
                                // ISO-8859-1 and UTF-8 are charsets every Java platform supports,
                                // so this branch is not expected to run.
                                e.printStackTrace();

                            }
                            // A null comment covers a non-200 status and a parse failure alike:
                            // the switch goes off and the generic connection message is shown.
                            if (comment == null) {
                                sw.setChecked(false);
                                comment = "Ошибка. Требуется подключение к интернету.";
                            }

                            // The toast runs on the main thread, where Volley delivers responses.
                            Toast.makeText(Internet.this, comment, Toast.LENGTH_LONG).show();
                        }
                    }, new Response.ErrorListener() // класс, реализующий метод onErrorResponse для обработки ошибок
            {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts, a lack of network and HTTP error statuses all arrive here instead
                    // of in onResponse.
                    queue.stop();
                    sw.setChecked(false);
                    Toast.makeText(Internet.this, "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();
                    // error.getMessage can be null, and appending " " keeps Log.d from receiving a
                    // null message.
                    Log.d("onErrorResponse_Volley", error.getMessage() + " ");
                }
            });
            // A 90 s timeout with zero retries and a zero backoff multiplier: the request is tried
            // once and fails if no answer comes within 90 s.
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    90000,
                    0,
                    0));
            // Adding the request starts it, because the queue from newRequestQueue is already
            // running.
            queue.add(sr);

    }
    /**
     * The base back handling runs first, then MenuNavigation is started with subs_key.
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MenuNavigation in the task.
     */
    @Override
    public void onBackPressed() {


        super.onBackPressed();


        Intent i = new Intent(Internet.this, MenuNavigation.class);

        // subs_key is passed on so MenuNavigation receives the same key.
        i.putExtra("subs_key", subs_key);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
        // finish makes sure this screen leaves the stack after MenuNavigation is started.
        finish();
    }

    /**
     * Nothing extra is released here; each cursor and database is closed where it is used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
