/*
 * Asks for the stored PIN before turning off fingerprint sign-in. onCreate loads the PIN from
 * UserSecurity once. The button compares the typed text against it and, on a match, writes null
 * into FingerPrint of the row with ID 1, then opens setting_activity with the same subs_key extra.
 * A wrong entry clears the field and shows an error toast.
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

public class beforeDeleteFingerePrint extends BaseActivity {

    String codeP;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_delete_fingere_print);
        // Kept only to hand on to setting_activity.
        subs_key=getIntent().getStringExtra("subs_key");
        final EditText exictedPin = (EditText) findViewById(R.id.pin1);
        final Button ok=(Button)findViewById(R.id.PinCode);
        FontManager fontManager=new FontManager(getApplicationContext());
        Typeface font2=fontManager.getRegularFont();
        exictedPin.setTypeface(font2);
        ok.setTypeface(font2);
        final DatabaseHelper mDBHelper = new DatabaseHelper(this);
        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
        Cursor cursor = mDB.rawQuery("SELECT * FROM UserSecurity", null);
        cursor.moveToFirst();
        // Each row overwrites codeP, so the last row's PinCode is used; an empty table leaves it
        // null, equals never matches null, and no entry passes.
        while (!cursor.isAfterLast()) {
            codeP = cursor.getString(cursor.getColumnIndex("PinCode"));
            cursor.moveToNext();
        }
        cursor.close();
        // Only the database is closed; mDBHelper stays alive because the click handler opens it
        // again for the update.
        mDB.close();
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String pin1 = exictedPin.getText().toString();
                if (pin1.equals(codeP)) {
                    ContentValues values = new ContentValues();
                    SQLiteDatabase mDB2 = mDBHelper.getWritableDatabase();
                    // The cast picks the String overload of put, since a bare null fits several;
                    // storing null clears the column.
                    values.put("FingerPrint", (String) null);
                    // Returns the number of rows changed, which is 0 if no row has ID 1.
                    int idOfInset = mDB2.update("UserSecurity", values, "ID=1", null);
                    Log.d("idOfInset", String.valueOf(idOfInset));
                    Log.d("disableFinger", "disableFinger");
                    mDB2.close();
                    Toast.makeText(getApplicationContext(), "Вход отпечатком отменен!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(beforeDeleteFingerePrint.this, setting_activity.class);
                    intent.putExtra("subs_key",subs_key);
                    startActivity(intent);
                } else {
                    exictedPin.getText().clear();
                    Toast.makeText(getApplicationContext(), "Ошибка, введите еще раз пароль!", Toast.LENGTH_LONG).show();

                }

            }
        });
    }
}
