/*
 * Shows a screen for recommending the app and for submitting another phone number to a server
 * endpoint. Three icons use the package manager to check that Telegram, WhatsApp or Viber is
 * installed, then hand one fixed promotional text straight to that app. A fourth icon offers the
 * same text to any app that accepts plain text. The header and a button both return to
 * MenuNavigation and pass subs_key along. The last button validates the typed number, then a
 * worker thread calls http1, which enqueues one Volley GET and reports the server's reply in a
 * toast.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * subs_key is read here but never assigned in this class; it is forwarded to MenuNavigation and
 * embedded in the server URL.
 */
public class share_with_friends extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_with_friends);

        displayToolbar();
        displayDrawer();

        // Only the header and description get the regular font here; the number field gets it
        // later, on the first click of the submit button.
        FontManager fontManager = new FontManager(getApplicationContext());
        final Typeface type = fontManager.getRegularFont();

        TextView zagolovok = findViewById(R.id.zagolovokShare);
        TextView textAbout = findViewById(R.id.textAboutpresent);

        zagolovok.setTypeface(type);
        textAbout.setTypeface(type);

        ImageView teleg = findViewById(R.id.teleg);
        teleg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pManager = getPackageManager();
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent, so
                    // this call serves only as an installed check; its result is ignored, and a
                    // missing app skips straight to the toast instead of starting an intent
                    // nothing would receive.
                    pManager.getPackageInfo("org.telegram.messenger", PackageManager.GET_META_DATA);
                    Intent telegram = new Intent(Intent.ACTION_SEND);
                    telegram.setType("text/plain");
                    // setPackage delivers the intent directly to Telegram, bypassing the app
                    // chooser.
                    telegram.setPackage("org.telegram.messenger");
                    telegram.putExtra(Intent.EXTRA_TEXT, "Установите на своем смартфоне мобильное приложение «NOVA-LINK» и получите простой и удобный инструмент управления Вашим номером, услугами и тарифными планами.\n" +
                            "Вам больше не понадобится запоминать команды и короткие номера!\n" +
                            "Приложение станет Вашим незаменимым помощником! \n" +
                            "Трафик в приложении для клиентов «NOVA-LINK» бесплатный. https://nova-link.example/app");
                    startActivity(telegram);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    Toast.makeText(share_with_friends.this, "Пожалуйста, установите приложение Telegram", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView wtsup = findViewById(R.id.wtsup);
        wtsup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pacman = getPackageManager();
                try{
                    // Same install check and direct share as the Telegram icon, aimed at WhatsApp;
                    // the message text is duplicated in four handlers, so a change to it must be
                    // made in each.
                    pacman.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    Intent whatsapp = new Intent(Intent.ACTION_SEND);
                    whatsapp.setType("text/plain");
                    whatsapp.setPackage("com.whatsapp");
                    whatsapp.putExtra(Intent.EXTRA_TEXT, "Установите на своем смартфоне мобильное приложение «NOVA-LINK» и получите простой и удобный инструмент управления Вашим номером, услугами и тарифными планами.\n" +
                            "Вам больше не понадобится запоминать команды и короткие номера!\n" +
                            "Приложение станет Вашим незаменимым помощником! \n" +
                            "Трафик в приложении для клиентов «NOVA-LINK» бесплатный. https://nova-link.example/app");
                    startActivity(whatsapp);
                }catch(PackageManager.NameNotFoundException nnfe){
                    Toast.makeText(share_with_friends.this, "Пожалуйста, установите приложение WhatsApp", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView vbr = findViewById(R.id.vbr);
        vbr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager packageManager = getPackageManager();
                try{
                    // Same pattern again for Viber: check the package, then target it explicitly
                    // with setPackage.
                    packageManager.getPackageInfo("com.viber.voip", PackageManager.GET_META_DATA);
                    Intent viber = new Intent(Intent.ACTION_SEND);
                    viber.setType("text/plain");
                    viber.setPackage("com.viber.voip");
                    viber.putExtra(Intent.EXTRA_TEXT, "Установите на своем смартфоне мобильное приложение «NOVA-LINK» и получите простой и удобный инструмент управления Вашим номером, услугами и тарифными планами.\n" +
                            "Вам больше не понадобится запоминать команды и короткие номера!\n" +
                            "Приложение станет Вашим незаменимым помощником! \n" +
                            "Трафик в приложении для клиентов «NOVA-LINK» бесплатный. https://nova-link.example/app");
                    startActivity(viber);
                }  catch(PackageManager.NameNotFoundException nnfe){
                    Toast.makeText(share_with_friends.this, "Пожалуйста, установите приложение Viber", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView share = findViewById(R.id.share1);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No package is set, so the system picks from every app that handles plain-text
                // ACTION_SEND; no install check is done because no particular app is required.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Установите на своем смартфоне мобильное приложение «NOVA-LINK» и получите простой и удобный инструмент управления Вашим номером, услугами и тарифными планами.\n" +
                        "Вам больше не понадобится запоминать команды и короткие номера!\n" +
                        "Приложение станет Вашим незаменимым помощником! \n" +
                        "Трафик в приложении для клиентов «NOVA-LINK» бесплатный. https://nova-link.example/app");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        Button toMenNav = findViewById(R.id.toMenNav);

        toMenNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(share_with_friends.this, MenuNavigation.class);
                in.putExtra("subs_key", subs_key);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MenuNavigation
                // in the back stack, and the finish() that follows closes this screen, so going
                // back from the menu does not return here.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            }
        });

        // The header text acts as a second back control, with the same navigation as the button
        // above.
        zagolovok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(share_with_friends.this, MenuNavigation.class);
                in.putExtra("subs_key", subs_key);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            }
        });

        final Button peredan = findViewById(R.id.buttontrtf);
        peredan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is read afresh on each click. An empty entry, fewer than nine
                // characters, or a value that first_step.isNumeric rejects each stops with a toast
                // before any request is made.
                EditText ctn = findViewById(R.id.ctn);
                ctn.setTypeface(type);
                final String  to_number = String.valueOf(ctn.getText());

                if(to_number.isEmpty()){
                    Toast.makeText(share_with_friends.this, "Введите номер", Toast.LENGTH_SHORT).show();
                }
                else if(to_number.length() < 9 || !first_step.isNumeric(to_number)){
                    Toast.makeText(share_with_friends.this, "Ошибка, введите номер", Toast.LENGTH_SHORT).show();
                }
                else{
                    // http1 only builds and enqueues a Volley request, so this thread ends
                    // quickly; the network call runs on Volley's own threads and its listeners are
                    // called on the main thread. Any exception thrown by http1 is only printed, so
                    // the user sees nothing in that case.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        public void run() {
                            try {
                                http1(to_number);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }
        });

    }
    /**
     * Appends the number to the URL from connections.get, sends one GET, and shows the server's
     * comment text. A new RequestQueue is created on each call and stopped in whichever listener
     * fires, so each call owns one queue for one request.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http1(String to_number) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = connections.get(37, subs_key, this);
        // recipient number is sent with the 992 country prefix
        url += "&tosubs=992" + to_number;


        Log.d("subs_keyShare", subs_key);
        Log.d("to_number", to_number);

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();

                try {
                    // The body must be a JSON object whose response object holds an integer status
                    // and, when that status is 200, a data object. A non-JSON body, a missing key,
                    // or a missing data object all land in the outer catch and show the generic
                    // error.
                    JSONObject obj = new JSONObject(response);
                    JSONObject responseJ = obj.getJSONObject("response");
                    int status = responseJ.getInt("status");


                    if (status == 200 ) {
                        JSONObject res = responseJ.getJSONObject("data");
                            try {

                                int status_ans = res.getInt("status");
                                // Both data.status and data.comment must be present; if either is
                                // missing, the inner catch shows the generic error.
                                String text_mes = res.getString("comment");
                                String text_me;

                                // This repairs text whose UTF-8 bytes were read as Latin-1. For
                                // example, é arrives as the two characters Ã©; encoding them as
                                // ISO-8859-1 gives %C3%A9, and decoding that as UTF-8 yields é
                                // again.
                                String toUTF8 = URLEncoder.encode(text_mes,"iso8859-1");
                                text_me = URLDecoder.decode(toUTF8,"UTF-8");


                                if (status_ans == 45)
                                {
                                    Toast.makeText(share_with_friends.this, text_me, Toast.LENGTH_LONG).show();
                                }
                                else{
                                    Toast.makeText(share_with_friends.this, text_me, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(share_with_friends.this, "Ошибка.", Toast.LENGTH_LONG).show();
                            } catch (UnsupportedEncodingException e) {
                                // ISO-8859-1 and UTF-8 are charsets every Java platform must
                                // support, so this catch is not reached in practice.
                                e.printStackTrace();
                            }
                    }
                    else Toast.makeText(share_with_friends.this, "Ошибка.", Toast.LENGTH_LONG).show();

                } catch (JSONException ee) {
                    ee.printStackTrace();
                    Toast.makeText(share_with_friends.this, "Ошибка.", Toast.LENGTH_LONG).show();
                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                // The VolleyError is appended with its toString, which shows its class and
                // message. A request that gets no reply within the 90-second timeout also ends up
                // here.
                Toast.makeText(share_with_friends.this, "Ошибка." + error, Toast.LENGTH_LONG).show();
                Log.d("onErrorResponse_Volley", "" + error.getMessage() + " ");
            }
        });
        // A 90000 ms timeout, zero retries and a zero backoff multiplier mean the request is
        // attempted exactly once before the error listener is called.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                0));
        // The queue returned by Volley.newRequestQueue is already started, so adding the request
        // is enough to send it.
        requestQueue.add(sr);
    }
}
