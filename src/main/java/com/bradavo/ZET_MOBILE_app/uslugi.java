/*
 * Lists the add-on services stored in the local DostupnieUslugi table and lets the user connect
 * one by turning on its switch. onCreate builds one inflated row for each table entry whose
 * Service_type is 2, 3 or 4. It then starts http() on a background thread, which fills type_of_soc
 * with the service types returned by the server. A switch tap asks for confirmation, checks the
 * row's service type against type_of_soc, and calls http1(); the server's reply decides whether
 * the switch stays on. A pull-to-refresh runs httprequests.http_services() and, after a fixed 3 s
 * delay, rebuilds the table from the same database table.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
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
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * subs_key, read from the launching intent, goes into every URL built here and is handed back to
 * the menu screen when the user goes back.
 */
public class uslugi extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * Each built row overwrites this field, so after a build it holds only the last row's
     * description params. Each expand/collapse listener works on its own row's view instead of
     * this field.
     */
    LinearLayout.LayoutParams paramsOpisanie2;
    /**
     * Set to each decoded service_type in turn while http() parses the reply, so it ends holding
     * the last entry. The switch handlers use their own local service_type, read from the switch
     * text.
     */
    String service_type;
    /**
     * Filled by the http() response callback and read by the switch confirmation handlers. While
     * it is still empty, because the request has not answered or has failed, every type 2 and type
     * 4 service is refused.
     */
    final ArrayList type_of_soc = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start time is logged here and the matching endtime at the end of http(). That end
        // time marks when the request was queued, not when it was answered.
        Log.d("starttime", String.valueOf(Calendar.getInstance().getTime()));
        overridePendingTransition(R.anim.left_to_right, R.anim.scale_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_header_menu_navigation);
        setContentView(R.layout.activity_uslugi);
        displayDrawer();

        // These two typefaces serve the header, the fee label and the details button. During a
        // refresh, bold is also used for the name label.
        FontManager fm = new FontManager(getApplicationContext());
        Typeface bold = fm.getBoldFont();
        Typeface regular = fm.getRegularFont();

        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        final androidx.appcompat.widget.Toolbar toolbar;
        toolbar = findViewById(R.id.toolbarall);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_vector);
        // The toolbar's navigation icon and the header text both go through onBackPressed, which
        // returns to MenuNavigation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView header = findViewById(R.id.headname);
        header.setText("Услуги");
        header.setTypeface(regular);
        header.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    onBackPressed();
            }
        });

        // The db from this helper serves only the first build and is closed after it. The refresh
        // callback later calls getWritableDatabase on the same helper again.
        final DatabaseHelper dbHelper = new DatabaseHelper(this);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // If the extra is absent, subs_key is null, and that null is what later reaches
        // connections.get and MenuNavigation.
        subs_key = getIntent().getStringExtra("subs_key");

        final LinearLayout table21= findViewById(R.id.table2);
        table21.setLayoutParams(table21.getLayoutParams());

        // Every row of the table is read, but only Service_type 2, 3 or 4 becomes a visible entry.
        // On an empty table, isAfterLast is true right after moveToFirst, so the loop is skipped
        // and the toast after it shows.
        Cursor cursor = db.rawQuery("SELECT * FROM DostupnieUslugi", null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            String soc = cursor.getString(cursor.getColumnIndex("Soc"));
            Log.d("socUslugi", soc);

            String commercial = cursor.getString(cursor.getColumnIndex("Commercial"));
            Log.d("commercialUslugi", commercial);

            // taj_name, taj_description and service_type_comment are only logged. The row shows
            // Commercial as the name and Description as the body text.
            String taj_name = cursor.getString(cursor.getColumnIndex("Taj_commercial_name"));
            Log.d("taj_nameUslugi", taj_name);

            String taj_description = cursor.getString(cursor.getColumnIndex("Taj_description"));
            Log.d("taj_descriptionUslugi", taj_description);

            String service_type_comment = cursor.getString(cursor.getColumnIndex("Service_type_comment"));
            Log.d("service_typeUslugi", service_type_comment);

            final String description = cursor.getString(cursor.getColumnIndex("Description"));
            Log.d("descriptionUslugi", description);

            final String service_type = cursor.getString(cursor.getColumnIndex("Service_type"));
            Log.d("service_typeUslugi", service_type);

            // Lifetime picks the period word shown after the fee.
            int lifetime = cursor.getInt(cursor.getColumnIndex("Lifetime"));

            String internet_start_balance = cursor.getString(cursor.getColumnIndex("Internet_start_balance"));
            Log.d("internet_start_balance", String.valueOf(internet_start_balance));

            String invoice_start_balance = cursor.getString(cursor.getColumnIndex("Invoice_start_balance"));
            Log.d("invoice_start_balance", String.valueOf(invoice_start_balance));

            String outvoice_start_balance = cursor.getString(cursor.getColumnIndex("Outvoice_start_balance"));
            Log.d("outvoice_start_balance", String.valueOf(outvoice_start_balance));

            String sms_start_balance = cursor.getString(cursor.getColumnIndex("Sms_start_balance"));
            Log.d("sms_start_balance", String.valueOf(sms_start_balance));

            String init_money = cursor.getString(cursor.getColumnIndex("Init_money"));

            TableRow row;
            String internet,voice_in,voice_out,sms;

            // All entries go into this one tablelayout2, which is looked up again on every pass of
            // the loop.
            TableLayout tl = findViewById(R.id.tablelayout2);

            // Rows of any other service type are skipped entirely, but they still count toward
            // cursor.getCount() below.
            if (service_type.equals("2") || service_type.equals("3") || service_type.equals("4")) {

                row = new TableRow(this);
                row.setLayoutParams(new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // Each entry is a fresh inflation of rowcontent, so the final views found below,
                // and the listeners that capture them, belong to this row alone.
                row = (TableRow) getLayoutInflater().inflate(R.layout.rowcontent, null);

                FontManager fm2 = new FontManager(getApplicationContext());
                Typeface bold2 = fm2.getBoldFont();
                Typeface regular2 = fm2.getRegularFont();

                TextView name = row.findViewById(R.id.name);
                name.setTypeface(bold2);
                name.setText(commercial);

                // Declared final so that this row's button listener can expand and collapse this
                // row's description.
                final TextView opisanie= row.findViewById(R.id.opisanie);
                opisanie.setTypeface(regular2);
                opisanie.setText(description);

                TextView abonpl = row.findViewById(R.id.abonpl);
                abonpl.setTypeface(bold);

                TextView abonplvalue = row.findViewById(R.id.abonplvalue);
                abonplvalue.setTypeface(regular2);

                // Example: init_money "10$" becomes "10 ", so with lifetime 30 the label reads "10
                // TJS в месяц". A lifetime of 14 matches no branch and shows just "10  TJS".
                String money = init_money.replace("$", " ");

                if (lifetime == 30)
                    abonplvalue.setText(money+" TJS "+"в месяц");
                else if (lifetime == 7)
                    abonplvalue.setText(money +" TJS "+"в неделю");
                else if (lifetime == 1)
                    abonplvalue.setText(money+" TJS "+"ежедневно");
                    else if (lifetime == 0)
                        abonplvalue.setText(money+" TJS "+"единоразово");
                    else abonplvalue.setText(money+" TJS");

                TextView tra = row.findViewById(R.id.trafic);
                tra.setTypeface(bold2);

                final TextView traficvalue= row.findViewById(R.id.traficvalue);
                traficvalue.setTypeface(regular2);

                // Each balance column is either "Безлимит"/"∞" (unlimited) or an integer. Any
                // other text makes Integer.parseInt throw. Zero or a negative number gives an empty
                // segment so the item is left out of the summary.
                if (internet_start_balance.equals("Безлимит") || internet_start_balance.equals("∞")) {
                    internet = "Безлимитный интернет; ";
                } else if(Integer.parseInt(internet_start_balance) == 0) {
                    internet = "";
                } else if(Integer.parseInt(internet_start_balance) >= 0) {
                    // Whole multiples of 1024 are shown in ГБ and anything else in МБ: 2048 gives
                    // "2 ГБ; " and 1500 gives "1500 МБ; ". Because equals is called on each
                    // balance string, none of the four balance columns may be null.
                    if (Integer.parseInt(internet_start_balance) %1024 == 0)
                        internet = Integer.parseInt(internet_start_balance)/1024 + " ГБ; ";
                    else
                        internet = internet_start_balance + " МБ; ";
                } else internet = "";

                // In-network minutes follow the same three cases as internet but with no unit
                // conversion, so 300 gives "300 минут внутри сети; ".
                if (invoice_start_balance.equals("Безлимит") || invoice_start_balance.equals("∞")) {
                    voice_in = "Безлимитные звонки внутри сети; ";
                } else if(Integer.parseInt(invoice_start_balance) == 0) {
                    voice_in = "";
                } else if(Integer.parseInt(invoice_start_balance) >= 0) {
                    voice_in = invoice_start_balance + " минут внутри сети; ";
                } else voice_in = "";

                if (outvoice_start_balance.equals("Безлимит") || outvoice_start_balance.equals("∞")) {
                    voice_out = "Безлимитные звонки по РТ; ";
                } else if(Integer.parseInt(outvoice_start_balance) == 0) {
                    voice_out = "";
                } else if(Integer.parseInt(outvoice_start_balance) >= 0) {
                    voice_out = outvoice_start_balance + "  минут по РТ; ";
                } else voice_out = "";

                // The unlimited SMS text ends in ";" without the trailing space the other segments
                // carry. SMS is always the last segment, so nothing is appended after it.
                if (sms_start_balance.equals("Безлимит") || sms_start_balance.equals("∞")) {
                    sms = "Безлимитные SMS по РТ;";
                } else if(Integer.parseInt(sms_start_balance) == 0) {
                    sms = "";
                } else if(Integer.parseInt(sms_start_balance) >= 0) {
                    sms = sms_start_balance + " SMS по РТ; ";
                } else sms = "";

                // Segments are joined in a fixed order: internet, in-network voice, outvoice, then
                // SMS. The label reads Отсутствует only when all four segments are empty.
                if (internet.equals("") && voice_in.equals("") && voice_out.equals("") && sms.equals("")) {
                    traficvalue.setText("Отсутствует");
                }
                else traficvalue.setText(internet + voice_in + voice_out + sms);

                // The description starts collapsed at height 0.
                paramsOpisanie2 = (LinearLayout.LayoutParams)opisanie.getLayoutParams();
                paramsOpisanie2.height = 0;
                opisanie.setLayoutParams(paramsOpisanie2);

                Button bt = row.findViewById(R.id.dopolnitelno);
                bt.setTypeface(bold);
                bt.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v)
                    {
                        // Each row reads its own state: a description of height 0 is closed.
                        // Expanding replaces the params with MATCH_PARENT x WRAP_CONTENT.
                        // Collapsing sets height 0 on this row's params again.
                        if (opisanie.getLayoutParams().height == 0) {
                            opisanie.setLayoutParams(new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                        } else {
                            opisanie.getLayoutParams().height = 0;
                            opisanie.requestLayout();
                        }
                    }
                });

                // Declared final so that the dialog listeners and http1 can set this row's switch.
                final Switch sw = row.findViewById(R.id.switchtable2);
                // The switch text carries "soc;service_type" so the confirm handler can recover
                // both values from the view itself. The text is split at the first ';', and
                // everything after it counts as the service type.
                sw.setText(soc + ";" + service_type);
                sw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This screen only connects, so a tap on a switch that is already on keeps
                        // it on and sends nothing.
                        if (!sw.isChecked()) { sw.setChecked(true); return; }
                        // By the time this dialog appears, the switch has already turned on. Yes,
                        // no and cancel each decide whether it stays on.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                uslugi.this);
                        builder.setTitle("Подтверждение");
                        builder.setMessage("Вы действительно хотите подключить услугу?");
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        String product = String.valueOf(sw.getText());
                                        final String soc = product.substring(0, product.indexOf(";"));
                                        Log.d("soc", soc);
                                        final String service_type = product.substring(product.indexOf(";") + 1);
                                        Log.d("service_type", service_type);

                                        // Because && binds tighter than ||, the condition reads:
                                        // type 2 with "1" in type_of_soc, or type 0, 1 or 3, or
                                        // type 4 with "0" in type_of_soc. For example, a type 4
                                        // service while type_of_soc holds ["1"] is refused with
                                        // the toast, while a type 3 service always passes.
                                        if (service_type.equals("2") && type_of_soc.contains("1")
                                                || service_type.equals("1")
                                                || service_type.equals("3")
                                                || service_type.equals("0")
                                                || service_type.equals("4") && type_of_soc.contains("0")) {

                                            // http1 only queues a Volley request from this plain
                                            // thread. Volley then delivers the response listeners
                                            // on the main thread, where they may safely change sw.
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        http1(soc , sw);
                                                    } catch (Exception e) {
                                                        // An exception thrown while queuing is only printed,
                                                        // and in that case the switch is left on.
                                                        e.printStackTrace();
                                                        e.getMessage();
                                                    }
                                                }
                                            }).start();
                                        }
                                        else {
                                            // On refusal no request is sent, and the switch shows
                                            // off again before the toast appears.
                                            sw.setChecked(false);
                                            Toast.makeText(uslugi.this, "Ошибка данная услуга доступна только при наличии основного пакета", Toast.LENGTH_LONG).show();
                                        }
                                    }});
                        // Back or a tap outside undoes the toggle too.
                        builder.setOnCancelListener(d -> sw.setChecked(false));
                        // Choosing no only resets the switch; nothing is sent.
                        builder.setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sw.setChecked(false);
                                    }
                                }).show();
                    }});

                tl.addView(row);
            }
            cursor.moveToNext();
        }
        // getCount counts every table row, including those skipped above. If the table has rows
        // but none of type 2, 3 or 4, the list is empty and no toast shows.
        if (cursor.getCount() == 0)
            Toast.makeText(uslugi.this, "Доступных для подключения услуг нет.", Toast.LENGTH_LONG).show();
        // This cursor and database are closed before the refresh listener is set; the listener
        // opens its own.
        cursor.close();
        db.close();

        // The loading dialog is built once and shared by every refresh. With setCancelable(false),
        // only the code's own show/dismiss toggles can remove it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(R.layout.loading_for_service);
        final AlertDialog dialog = dialogBuilder.create();
        // The transparent window background leaves only the loading_for_service layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final SwipeRefreshLayout swipeLayout;
        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The dialog is toggled, not simply shown: this toggle shows it, and the matching
                // toggle in the delayed block dismisses it 3 s later. With two refreshes inside 3
                // s the toggles interleave: the second refresh hides the dialog, the first rebuild
                // shows it again, and the second rebuild hides it.
                if (dialog.isShowing())
                    dialog.dismiss();
                else
                    dialog.show();

                // http_services runs on its own thread, and nothing waits for it. The rebuild
                // below reads the table after a fixed delay whether or not that call has finished.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            httprequests httprequest  = new httprequests(getApplicationContext());
                            httprequest.http_services();
                        } catch (Exception e) {
                            e.printStackTrace();
                            e.getMessage();
                        }
                    }
                }).start();

                swipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_orange_light),
                        getResources().getColor(android.R.color.holo_green_light),
                        getResources().getColor(android.R.color.holo_blue_bright),
                        getResources().getColor(android.R.color.holo_red_light));
                // The swipe spinner is hidden at once, and the loading dialog stands in for it
                // until the delayed rebuild runs.
                swipeLayout.setRefreshing(false);

                // Handler() binds to the current thread's looper, and onRefresh runs on the main
                // thread. The rebuild and all its view changes therefore run there, 3000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                TableLayout tl;
                TableRow row = null;
                tl = findViewById(R.id.tablelayout2);
                // Old rows are removed first, so each rebuild starts from an empty table.
                tl.removeAllViewsInLayout();

                if (dialog.isShowing())
                    dialog.dismiss();
                else
                    dialog.show();

                // A fresh database is requested because the onCreate one was closed. This one is
                // closed at the end of the rebuild.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery("SELECT * FROM DostupnieUslugi", null);
                cursor.moveToFirst();

                // This loop repeats onCreate's row building on the current table contents, with
                // the same filter, labels, description toggle and switch rules.
                while (!cursor.isAfterLast()) {

                    String soc = cursor.getString(cursor.getColumnIndex("Soc"));
                    Log.d("socUslugi", soc);

                    String commercial = cursor.getString(cursor.getColumnIndex("Commercial"));
                    Log.d("commercialUslugi", commercial);

                    String taj_name = cursor.getString(cursor.getColumnIndex("Taj_commercial_name"));
                    Log.d("taj_nameUslugi", taj_name);

                    String taj_description = cursor.getString(cursor.getColumnIndex("Taj_description"));
                    Log.d("taj_descriptionUslugi", taj_description);

                    String service_type_comment = cursor.getString(cursor.getColumnIndex("Service_type_comment"));
                    Log.d("service_typeUslugi", service_type_comment);

                    final String description = cursor.getString(cursor.getColumnIndex("Description"));
                    Log.d("descriptionUslugi", description);

                    final String service_type = cursor.getString(cursor.getColumnIndex("Service_type"));
                    Log.d("service_typeUslugi", service_type);

                    int lifetime = cursor.getInt(cursor.getColumnIndex("Lifetime"));

                    String internet_start_balance = cursor.getString(cursor.getColumnIndex("Internet_start_balance"));
                    Log.d("internet_start_balance", String.valueOf(internet_start_balance));

                    String invoice_start_balance = cursor.getString(cursor.getColumnIndex("Invoice_start_balance"));
                    Log.d("invoice_start_balance", String.valueOf(invoice_start_balance));

                    String outvoice_start_balance = cursor.getString(cursor.getColumnIndex("Outvoice_start_balance"));
                    Log.d("outvoice_start_balance", String.valueOf(outvoice_start_balance));

                    String sms_start_balance = cursor.getString(cursor.getColumnIndex("Sms_start_balance"));
                    Log.d("sms_start_balance", String.valueOf(sms_start_balance));

                    String init_money = cursor.getString(cursor.getColumnIndex("Init_money"));

                    String internet, voice_in, voice_out, sms;

                    if (service_type.equals("2") || service_type.equals("3") || service_type.equals("4")) {

                        // Fonts are loaded again for each row. The name label uses bold captured
                        // from onCreate, while the traffic label uses this row's boldFont.
                        FontManager fm = new FontManager(getApplicationContext());
                        Typeface boldFont = fm.getBoldFont();
                        Typeface regular = fm.getRegularFont();

                        row = new TableRow(uslugi.this);
                        row.setLayoutParams(new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                        row = (TableRow) getLayoutInflater().inflate(R.layout.rowcontent, null);

                        TextView name = row.findViewById(R.id.name);
                        name.setTypeface(bold);
                        name.setText(commercial);

                        final TextView opisanie = row.findViewById(R.id.opisanie);
                        opisanie.setTypeface(regular);
                        opisanie.setText(description);

                        TextView abonpl = row.findViewById(R.id.abonpl);
                        abonpl.setTypeface(bold);

                        TextView abonplvalue = row.findViewById(R.id.abonplvalue);
                        abonplvalue.setTypeface(regular);

                        String money = init_money.replace("$", " ");

                        if (lifetime == 30)
                            abonplvalue.setText(money + " TJS " + "в месяц");
                        else if (lifetime == 7)
                            abonplvalue.setText(money + " TJS " + "в неделю");
                        else if (lifetime == 1)
                            abonplvalue.setText(money + " TJS " + "ежедневно");
                        else if (lifetime == 0)
                            abonplvalue.setText(money + " TJS " + "единоразово");
                        else abonplvalue.setText(money + " TJS");

                        TextView tra = row.findViewById(R.id.trafic);
                        tra.setTypeface(boldFont);

                        final TextView traficvalue = row.findViewById(R.id.traficvalue);
                        traficvalue.setTypeface(regular);

                        if (internet_start_balance.equals("Безлимит") || internet_start_balance.equals("∞")) {
                            internet = "Безлимитный интернет; ";
                        } else if (Integer.parseInt(internet_start_balance) == 0) {
                            internet = "";
                        } else if (Integer.parseInt(internet_start_balance) >= 0) {
                            if (Integer.parseInt(internet_start_balance) % 1024 == 0)
                                internet = Integer.parseInt(internet_start_balance) / 1024 + " ГБ; ";
                            else
                                internet = internet_start_balance + " МБ; ";
                        } else internet = "";

                        if (invoice_start_balance.equals("Безлимит") || invoice_start_balance.equals("∞")) {
                            voice_in = "Безлимитные звонки внутри сети; ";
                        } else if (Integer.parseInt(invoice_start_balance) == 0) {
                            voice_in = "";
                        } else if (Integer.parseInt(invoice_start_balance) >= 0) {
                            voice_in = invoice_start_balance + " минут внутри сети; ";
                        } else voice_in = "";

                        if (outvoice_start_balance.equals("Безлимит") || outvoice_start_balance.equals("∞")) {
                            voice_out = "Безлимитные звонки по РТ; ";
                        } else if (Integer.parseInt(outvoice_start_balance) == 0) {
                            voice_out = "";
                        } else if (Integer.parseInt(outvoice_start_balance) >= 0) {
                            voice_out = outvoice_start_balance + "  минут по РТ; ";
                        } else voice_out = "";

                        if (sms_start_balance.equals("Безлимит") || sms_start_balance.equals("∞")) {
                            sms = "Безлимитные SMS по РТ;";
                        } else if (Integer.parseInt(sms_start_balance) == 0) {
                            sms = "";
                        } else if (Integer.parseInt(sms_start_balance) >= 0) {
                            sms = sms_start_balance + " SMS по РТ; ";
                        } else sms = "";

                        if (internet.equals("") && voice_in.equals("") && voice_out.equals("") && sms.equals("")) {
                            traficvalue.setText("Отсутствует");
                        } else traficvalue.setText(internet + voice_in + voice_out + sms);

                        paramsOpisanie2 = (LinearLayout.LayoutParams) opisanie.getLayoutParams();
                        paramsOpisanie2.height = 0;
                        opisanie.setLayoutParams(paramsOpisanie2);

                        Button bt = row.findViewById(R.id.dopolnitelno);
                        bt.setTypeface(bold);
                        bt.setOnClickListener(
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        if (opisanie.getLayoutParams().height == 0) {
                                            opisanie.setLayoutParams(new LinearLayout.LayoutParams
                                                    (LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                                        } else {
                                            opisanie.getLayoutParams().height = 0;
                                            opisanie.requestLayout();
                                        }
                                    }
                                });

                        final Switch sw = row.findViewById(R.id.switchtable2);
                        sw.setText(soc + ";" + service_type);
                        sw.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!sw.isChecked()) { sw.setChecked(true); return; }
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        uslugi.this);
                                builder.setTitle("Подтверждение");
                                builder.setMessage("Вы действительно хотите подключить услугу?");
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setPositiveButton(android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                String product = String.valueOf(sw.getText());
                                                final String soc = product.substring(0, product.indexOf(";"));
                                                Log.d("soc", soc);
                                                final String service_type = product.substring(product.indexOf(";") + 1);
                                                Log.d("service_type", service_type);

                                                // type_of_soc is read at tap time, so rows built
                                                // before http() answered still see the list as it
                                                // stands when the user taps.
                                                if (service_type.equals("2") && type_of_soc.contains("1")
                                                        || service_type.equals("1")
                                                        || service_type.equals("3")
                                                        || service_type.equals("0")
                                                        || service_type.equals("4") && type_of_soc.contains("0")) {

                                                    new Thread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                http1(soc, sw);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                e.getMessage();
                                                            }
                                                        }
                                                    }).start();
                                                } else {
                                                    sw.setChecked(false);
                                                    Toast.makeText(uslugi.this, "Ошибка данная услуга доступна только при наличии основного пакета", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                builder.setOnCancelListener(d -> sw.setChecked(false));
                                builder.setNegativeButton(android.R.string.no,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                sw.setChecked(false);
                                            }
                                        }).show();
                            }
                        });

                        tl.addView(row);
                    }
                    cursor.moveToNext();
                }
                // As in onCreate, this toast depends on the table's total row count, not on how
                // many rows were shown.
                if (cursor.getCount() == 0)
                    Toast.makeText(uslugi.this, "Доступных для подключения услуг нет.", Toast.LENGTH_LONG).show();
                cursor.close();
                db.close();

                // The spinner was already turned off in onRefresh; this call leaves it off once
                // the rebuild is done.
                swipeLayout.setRefreshing(false);
                    }}, 3000);
            }
        });
        // The refresh block later asks this closed helper for a database again through
        // getWritableDatabase.
        dbHelper.close();

        // http() starts only after the first build, so the list appears before type_of_soc has
        // been filled.
        new Thread(new Runnable() {
            public @RequiresApi(api = Build.VERSION_CODES.O)
            void run() {
                try {
                    http();
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                }
            }
        }).start();
        }

    /**
     * Fetches from connections.get(1, ...) once and appends each entry's service_type to
     * type_of_soc. The reply is expected to hold response.status 200 and a response.data object
     * keyed "0", "1" and so on, up to its length minus one. A missing key throws inside the loop,
     * and only that entry is lost. type_of_soc is never cleared here, so each call appends to what
     * is already there.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http() {

            // Each call gets a new queue. Both listeners stop it once the single request ends.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            final String url = connections.get(1, subs_key,this);

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    requestQueue.stop();

                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject res = json.getJSONObject("response");
                        int status = res.getInt("status");

                        // Any other status leaves type_of_soc unchanged and shows no message.
                        if (status == 200) {
                            JSONObject data2 = res.getJSONObject("data");

                            int count_service = data2.length();
                            for (int j = 0; j < count_service; j++) {
                                try {
                                    JSONObject data = data2.getJSONObject(String.valueOf(j));
                                    // Encoding with ISO-8859-1 turns each char into its single
                                    // Latin-1 byte, and decoding as UTF-8 reads those bytes back.
                                    // This rebuilds text whose UTF-8 bytes had been read as one
                                    // char per byte.
                                    service_type = URLDecoder.decode(URLEncoder.encode(data.getString("service_type"), "iso8859-1"), "UTF-8");
                                    // Only an entry that was read is added; a broken one is skipped.
                                    type_of_soc.add(service_type);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    // Only this network-error path shows a toast; a non-200 status or an
                    // unparsable body fails silently.
                    Toast.makeText(uslugi.this, "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();
                    Log.d("onErrorResponse_Volley", error.getMessage() + " ");
                }
            });
            // A 90 000 ms timeout, zero retries and a zero backoff multiplier give one attempt,
            // after which any failure goes to onErrorResponse.
            request.setRetryPolicy(new DefaultRetryPolicy(90000,
                    0,
                    0));
            requestQueue.add(request);
            Log.d("endtime", String.valueOf(Calendar.getInstance().getTime()));
    }

    /**
     * Asks the server to switch on service _id by appending &service=<id>&switch=1 to the URL from
     * connections.get(11, ...). It then sets sw from the reply and shows a toast with the server's
     * comment.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http1(String _id, final Switch sw) {

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = connections.get(11, subs_key,this);
        url = url+"&service="+_id+"&switch=1";

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override

            public void onResponse(String response) {
                requestQueue.stop();

                String comment = null;
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject res = json.getJSONObject("response");
                    int status2 = res.getInt("status");

                    // An outer status of 200 means the call was answered, and the inner
                    // data.status then decides the switch: only 45 keeps it on. For example, data
                    // {status 45} keeps the switch on and toasts the comment, while status 10
                    // turns it off but still toasts the comment.
                    if (status2 == 200) {
                        JSONObject data_ = res.getJSONObject("data");
                        String comment1 = data_.getString("comment");
                        // The same Latin-1-to-UTF-8 repair as in http() restores the comment text.
                        comment = URLDecoder.decode(URLEncoder.encode(comment1, "iso8859-1"), "UTF-8");

                        int status = data_.getInt("status");
                        Log.d("status_for_serv", String.valueOf(status));
                        if (status != 45) {
                            sw.setChecked(false);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    comment = null;
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // comment stays null if response.status is not 200 or parsing fails: the service
                // was not connected, so the switch goes back off.
                if (comment == null) {
                    sw.setChecked(false);
                    comment = "Ошибка. Требуется подключение к интернету.";
                }
                // A toast always shows: the server's comment after a 200 reply, otherwise the
                // connection message.
                Toast.makeText(uslugi.this, comment, Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // Any Volley failure, including the 90 s timeout, shows the same connection
                // message, and the switch goes back off.
                sw.setChecked(false);
                Toast.makeText(uslugi.this, "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG).show();
                Log.d("onErrorResponse_Volley", error.getMessage() + " ");
            }
        });
        // This is the same single-attempt 90 s policy as in http().
        request.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                0));
        requestQueue.add(request);
    }

    /**
     * Returns to MenuNavigation with subs_key. FLAG_ACTIVITY_CLEAR_TOP reuses a MenuNavigation
     * instance already in the task, removing the activities above it, and finish() closes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, MenuNavigation.class);
        i.putExtra("subs_key", subs_key);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }}
