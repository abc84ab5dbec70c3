/*
 * Lets the user replace the stored PIN after re-entering the old one. onCreate reads PinCode from
 * UserSecurity into codeFromDB and attaches the button handler only when a code was found. The
 * handler requires the two new entries to match each other and the old entry to equal the stored
 * code. It then writes the new code to the row with ID 1 and opens LockScreen with the subs_key
 * extra this screen was started with.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

public class changePin extends BaseActivity {
    private SQLiteDatabase mDb;
    private DatabaseHelper mDBHelper;
    EditText pin1;
    EditText pin2;
    EditText pinold;
    Button ok;
    /**
     * Last PinCode seen in UserSecurity; stays null when the table is empty.
     */
    String codeFromDB;
    String subs_key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        FontManager fontManager=new FontManager(getApplicationContext());
        Typeface font1=fontManager.getBoldFont();
        Typeface font2=fontManager.getRegularFont();
        subs_key=getIntent().getStringExtra("subs_key");
        pin1=(EditText)findViewById(R.id.pin1);
        pin1.setTypeface(font2);
        pin2=(EditText)findViewById(R.id.pin2);
        pin2.setTypeface(font2);
        pinold=(EditText)findViewById(R.id.pinold);
        pinold.setTypeface(font2);
        ok=(Button)findViewById(R.id.ChangePinCode);
        ok.setTypeface(font2);
        mDBHelper = new DatabaseHelper(this);
        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }

        try {
            mDb = mDBHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        // Later rows overwrite earlier ones, so the last row's code is the one checked.
        Cursor cursor1 = mDb.rawQuery("SELECT * FROM UserSecurity", null);
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()) {
            codeFromDB = cursor1.getString(cursor1.getColumnIndex("PinCode"));
            cursor1.moveToNext();
        }
        cursor1.close();
        mDb.close();
        mDBHelper.close();
        // With no stored PIN the button gets no listener, so taps do nothing.
        if (codeFromDB != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String pin1S = pin1.getText().toString();
                    final String pin2S = pin2.getText().toString();
                    final String pinoldS = pinold.getText().toString();
                    // Both checks are plain string equality; the old entry must match the value
                    // loaded in onCreate, not a fresh read.
                    if (pin1S.equals(pin2S)&&pinoldS.equals(codeFromDB)) {
                        ContentValues values = new ContentValues();
                        // The helper was closed in onCreate; getWritableDatabase opens a new
                        // connection for this write.
                        SQLiteDatabase mDB2 = mDBHelper.getWritableDatabase();
                        values.put("PinCode", pin1S);
                        mDB2.update("UserSecurity", values, "ID=1", null);
                        mDB2.close();
                        mDBHelper.close();
                        Intent intent=new Intent(changePin.this, LockScreen.class);
                        intent.putExtra("subs_key",subs_key);
                        Toast.makeText(getApplicationContext(), "Пароль изменён!",Toast.LENGTH_LONG).show();
                        startActivity(intent);
                    } else {
                        // The new-PIN mismatch is checked first, so when both the confirmation and
                        // the old PIN are wrong only the confirmation is cleared; the old PIN
                        // field is cleared only once the new entries match.
                        if (!pin1S.equals(pin2S)){
                            pin2.getText().clear();
                            Toast.makeText(getApplicationContext(), "Ошибка, введите еще раз новый пароль!", Toast.LENGTH_LONG).show();

                        }else{
                            pinold.getText().clear();
                            Toast.makeText(getApplicationContext(), "Ошибка, неверно введен старый пароль!", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });
        }
    }
}
