/*
 * Checks a numeric code the user types against a code fetched from the server, and opens
 * forgetPinSetConfig when they match. The fetched value lives in sms_code. The Volley response
 * listener writes it and the click handler reads it, so a correct entry is rejected until the
 * response has arrived. A static mThis points at this activity only while it is resumed. The back
 * key sends the user to the home screen instead of leaving this screen.
 */
package com.bradavo.ZET_MOBILE_app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;

public class smsForgetpassword extends BaseActivity {

    /**
     * This is non-null only between onResume and onPause, so any reader must check for null first.
     */
    public static smsForgetpassword mThis;
    @Override
    protected void onResume() {
        super.onResume();
        mThis = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mThis = null;
    }

    @Override
    public void onBackPressed()
    {
        // This launches the home screen without calling finish(), so the activity stays in its
        // task and back never returns to the previous screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * It stays null until a status-200 response is parsed. Because http runs once per onCreate, an
     * error reply or a failed request leaves it null for the life of this activity.
     */
    String sms_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_forgetpassword);

        // subs_key must be read from the launching intent before the thread below starts, because
        // http builds its URL from it.
        subs_key = getIntent().getStringExtra("subs_key");
        FontManager fontManager = new FontManager(getApplicationContext());
        final Typeface type = fontManager.getRegularFont();

        final EditText tx_code = findViewById(R.id.code);
        tx_code.setTypeface(type);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    http();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        final Button button = findViewById(R.id.button);
        button.setTypeface(type);
        button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                String code = tx_code.getText().toString();
                // Spaces are removed, so an entry such as "123 456" is checked as 123456.
                code = code.replace(" ","");

                // Entries of six or more characters that first_step.isNumeric accepts go on to the
                // comparison. Comparing as BigInteger ignores leading zeros, so an entry of
                // 0123456 matches a fetched 123456 even though the strings differ.
                if(code.length() >= 6 && first_step.isNumeric(code)){

                    // the expected code arrives asynchronously and may not be there yet
                    if(sms_code != null && new BigInteger(sms_code).equals(new BigInteger(code))){
                        Intent intent = new Intent(smsForgetpassword.this, forgetPinSetConfig.class);
                        intent.putExtra("subs_key", subs_key);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // finish() is called before startActivity, and the next screen still
                        // launches from the finishing activity.
                        finish();
                        startActivity(intent);
                        tx_code.setText("");
                    }
                    else{
                        Toast.makeText(smsForgetpassword.this, "Ошибка, неверный код", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(smsForgetpassword.this, "Ошибка, введите код", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fetches the expected code once, on a queue created just for this request and stopped in
     * whichever listener fires.
     */
    void http() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = connections.get(15, subs_key, this);

        Log.d("uuuurl", url);

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject responseJ = obj.getJSONObject("response");
                    int status = responseJ.getInt("status");

                    if (status == 200 ) {
                        JSONObject res = responseJ.getJSONObject("data");

                        // The code is only stored; nothing is shown to the user on success.
                        sms_code = res.getString("sms_code");
                    } else {

                        Toast.makeText(smsForgetpassword.this, "Ошибка, попробуйте позже", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException ee) {
                    ee.printStackTrace();
                    Toast.makeText(smsForgetpassword.this, "Ошибка, попробуйте позже", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(smsForgetpassword.this, "Ошибка."+ error, Toast.LENGTH_LONG).show();
                Log.d("onErrorResponse_Volley", "" + error.getMessage() +" ");
            }
        });
        // A 90-second timeout with zero retries means the code is requested once; on failure the
        // user must reopen the screen to try again.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                0));
        requestQueue.add(sr);
    }
}
