/*
 * Runs the phone-number sign-in step. onCreate asks for location permission and opens the local
 * database. It also wires a button that checks the typed number against accepted prefixes and the
 * agreement checkbox. A valid tap shows a non-cancelable loading dialog and calls http() on a new
 * thread, which sends one Volley GET request built from the number. On a status-200 reply the User
 * and UserSecurity tables are emptied and refilled with one row holding the returned number, and
 * an SMS code of six or more characters moves the user to third_step.
 */
package com.bradavo.ZET_MOBILE_app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class first_step extends AppCompatActivity {

    /**
     * Subscriber-number input, read by the click handler, by http() and by its success callback;
     * the callback clears it only after the last read for the intent extras.
     */
    EditText subs_key;
    /**
     * Writable database opened in onCreate and closed in onDestroy; the Volley success callback
     * deletes from and inserts into it.
     */
    private SQLiteDatabase mDb;

    /**
     * Non-cancelable loading dialog built from layout_loading_dialog in onCreate; it is shown on a
     * valid tap and dismissed on errors, on a non-200 status, on JSON failure and before
     * navigation.
     */
    AlertDialog dialog;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.N)

    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Location permission is requested only when neither fine nor coarse is granted;
        // onRequestPermissionsResult reacts only to code 1000, so the answer to code 101 produces
        // no toast.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        }

        DatabaseHelper dbhalper = new DatabaseHelper(this);
        try {
            // A SQLException from opening the database is rethrown, so onCreate stops instead of
            // going on with a null mDb.
            mDb = dbhalper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(first_step.this);
        builder.setCancelable(false);
        builder.setView(R.layout.layout_loading_dialog);
        dialog = builder.create();

        FontManager fontManager = new FontManager(this.getApplicationContext());
        final Typeface type = fontManager.getRegularFont();

        super.onCreate(savedInstanceState);

        Log.d("subs.contentEquals", "else");
        setContentView(R.layout.activity_first_step);
        TextView textView2 = findViewById(R.id.textView2);
        textView2.setTypeface(type);


        EditText usloviya = findViewById(R.id.usloviaSoglasheniya);
        usloviya.setTypeface(type);
        // Tapping the agreement-terms field opens InstructionsDialog().
        usloviya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.usloviaSoglasheniya) InstructionsDialog();
            }
        });

        Button addphone = findViewById(R.id.getCode);
        addphone.setTypeface(type);
        subs_key = findViewById(R.id.ctn);
        subs_key.setTypeface(type);
        final CheckBox checkbox_offert = findViewById(R.id.checkBoxOffer);
        addphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number must have at least nine characters, all digits; "12345678" (eight)
                // gets the generic error toast. This check also keeps both substring calls below
                // in range.
                if (subs_key.getText().toString().length() >= 9 && isNumeric(subs_key.getText().toString())) {
                    // Both the first three and the first two digits are tried because the accepted
                    // list mixes prefix lengths: "915123456" matches on "915", while "401234567"
                    // misses on "401" but matches on "40".
                    String codeNumberforGretel = subs_key.getText().toString().substring(0, 3);
                    String codeNumberforBeeline = subs_key.getText().toString().substring(0, 2);
                    // Accepted operator prefixes (three- or two-digit)
                    String[] codeOperators = {"915", "917", "911", "919", "80", "40"};

                    if (Arrays.asList(codeOperators).contains(codeNumberforGretel)
                            || Arrays.asList(codeOperators).contains(codeNumberforBeeline)) {
                        if (checkbox_offert.isChecked()) {

                            // If the dialog is already up from an earlier tap it is dismissed,
                            // otherwise it is shown; the request thread starts in both cases.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            } else {
                                dialog.show();
                            }

                            // http() runs on a plain worker thread, and any exception thrown while
                            // building the request is only printed.
                            Thread thread = new Thread(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.O)
                                public void run() {
                                    try {
                                        http();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            Toast.makeText(first_step.this, "Необходимо принять условия соглашения", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(first_step.this, "Ошибка, введите номер ZET-MOBILE", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(first_step.this, "Ошибка, введите номер", Toast.LENGTH_SHORT).show();
                }

                // On Android 6.0 and later the SMS-receive permission is requested on every tap,
                // whatever the validation result, if it is not yet granted; the answer comes back
                // with code 1000.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 1000);
                    }
                }
            }


        });
    }

    /**
     * Creates a fresh request queue for each call, builds the URL with connections.get from the
     * typed number and sends one GET request. Both callbacks stop the queue because it serves only
     * this request. Volley delivers the callbacks on the main thread, which lets them touch the
     * dialog, the toasts and the views.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void http() {

        final ContentValues valuesUser = new ContentValues(); //--- content values for the User and UserSecurity tables

        final RequestQueue queue = Volley.newRequestQueue(this);
        String url = connections.get(15, subs_key.getText().toString(), this);
        Log.d("uuuurl", url);

        final StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @TargetApi(Build.VERSION_CODES.O)
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onResponse(String response) {
                queue.stop();
                try {
                    JSONObject jsonResponse1 = new JSONObject(response);
                    JSONObject onload = jsonResponse1.getJSONObject("response");
                    // Success means status 200 inside the "response" object; any other status
                    // dismisses the dialog and shows a try-later toast.
                    if (onload.getInt("status") == 200) {

                        // Both tables are emptied first, so after a successful reply each holds at
                        // most the one row inserted below with ID "1"; forgetPinSetConfig later
                        // updates that row through ID=1.
                        int numDeleted = mDb.delete("User", null, null);

                        Log.d("dd", "deleted rows count = " + numDeleted);

                        mDb.delete("UserSecurity", null, null);

                        JSONObject jsonResponse2 = onload.getJSONObject("data");
                        final String sms_code = jsonResponse2.getString("sms_code");
                        final String ctn = jsonResponse2.getString("ctn");

                        valuesUser.put("MobilePhone", ctn); // Номер телефона

                        valuesUser.put("ID", "1");


                        // The same values go into both tables, so each gets the MobilePhone and ID
                        // columns; insert returns -1 if a row cannot be written.
                        long insertID = mDb.insert("User", null, valuesUser);
                        long insertID_us = mDb.insert("UserSecurity", null, valuesUser);


                        Log.d("afterJSON:", String.valueOf(insertID));
                        Log.d("afterJSON:", String.valueOf(insertID_us));

                        // The cursor only logs the column names of User and is closed at the end
                        // of this branch.
                        Cursor cursor = mDb.query("User", null, null, null, null, null, null);
                        String[] columns = cursor.getColumnNames();
                        for (int j = 0; j < columns.length; j++) {
                            Log.d("columnNames:", columns[j]);
                        }


                        // A code of six or more characters counts as sent: third_step starts in a
                        // cleared task with the typed number and the code as extras, and then the
                        // input is emptied.
                        if (sms_code.length() >= 6) {
                            dialog.dismiss();
                            Intent intent = new Intent(first_step.this, third_step.class);
                            Intent intent1 = new Intent(first_step.this, balance_salom.class);
                            Intent baseActivityIntent = new Intent(first_step.this, BaseActivity.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("subs_key", subs_key.getText().toString());
                            intent1.putExtra("subs_key", subs_key.getText().toString());
                            baseActivityIntent.putExtra("subs_key", subs_key.getText().toString());
                            intent.putExtra("sms_code", sms_code);

                            startActivity(intent);
                            subs_key.setText("");

                        }


                        // A code of exactly "2" fails the length test above, so it reaches only
                        // this update-required message.
                        if (sms_code.contentEquals("2")) {
                            dialog.dismiss();
                            Toast.makeText(first_step.this, "Ошибка. Необходимо установить новую версию приложения", Toast.LENGTH_LONG).show();// Error, need to download new App version.
                        }



                        cursor.close();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(first_step.this, "Ошибка, попробуйте позже", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Bodies that are not JSON or lack the expected keys end here and get the same
                    // try-later handling as a non-200 status.
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(first_step.this, "Ошибка, попробуйте позже", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including the timeout, stops the queue, hides the dialog and
                // reports that an internet connection is needed.
                queue.stop();
                dialog.dismiss();
                Toast.makeText(first_step.this, "Ошибка. Требуется подключение к интернету.", Toast.LENGTH_SHORT).show();
                Log.d("onErrorResponse_Volley", error.getMessage() + " ");
            }
        });

        // Timeout of 90000 ms, zero retries and a backoff multiplier of 0, so the GET is tried
        // once and fails after 90 seconds with no reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                0));
        queue.add(stringRequest);
    }
//Метод разрешения получения SMS
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only code 1000, the SMS permission asked for by the button, is handled; an empty
        // grantResults counts as a refusal.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Разрешение получено!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Пользователь не разрешил перехватывать SMS из приложения!", Toast.LENGTH_SHORT).show();                                                            }
        }
    }
    // Проверка на получение номера
    public static boolean isNumeric(String str) {
        // Returns true only if every character is a digit. An empty string returns true because
        // the loop never runs, so both callers check length first (nine or more here, exactly four
        // in forgetPinSetConfig). Character.isDigit also accepts non-ASCII digits.
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDb.close();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, SplashActivity is started with CLEAR_TOP, so activities
        // above an existing splash instance in the task are removed.
        super.onBackPressed();
        Intent newint1 = new Intent(first_step.this, SplashActivity.class);
        newint1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newint1);
        finish();

    }

    public void InstructionsDialog() {
        // Shows the agreement terms in a cancelable, untitled dialog placed at the bottom, full
        // width and 1100 pixels high; the size is set on the dialog window after show(), and this
        // activity's own window background is made transparent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(LayoutInflater.from(this).inflate(R.layout.instructions_dialog, null));
        builder.setCancelable(true);
        builder.create();

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
        alert.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, 1100);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.getWindow().setBackgroundDrawableResource(R.drawable.usloviyasoglbackground);
        alert.getWindow().setGravity(Gravity.BOTTOM);
    }
}
