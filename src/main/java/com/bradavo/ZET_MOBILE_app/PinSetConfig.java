/*
 * Lets the user set a four-digit PIN once and then sends them on to the next screen. onCreate
 * reads PinCode from UserSecurity. If it is null, the button checks that the first field holds
 * four characters accepted by first_step.isNumeric and that the second field matches, then writes
 * the PIN into row ID=1. It then reads Answer and opens LockScreen if Answer is set, or
 * forget_password_set if not. If a PIN is already stored, no click handler is installed and
 * setting_activity opens at once; subs_key is passed along on every route.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

public class PinSetConfig extends BaseActivity {
    /**
     * Shared by onCreate and the click handler; the handler closes it after saving.
     */
    private DatabaseHelper mDBHelper;
    /**
     * PinCode from the last row read; null selects the set-up path, and an empty table leaves it
     * null too.
     */
    String codeP;
    /**
     * Answer column read after the save; non-null sends the user to LockScreen instead of
     * forget_password_set.
     */
    String emptyOrNot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_set_config);
        // subs_key is an inherited field and is forwarded in every Intent this screen starts.
        subs_key = getIntent().getStringExtra("subs_key");
        FontManager fontManager = new FontManager(getApplicationContext());
        Typeface mainfont = fontManager.getRegularFont();
        final EditText pin1 = findViewById(R.id.pin1);
        final EditText pin2 = findViewById(R.id.pin2);
        Button pinCod = findViewById(R.id.PinCode);
        pin1.setTypeface(mainfont);
        pin2.setTypeface(mainfont);
        pinCod.setTypeface(mainfont);
        mDBHelper = new DatabaseHelper(this);
        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            // The IOException becomes an Error, so the activity crashes instead of running without
            // a database.
            throw new Error("UnableToUpdateDatabase");
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cusr = db.rawQuery("SELECT * FROM UserSecurity", null);
        cusr.moveToFirst();
        // The loop overwrites codeP on each row, so only the last row's PinCode counts.
        while (!cusr.isAfterLast()) {
            codeP = cusr.getString(cusr.getColumnIndex("PinCode"));
            cusr.moveToNext();
        }
        cusr.close();
        db.close();
        if (codeP == (null)) {
        pinCod.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, "123" fails the length check and goes to the short error toast.
                if (pin1.getText().length() == 4 && first_step.isNumeric(pin1.getText().toString())) {
                    String pass1 = pin1.getText().toString();
                    String pass2 = pin2.getText().toString();
                    // The match is exact; on a mismatch only pin2 is cleared, so the user retypes
                    // just the confirmation.
                    if (pass1.equals(pass2)) {
                        ContentValues cv = new ContentValues();
                        SQLiteDatabase db = mDBHelper.getWritableDatabase();
                        cv.put("PinCode", String.valueOf(pin1.getText()));
                        // Only the row with ID=1 is changed, and the number of changed rows is
                        // logged; if no such row exists, nothing is stored and the count is 0.
                        int idOfInset = db.update("UserSecurity", cv, "ID=1", null);
                        Log.d("idOfInset", String.valueOf(idOfInset));
                        Cursor cusr = db.rawQuery("SELECT * FROM UserSecurity", null);
                        cusr.moveToFirst();
                        while (!cusr.isAfterLast()) {
                            emptyOrNot = cusr.getString(cusr.getColumnIndex("Answer"));
                            cusr.moveToNext();
                        }
                        cv.clear();
                        cusr.close();
                        db.close();
                        mDBHelper.close();
                        Log.d("PinCodeforBD", String.valueOf(cv));
                        Log.d("contentget", cv.get("PinCode")+"5");
                        if (emptyOrNot!=null) {
                            Intent intent = new Intent(PinSetConfig.this, LockScreen.class);
                            intent.putExtra("subs_key",subs_key);
                            Toast.makeText(getApplicationContext(), "Пароль сохранен!", Toast.LENGTH_LONG).show();
                            startActivity(intent);
                        }
                        else {
                            Intent intent2 = new Intent(PinSetConfig.this, forget_password_set.class);
                            intent2.putExtra("subs_key",subs_key);
                            Toast.makeText(getApplicationContext(), "Пароль сохранен!", Toast.LENGTH_LONG).show();
                            startActivity(intent2);
                        }

                    } else {
                        pin2.getText().clear();
                        Toast.makeText(getApplicationContext(), "Ошибка, введите еще раз пароль!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast toast = Toast.makeText(PinSetConfig.this,
                            "Ошибка, введите четырехзначный пин-код", Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });
     }
        else{
            // With a PIN already present, this runs straight from onCreate, and this activity is
            // not finished.
            Intent intent2 = new Intent(PinSetConfig.this, setting_activity.class);
            intent2.putExtra("subs_key",subs_key);
            Toast.makeText(getApplicationContext(), "Пароль уже был установлен!", Toast.LENGTH_LONG).show();
            startActivity(intent2);
        }
    }
    @Override
    public void onBackPressed() {
        // Back always leads to setting_activity with check1 set to false rather than to the
        // previous screen.
        Intent intent = new Intent(this,setting_activity.class);
        intent.putExtra("check1",false);
        intent.putExtra("subs_key",subs_key);
        startActivity(intent);
    }
}
