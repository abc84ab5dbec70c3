/*
 * Shows the tariff plans stored in the local SQLite table DostupnieTarifPlani as table rows, and
 * sends requests to change the subscriber's plan. Each row shows a name, a description that opens
 * and closes, a charge worded by period, a summary of the bundle, and a switch that asks for
 * confirmation before calling http1. At startup a background thread calls http(), which stores the
 * connected plan in ensemble_old; http1 sends that value as the old plan and the switch label as
 * the new one. Pull-to-refresh starts httprequests.http_price_plan in the background and rebuilds
 * the rows from the table after a fixed 3 s delay. Back returns to MenuNavigation and passes
 * subs_key along.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists plan rows and sends plan-change requests for one subscriber. subs_key, read from the
 * launching intent in onCreate, is passed to connections.get for each request and handed back to
 * MenuNavigation on exit.
 */
public class tarif_plan extends  BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Reassigned for every row that is built. It ends up holding the last row's description params
     * and is only used while that row is being set up.
     */
    LinearLayout.LayoutParams paramsOpisanie;
    /**
     * ensemble_old holds the connected plan taken from a successful http() reply and stays null
     * until one arrives. status_for_serv keeps the inner data status of the latest plan-change
     * reply parsed by http1.
     */
    String ensemble_old; int status_for_serv;
    /**
     * Builds the screen once: it reads every plan row from the database, wires the refresh
     * gesture, and then starts the fetch of the current plan. The database helper, the loading
     * dialog and the fonts are final or effectively final because the refresh callbacks reuse them
     * later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that the incoming transition uses these two animations.
        overridePendingTransition(R.anim.left_to_right, R.anim.scale_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_header_menu_navigation);
        // The second setContentView replaces the first, so every later findViewById lookup
        // searches activity_tarif_plan.
        setContentView(R.layout.activity_tarif_plan);
        displayDrawer();
        final DatabaseHelper todoHelp = new DatabaseHelper(this);
        // This handle is closed at the end of the first build. The refresh path opens a new one
        // through the same helper.
        final SQLiteDatabase qdb = todoHelp.getWritableDatabase();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(tarif_plan.this);
        // The dialog can't be cancelled, so only the code's own dismiss call closes it. That keeps
        // the screen blocked while a refresh is waiting.
        alertDialog.setCancelable(false);
        alertDialog.setView(R.layout.loading_for_service);
        final AlertDialog refreshDialog = alertDialog.create();
        // A transparent window background makes only the loading layout's own content visible.
        refreshDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        FontManager fontManager = new FontManager(getApplicationContext());
        Typeface type = fontManager.getRegularFont();
        Typeface type_bold = fontManager.getBoldFont();
        // If the intent carries no subs_key, this is null, and null is what gets passed to
        // connections.get and to the menu on exit.
        subs_key = getIntent().getStringExtra("subs_key");
        // Lets vector drawables, such as the navigation icon set below, load from resources on
        // older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbarall);
        setSupportActionBar(tb);
        tb.setNavigationIcon(R.drawable.ic_vector);
        // The toolbar arrow and the title text both lead to onBackPressed, so both return to the
        // menu in the same way.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        TextView headname = (TextView) findViewById(R.id.headname);
        headname.setText("Тарифы");
        headname.setTypeface(type);
        headname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each row of DostupnieTarifPlani becomes one inflated table row. The refresh path reads
        // the same columns again in the same way.
        Cursor cursor = qdb.rawQuery("SELECT * FROM DostupnieTarifPlani", null);
        cursor.moveToFirst();
        // On an empty table, moveToFirst leaves the cursor after the end, so the loop body never
        // runs and the empty-list toast below fires instead.
        while (cursor.isAfterLast() == false) {
            // Ensemble is only logged. The switch label uses Ensemble_kit, and that label is what
            // http1 later sends as the new plan name.
            String ensemble = cursor.getString(cursor.getColumnIndex("Ensemble"));
            Log.d("ensemble", ensemble);
            String commercial = cursor.getString(cursor.getColumnIndex("Commercial"));
            Log.d("commercial", commercial);
            String ensembleKit = cursor.getString(cursor.getColumnIndex("Ensemble_kit"));
            Log.d("ensemble_kit", ensembleKit);
            String description = cursor.getString(cursor.getColumnIndex("Description"));
            Log.d("description", description);
            String internetBalance = cursor.getString(cursor.getColumnIndex("Internet_start_balance"));
            Log.d("internet_start_balance", String.valueOf(internetBalance));
            String invoiceBalance = cursor.getString(cursor.getColumnIndex("Invoice_start_balance"));
            Log.d("invoice_start_balance", String.valueOf(invoiceBalance));
            String outvoiceBalance = cursor.getString(cursor.getColumnIndex("Outvoice_start_balance"));
            Log.d("outvoice_start_balance", String.valueOf(outvoiceBalance));
            String smsBalance = cursor.getString(cursor.getColumnIndex("Sms_start_balance"));
            Log.d("sms_start_balance", String.valueOf(smsBalance));
            // Read as an int. Its value picks the period wording added after the charge further
            // down.
            int lifetime = cursor.getInt(cursor.getColumnIndex("Lifetime"));
            Log.d("lifetime", String.valueOf(lifetime));
            String chargeRaw = cursor.getString(cursor.getColumnIndex("Charge"));
            Log.d("charge", chargeRaw);

            TableRow tableRow3 = new TableRow(this);
            // Looked up on every pass, but it is always the same table, and every built row is
            // appended to it.
            final TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tablelayout2);
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            tableRow3.setLayoutParams(lp);
            // The inflated rowinternet layout is the row that gets added. Because its views are
            // found by id inside this row, each row's listeners capture only their own views.
            tableRow3 = (TableRow) getLayoutInflater().inflate(R.layout.rowinternet, null);

            TextView tv = (TextView) tableRow3.findViewById(R.id.name);
            tv.setTypeface(type_bold);
            tv.setText(commercial);

            final TextView tv3 = (TextView) tableRow3.findViewById(R.id.opisanie);
            tv3.setTypeface(type);
            tv3.setText(description);
            // Height 0 collapses the description, so every row starts closed until its button is
            // tapped.
            paramsOpisanie = (LinearLayout.LayoutParams) tv3.getLayoutParams();
            paramsOpisanie.height = 0;
            tv3.setLayoutParams(paramsOpisanie);

            TextView tv4 = (TextView) tableRow3.findViewById(R.id.abonpl);
            tv4.setTypeface(type_bold);

            final TextView tv4value = (TextView) tableRow3.findViewById(R.id.abonplvalue);
            tv4value.setTypeface(type);
            // The dollar sign becomes a space. For example, Charge "25$" with Lifetime 30 gives
            // "25  TJS в месяц". Lifetime 14, which matches no branch, would show only "25  TJS"
            // with no period.
            String charge = chargeRaw.replace("$", " ");
            if (lifetime == 30) {
                tv4value.setText(charge + " TJS в месяц");
            } else if (lifetime == 7) {
                tv4value.setText(charge + " TJS в неделю");
            } else if (lifetime == 1) {
                tv4value.setText(charge + " TJS ежедневно");
            } else if (lifetime == 0) {
                tv4value.setText(charge + " TJS единоразово");
            } else {
                tv4value.setText(charge + " TJS");
            }

            TextView tv5 = (TextView) tableRow3.findViewById(R.id.trafic);
            tv5.setTypeface(type_bold);
            final TextView tv5value = (TextView) tableRow3.findViewById(R.id.traficvalue);
            tv5value.setTypeface(type);

            String traf;
            // Either unlimited marker gives the fixed unlimited text. Otherwise the value is a
            // count of megabytes: 2048 gives "2 ГБ; " because it divides evenly by 1024, while
            // 1500 gives "1500 МБ; ".
            if (!internetBalance.equals("Безлимит") && !internetBalance.equals("∞")) {
                // The zero case must come first because 0 % 1024 == 0, and without it a zero
                // balance would show "0 ГБ; ". A negative number also leaves traf empty. Any other
                // non-numeric text throws NumberFormatException, and nothing here catches it.
                if (Integer.parseInt(internetBalance) == 0) traf = "";
                else if (Integer.parseInt(internetBalance) >= 0 && Integer.parseInt(internetBalance) % 1024 == 0) {
                    traf = Integer.parseInt(internetBalance) / 1024 + " ГБ; ";
                } else if (Integer.parseInt(internetBalance) >= 0) traf = internetBalance + " МБ; ";
                else traf = "";
            } else
                traf = "Безлимитный интернет; ";

            String invoice;
            // Same rules as the internet balance, without the ГБ step: 0 or a negative value gives
            // an empty string, and non-numeric text other than the two unlimited markers throws.
            if (!invoiceBalance.equals("Безлимит") && !invoiceBalance.equals("∞")) {
                if (Integer.parseInt(invoiceBalance) == 0) invoice = "";
                else if (Integer.parseInt(invoiceBalance) >= 0) invoice = invoiceBalance + " минут внутри сети; ";
                else invoice = "";
            } else
                invoice = "Безлимитные звонки внутри сети; ";

            String outvoice;
            // Same rules as the in-network minutes: zero or negative gives nothing, and the two
            // unlimited markers give the fixed text.
            if (!outvoiceBalance.equals("Безлимит") && !outvoiceBalance.equals("∞")) {
                if (Integer.parseInt(outvoiceBalance) == 0) outvoice = "";
                else if (Integer.parseInt(outvoiceBalance) >= 0) outvoice = outvoiceBalance + "  минут по РТ; ";
                else outvoice = "";
            } else
                outvoice = "Безлимитные звонки по РТ; ";

            String sms;
            // Same rules again. The unlimited SMS text has no trailing space because it always
            // comes last in the joined summary.
            if (!smsBalance.equals("Безлимит") && !smsBalance.equals("∞")) {
                if (Integer.parseInt(smsBalance) == 0) sms = "";
                else if (Integer.parseInt(smsBalance) >= 0) sms = smsBalance + " SMS по РТ; ";
                else sms = "";
            } else
                sms = "Безлимитные SMS по РТ;";

            // Parts are joined in a fixed order, and any part that is zero drops out. For example,
            // balances 1024, 100, 0 and 50 give "1 ГБ; 100 минут внутри сети; 50 SMS по РТ; ".
            // With every balance zero, the summary is empty.
            tv5value.setText(traf + invoice + outvoice + sms);

            final Button tv6 = (Button) tableRow3.findViewById(R.id.dopolnitelno);
            tv6.setTypeface(type_bold);
            tv6.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each row reads its own state: a description of height 0 is closed.
                    if( tv3.getLayoutParams().height==0){
                        // Opening installs new WRAP_CONTENT params. WRAP_CONTENT is -2, not 0, so
                        // the next tap on the same row takes the closing branch.
                        tv3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    }else{
                        // Closing edits the existing params object in place. requestLayout is
                        // needed because the params are not set on the view again, so without it
                        // the height change would not be laid out.
                        tv3.getLayoutParams().height =0;
                        tv3.requestLayout();
                    }
                }
            });
            final Switch TP = (Switch) tableRow3.findViewById(R.id.switchtable2);
            // The label shown on the switch is the Ensemble_kit value. It is read back from the
            // switch as the new plan name when the request is sent.
            TP.setText(ensembleKit);

            // By the time this runs, the click has already flipped the switch. The dialog asks
            // before any request is made, and declining sets the switch off.
            TP.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(tarif_plan.this);
                    builder.setTitle("Подтверждение");
                    builder.setMessage("Вы действительно хотите перейти на этот тарифный план?");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request is started from a new thread. Volley delivers
                                    // its reply callbacks on the main thread, where http1 changes
                                    // the switch and shows the toast.
                                    new Thread(new Runnable()
                                    {
                                        @RequiresApi(api = Build.VERSION_CODES.O)
                                        @Override
                                        public void run()
                                        {
                                            try {
                                                // ensemble_old is read at the moment the user
                                                // confirms, so it holds whatever http() has stored
                                                // by then, or null if no successful reply has come.
                                                http1(ensemble_old,String.valueOf(TP.getText()),TP);
                                            } catch (Exception e) {
                                                // Exceptions thrown while building the request, such
                                                // as an encoding failure, are printed and otherwise
                                                // ignored, and no toast is shown for them.
                                                e.printStackTrace();
                                                e.getMessage();
                                            }
                                        }
                                    }).start();
                                }
                            });
                    // Back or a tap outside declines too.
                    builder.setOnCancelListener(d -> TP.setChecked(false));
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            TP.setChecked(false);
                        }
                    }).show();


                }
            });

            // Rows are appended in cursor order, so the table follows the order of the query
            // result.
            tableLayout2.addView(tableRow3);

            Log.d("commercial:", ";  " + commercial + description);
            cursor.moveToNext();
        }
        // Checked after the loop, so the toast appears only when the table has no rows at all.
        if(cursor.getCount()==0){
            Toast toast = Toast.makeText(tarif_plan.this, "Доступных для подключения ТП нет.", Toast.LENGTH_LONG);
            toast.show();
        }
        cursor.close();
        // The cursor and database are closed once the rows are built. The helper stays referenced
        // by the refresh callbacks, which reopen it.
        qdb.close();


        // Pull-to-refresh asks the server for fresh plans and later rebuilds the table from the
        // local database.
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            // Runs on the main thread when the user pulls. It starts the background request, hides
            // the spinner, and schedules the delayed rebuild.
            @Override
            public void onRefresh() {
                // The dialog is normally hidden at this point, because the non-cancellable dialog
                // blocks further pulls while it is showing. So this shows it, and the delayed
                // task's toggle hides it again.
                if (refreshDialog.isShowing()) {
                    refreshDialog.dismiss();
                } else {
                    refreshDialog.show();
                }
                new Thread(new Runnable()
                {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void run()
                    {
                        try {
                            // http_price_plan runs off the main thread. This screen does not wait
                            // for it; the rebuild below simply runs after a fixed delay and reads
                            // whatever the table holds by then.
                            httprequests httpreq = new httprequests(getApplicationContext());
                            httpreq.http_price_plan();//send request to server
                        } catch (Exception e) {
                            e.printStackTrace();
                            e.getMessage();
                        }


                    }
                }).start();

                // Sets the spinner colours each time a refresh starts. They have no visible effect
                // while refreshing is switched off right after.
                swipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_orange_light),
                        getResources().getColor(android.R.color.holo_green_light),
                        getResources().getColor(android.R.color.holo_blue_bright),
                        getResources().getColor(android.R.color.holo_red_light));

                // The swipe spinner stops at once, and the modal loading dialog stands in for
                // progress until the delayed rebuild.
                swipeLayout.setRefreshing(false);

                // new Handler() binds to the looper of the calling thread, which is the main
                // thread here. After 3000 ms the rows are rebuilt from the table as it is at that
                // moment.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                final TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tablelayout2);
                                // Old rows are removed first so that the rebuild does not append a
                                // second copy of every plan.
                                tableLayout2.removeAllViewsInLayout();
                                // This second toggle hides the dialog that onRefresh showed, so
                                // the screen is unblocked as the rows are rebuilt.
                                if (refreshDialog.isShowing()) {
                                    refreshDialog.dismiss();
                                } else {
                                    refreshDialog.show();
                                }
                                // A new handle is needed because the first build closed its own.
                                // This one is closed again after the rebuild.
                                final SQLiteDatabase qdb = todoHelp.getWritableDatabase();
                                Cursor cursor = qdb.rawQuery("SELECT * FROM DostupnieTarifPlani", null);
                                cursor.moveToFirst();
                                while (cursor.isAfterLast() == false) {
                                    String ensemble = cursor.getString(cursor.getColumnIndex("Ensemble"));
                                    Log.d("ensemble", ensemble);
                                    String commercial = cursor.getString(cursor.getColumnIndex("Commercial"));
                                    Log.d("commercial", commercial);
                                    String ensembleKit = cursor.getString(cursor.getColumnIndex("Ensemble_kit"));
                                    Log.d("ensemble_kit", ensembleKit);
                                    String description = cursor.getString(cursor.getColumnIndex("Description"));
                                    Log.d("description", description);
                                    String internetBalance = cursor.getString(cursor.getColumnIndex("Internet_start_balance"));
                                    Log.d("internet_start_balance", String.valueOf(internetBalance));
                                    String invoiceBalance = cursor.getString(cursor.getColumnIndex("Invoice_start_balance"));
                                    Log.d("invoice_start_balance", String.valueOf(invoiceBalance));
                                    String outvoiceBalance = cursor.getString(cursor.getColumnIndex("Outvoice_start_balance"));
                                    Log.d("outvoice_start_balance", String.valueOf(outvoiceBalance));
                                    String smsBalance = cursor.getString(cursor.getColumnIndex("Sms_start_balance"));
                                    Log.d("sms_start_balance", String.valueOf(smsBalance));
                                    int lifetime = cursor.getInt(cursor.getColumnIndex("Lifetime"));
                                    Log.d("lifetime", String.valueOf(lifetime));
                                    String chargeRaw = cursor.getString(cursor.getColumnIndex("Charge"));
                                    Log.d("charge", chargeRaw);

                                    // Builds each row exactly as in onCreate, including the charge
                                    // wording and balance rules. A change to the row layout or its
                                    // text has to be made in both places.
                                    TableRow tableRow3 = new TableRow(tarif_plan.this);
                                    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT);
                                    tableRow3.setLayoutParams(lp);
                                    tableRow3 = (TableRow) getLayoutInflater().inflate(R.layout.rowinternet, null);

                                    TextView tv = (TextView) tableRow3.findViewById(R.id.name);
                                    tv.setTypeface(type_bold);
                                    tv.setText(commercial);

                                    final TextView tv3 = (TextView) tableRow3.findViewById(R.id.opisanie);
                                    tv3.setTypeface(type);
                                    tv3.setText(description);
                                    paramsOpisanie = (LinearLayout.LayoutParams) tv3.getLayoutParams();
                                    paramsOpisanie.height = 0;
                                    tv3.setLayoutParams(paramsOpisanie);

                                    TextView tv4 = (TextView) tableRow3.findViewById(R.id.abonpl);
                                    tv4.setTypeface(type_bold);

                                    final TextView tv4value = (TextView) tableRow3.findViewById(R.id.abonplvalue);
                                    tv4value.setTypeface(type);
                                    String charge = chargeRaw.replace("$", " ");
                                    if (lifetime == 30) {
                                        tv4value.setText(charge + " TJS в месяц");
                                    } else if (lifetime == 7) {
                                        tv4value.setText(charge + " TJS в неделю");
                                    } else if (lifetime == 1) {
                                        tv4value.setText(charge + " TJS ежедневно");
                                    } else if (lifetime == 0) {
                                        tv4value.setText(charge + " TJS единоразово");
                                    } else {
                                        tv4value.setText(charge + " TJS");
                                    }

                                    TextView tv5 = (TextView) tableRow3.findViewById(R.id.trafic);
                                    tv5.setTypeface(type_bold);
                                    final TextView tv5value = (TextView) tableRow3.findViewById(R.id.traficvalue);
                                    tv5value.setTypeface(type);

                                    String traf;
                                    if (!internetBalance.equals("Безлимит") && !internetBalance.equals("∞")) {
                                        // Same zero-first, 1024-based rules as the first build, so
                                        // 0 is left out and 3072 becomes "3 ГБ; ".
                                        if (Integer.parseInt(internetBalance) == 0) traf = "";
                                        else if (Integer.parseInt(internetBalance) >= 0 && Integer.parseInt(internetBalance) % 1024 == 0) {
                                            traf = Integer.parseInt(internetBalance) / 1024 + " ГБ; ";
                                        } else if (Integer.parseInt(internetBalance) >= 0) traf = internetBalance + " МБ; ";
                                        else traf = "";
                                    } else
                                        traf = "Безлимитный интернет; ";

                                    String invoice;
                                    if (!invoiceBalance.equals("Безлимит") && !invoiceBalance.equals("∞")) {
                                        if (Integer.parseInt(invoiceBalance) == 0) invoice = "";
                                        else if (Integer.parseInt(invoiceBalance) >= 0) invoice = invoiceBalance + " минут внутри сети; ";
                                        else invoice = "";
                                    } else
                                        invoice = "Безлимитные звонки внутри сети; ";

                                    String outvoice;
                                    if (!outvoiceBalance.equals("Безлимит") && !outvoiceBalance.equals("∞")) {
                                        if (Integer.parseInt(outvoiceBalance) == 0) outvoice = "";
                                        else if (Integer.parseInt(outvoiceBalance) >= 0) outvoice = outvoiceBalance + "  минут по РТ; ";
                                        else outvoice = "";
                                    } else
                                        outvoice = "Безлимитные звонки по РТ; ";

                                    String sms;
                                    if (!smsBalance.equals("Безлимит") && !smsBalance.equals("∞")) {
                                        if (Integer.parseInt(smsBalance) == 0) sms = "";
                                        else if (Integer.parseInt(smsBalance) >= 0) sms = smsBalance + " SMS по РТ; ";
                                        else sms = "";
                                    } else
                                        sms = "Безлимитные SMS по РТ;";

                                    tv5value.setText(traf + invoice + outvoice + sms);

                                    final Button tv6 = (Button) tableRow3.findViewById(R.id.dopolnitelno);
                                    tv6.setTypeface(type_bold);
                                    tv6.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            // Same open and close toggle as the first build:
                                            // height 0 means closed, and WRAP_CONTENT means open.
                                            if( tv3.getLayoutParams().height==0){
                                                tv3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                                            }else{
                                                tv3.getLayoutParams().height =0;
                                                tv3.requestLayout();
                                            }
                                        }
                                    });
                                    final Switch TP = (Switch) tableRow3.findViewById(R.id.switchtable2);
                                    TP.setText(ensembleKit);

                                    // Copied into a local when the table is rebuilt. Switches from
                                    // a refresh send the plan known at that time, while switches
                                    // from the first build read the field when the user confirms.
                                    String oldEnsemble = ensemble_old;
                                    TP.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(tarif_plan.this);
                                            builder.setTitle("Подтверждение");
                                            builder.setMessage("Вы действительно хотите перейти на этот тарифный план?");
                                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                                            builder.setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            new Thread(new Runnable()
                                                            {
                                                                @RequiresApi(api = Build.VERSION_CODES.O)
                                                                @Override
                                                                public void run()
                                                                {
                                                                    try {
                                                                        // Uses the copied oldEnsemble rather than the field,
                                                                        // so a later change to ensemble_old does not affect
                                                                        // rows already built by this refresh.
                                                                        http1(oldEnsemble,String.valueOf(TP.getText()),TP);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        e.getMessage();
                                                                    }
                                                                }
                                                            }).start();
                                                        }
                                                    });
                                            // Cancelling with back or an outside tap turns the
                                            // switch off, the same as pressing no.
                                            builder.setOnCancelListener(d -> TP.setChecked(false));
                                            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    TP.setChecked(false);
                                                }
                                            }).show();


                                        }
                                    });

                                    tableLayout2.addView(tableRow3);

                                    Log.d("commercial:", ";  " + commercial + description);
                                    cursor.moveToNext();
                                }
                                // Shows the same empty-list toast as the first build when the
                                // table has no rows after the refresh.
                                if(cursor.getCount()==0){
                                    Toast toast = Toast.makeText(tarif_plan.this, "Доступных для подключения ТП нет.", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                                cursor.close();
                                qdb.close();
                                // Refreshing was already switched off in onRefresh; this call
                                // leaves it off once the rows are rebuilt.
                                swipeLayout.setRefreshing(false);
                            }
                        }, 3000);

            }
        });
        // Started after the rows are built. It fetches the connected plan so that ensemble_old can
        // be filled before the user confirms a change.
        new Thread(new Runnable()
        {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void run()
            {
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
     * Returns null for a negative number and an empty string for zero or any positive number. Text
     * that is not an integer throws NumberFormatException.
     */
    public String getTrafficText(String value) {
        // The repeated negative test reduces to value < 0, since any negative value is also
        // non-zero.
        if (Integer.parseInt(value) != 0 && Integer.parseInt(value) < 0 && Integer.parseInt(value) < 0) return null;
        else return "";
    }

    /**
     * Fetches the subscriber's current plan through a single-use queue. Only a reply whose
     * response.status is 200 sets ensemble_old. Other statuses, missing fields and parse errors
     * leave it as it was.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http(){
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        // connections.get with code 18 and the subscriber key builds the GET URL for the
        // current-plan request.
        String url = connections.get(18,subs_key,this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // Each call makes its own queue, which is stopped once its one reply or error
                    // has been handled.
                    mRequestQueue.stop();
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject obj = object.getJSONObject("response");
                        int status = obj.getInt("status");
                        if(status==200){
                            JSONObject data = obj.getJSONObject("data");
                            JSONObject connected = data.getJSONObject("connected");
                            // Encoding each character as its ISO-8859-1 byte and then decoding
                            // those bytes as UTF-8 turns text whose UTF-8 bytes were read as
                            // Latin-1 back into the intended characters. A character outside
                            // Latin-1 would become '?' first.
                            ensemble_old = URLDecoder.decode(URLEncoder.encode(connected.getString("ensemble"), "iso8859-1"), "UTF-8");
                            String commercial_old = URLDecoder.decode(URLEncoder.encode(connected.getString("commercial"), "iso8859-1"), "UTF-8");
                            String description_old = URLDecoder.decode(URLEncoder.encode(connected.getString("description"), "iso8859-1"), "UTF-8");

                            JSONObject available = data.getJSONObject("available");

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Any transport failure, including the 90 s timeout, shows the connection
                    // error toast and leaves ensemble_old unchanged.
                    mRequestQueue.stop();
                    Toast toast = Toast.makeText(tarif_plan.this, "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG);
                    toast.show();
                    Log.d("onErrorResponse_Volley", error.getMessage() + " ");
                });
        // Timeout of 90 000 ms, zero retries and a zero backoff multiplier, so each request is
        // tried exactly once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,0,0));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Sends a change from plan old to plan neww for the subscriber. The outcome is reported by
     * setting the switch and showing a toast on the main thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http1(String old, String neww, final Switch planSwitch) throws UnsupportedEncodingException {
        // Like http(), each call creates its own queue and stops it after the single reply.
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        // Both plan names are URL-encoded, a space as %20 since the parameters sit in the path. An
        // old plan not yet known goes as "null", as before.
        String url = connections.get(12,subs_key,this)+"&old_priceplan="+URLEncoder.encode(String.valueOf(old), "UTF-8").replace("+", "%20")
                +"&new_priceplan="+URLEncoder.encode(neww, "UTF-8").replace("+", "%20");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // Stopping the queue first means nothing else runs through it once this reply
                    // is handled.
                    mRequestQueue.stop();
                    // Stays null unless the outer status is 200 and "comment" parses.
                    String comment = null;
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject obj = object.getJSONObject("response");
                        int status = obj.getInt("status");
                        if(status==200){
                            JSONObject data = obj.getJSONObject("data");
                            // Same Latin-1 to UTF-8 repair as in http(). The repaired server
                            // comment becomes the toast text.
                            comment = URLDecoder.decode(URLEncoder.encode(data.getString("comment"), "iso8859-1"), "UTF-8");
                            status_for_serv=data.getInt("status");
                            // Only data status 45 leaves the switch on. Any other status turns it
                            // back off.
                            if(status_for_serv!=45){planSwitch.setChecked(false);}
                            Log.d("status_for_serv", String.valueOf(status_for_serv));
                        }
                    } catch (JSONException e1) {
                        // A missing field or a malformed body sets comment back to null, so the
                        // fallback below turns the switch off and replaces the message, even if a
                        // status was already read.
                        e1.printStackTrace();
                        comment = null;
                    } catch (UnsupportedEncodingException e) {
                        // This exception is thrown before comment is assigned, so comment is still
                        // null and the fallback below applies.
                        e.printStackTrace();
                    }
                    // A status other than 200 or a reply that does not parse is a failure too.
                    if (comment == null) {
                        planSwitch.setChecked(false);
                        comment = "Ошибка. Требуется подключение к интернету.";
                    }
                    // For example, outer status 200 with data status 45 keeps the switch on and
                    // shows the server comment. Data status 12 turns the switch off but still
                    // shows the comment. Outer status 500 turns it off and shows the connection
                    // error.
                    Toast toast = Toast.makeText(tarif_plan.this, comment, Toast.LENGTH_LONG);
                    toast.show();
                }, error -> {
                    mRequestQueue.stop();
                    // Transport errors and timeouts turn the switch off before the error toast is
                    // shown.
                    planSwitch.setChecked(false);
                    Toast toast = Toast.makeText(tarif_plan.this, "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_LONG);
                    toast.show();
                    Log.d("onErrorResponse_Volley", error.getMessage() + " ");
                });
        // The same single attempt with a 90 s timeout as in http(). A slow server only leads to
        // the error callback after that limit.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,0,0));
        mRequestQueue.add(stringRequest);
    }
    /**
     * super.onBackPressed finishes this screen. The menu is then started with the same subs_key,
     * and FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MenuNavigation in the
     * task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MenuNavigation.class);
        intent.putExtra("subs_key", subs_key);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish is called again after startActivity so that this screen is not left in the back
        // stack.
        finish();
    }

}
