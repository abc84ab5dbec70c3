package com.bradavo.ZET_MOBILE_app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class third_step extends AppCompatActivity {

    DatabaseHelper mDBHelper;
    String subs_key;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_third_step);

        mDBHelper = new DatabaseHelper(this);
        mDBHelper.getWritableDatabase();

        //установка шрифта
        FontManager fontManager = new FontManager(getApplicationContext());
        Typeface typeface = fontManager.getRegularFont();

        //кнопка enter и настройка шрифта
        final Button button = findViewById(R.id.button);
        button.setTypeface(typeface);

        //объект поля смс кода
        final EditText tx_code = findViewById(R.id.code);
        tx_code.setTypeface(typeface);

        Intent intent = getIntent();

        subs_key = intent.getStringExtra("subs_key");

        final String sms_code = intent.getStringExtra("sms_code");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            @TargetApi(Build.VERSION_CODES.O)
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onClick(View view) {

                //вытаскиваем код смс вииде стринг иубираем лишнии пробелы
                String cod = tx_code.getText().toString().replace(" ","");

                //если код меньше 6ти символов или он не численный выдаем ошибку на экран пользователю с тостом
                if (cod.length()>=6&&first_step.isNumeric(cod)){
                    if (new BigInteger(sms_code).equals(new BigInteger(cod)))
                    {
                        //отправляем запрос на сервер в новом потоке
                        new Thread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.O)
                            public void run() {
                                try {
                                    http();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        //переходим со страницы на страницу
                        Intent i = new Intent(third_step.this, MenuNavigation.class);
                        i.putExtra("subs_key",subs_key);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        //обновляем данные у абонента, если дата загрузки не сегодняшняя
                        Date c = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        String formattedDate = df.format(c);
                        Log.d("formattedDate", String.valueOf(formattedDate));
                        DatabaseHelper mDBHelper;
                        SQLiteDatabase mDb;
                        String DownloadDate = null;
                        mDBHelper = new DatabaseHelper(third_step.this);
                        try {
                            mDBHelper.updateDataBase();
                        } catch (IOException mIOException) {
                            throw new Error("UnableToUpdateDatabase");
                        }
                        mDb = mDBHelper.getWritableDatabase();
                        Cursor cursor = mDb.rawQuery("SELECT * FROM User", null);

                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()){
                            DownloadDate = cursor.getString(cursor.getColumnIndex("DownloadDate"));

                            cursor.moveToNext();

                        }
                        cursor.close();
                        mDb.close();
                        if (formattedDate.equals(DownloadDate)){
                            Log.d("dateisOk", String.valueOf(DownloadDate));
                        }else{
                            httprequests httprequests = new httprequests(getApplicationContext());
                            httprequests.call_http();
                        }
                        finish();
                        startActivity(i);
                        tx_code.setText("");
                    }else {
                        Toast toast = Toast.makeText(third_step.this,
                                "\u041e\u0448\u0438\u0431\u043a\u0430, \u043d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u043a\u043e\u0434",
                                Toast.LENGTH_SHORT);
                        toast.show();

                    }
                }else {
                    Toast toast = Toast.makeText(third_step.this,
                        "\u041e\u0448\u0438\u0431\u043a\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043a\u043e\u0434",
                        Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    void http() {
        Log.d("tokeeeeen", "fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff");

        final RequestQueue queue = Volley.newRequestQueue(this);

            String url = connections.get(27, subs_key, this);

            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                     new Response.Listener<String>()
                    {
                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onResponse(String response) {
                            queue.stop();
                            try {
                                JSONObject object = new JSONObject(response);

                                JSONObject response_curl = object.getJSONObject("response");

                                int status = response_curl.getInt("status");

                                if (status == 200) {
                                    ContentValues cv = new ContentValues();
                                    SQLiteDatabase db = mDBHelper.getWritableDatabase();
                                    JSONObject data_curl = response_curl.getJSONObject("data");
                                    String data_at = data_curl.getString("access_token");
                                    cv.put("AccessToken", data_at);
                                    String data_rt = data_curl.getString("refresh_token");
                                    cv.put("RefreshToken", data_rt);
                                    long data_ctn = data_curl.getLong("exp");
                                    cv.put("ExpDate", data_ctn);
                                    long data_p_key = data_curl.getLong("refresh_exp");
                                    cv.put("RefreshExpDate", data_p_key);


                                    Calendar c = Calendar.getInstance();
                                    c.add(Calendar.DAY_OF_MONTH, -1);
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                    String formattedDate = df.format(c.getTime());
                                    Log.d("CalAddformattedDate", String.valueOf(formattedDate));
                                    cv.put("DownloadDate", String.valueOf(formattedDate));

                                    long updatedRows = db.update("User", cv, "ID = ?", new String[]{"1"});
                                    Log.d("mnbjgjf", String.valueOf(updatedRows));
                                    mDBHelper.close();
                                    db.close();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            queue.stop();
                            Toast toast = Toast.makeText(third_step.this,
                                    "\u041e\u0448\u0438\u0431\u043a\u0430. \u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u0443.",
                                    Toast.LENGTH_LONG);
                            toast.show();

                            Log.d("onErrorResponse_Volley", error.getMessage()+" ");
                        }
                    });
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                0));
            queue.add(postRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(third_step.this, first_step.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        setThisRunningInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeThisFromRunning();
    }

    /**
     * The instance of this class that is currently in the resumed state, or null.
     */
    public static third_step mThis;

    /**
     * Stores this instance as the running one.
     */
    private void setThisRunningInstance() {
        mThis = this;
    }

    /**
     * Clears the reference to the running instance.
     */
    private void removeThisFromRunning() {
            mThis = null;
    }

}
