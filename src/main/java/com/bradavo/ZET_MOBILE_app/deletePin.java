/*
 * Reads the stored PIN once when the screen opens, then compares it with the typed text on each OK
 * tap. A match clears both PinCode and FingerPrint in the UserSecurity row and opens the settings
 * with subs_key. A mismatch empties the field and shows an error toast.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Removes the PIN once the current one is typed, then returns to the settings. Fingerprint login
 * goes with it, as the settings allow it only with a PIN.
 */
public class deletePin extends BaseActivity {

    /**
     * This is the PIN read in onCreate. It stays null when UserSecurity has no row, and because
     * "x".equals(null) is false, no typed text can match then.
     */
    String codeP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_pin);
        final EditText exictedPin = findViewById(R.id.pin1);
        Button ok = findViewById(R.id.PinCode);
        final DatabaseHelper mDBHelper = new DatabaseHelper(this);
        SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
        Cursor cursor = mDB.rawQuery("SELECT PinCode FROM UserSecurity", null);
        // Only the first row is read; the tests' signIn writes a single UserSecurity row with ID
        // 1.
        if (cursor.moveToFirst()) codeP = cursor.getString(0);
        cursor.close();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with "0420" stored, typing "0420" deletes the PIN, while "042" or
                // an empty field goes to the else branch.
                if (exictedPin.getText().toString().equals(codeP)) {
                    ContentValues values = new ContentValues();
                    values.put("PinCode", (String) null);
                    values.put("FingerPrint", (String) null);
                    // Only the row whose ID is 1 is updated. Putting null in the ContentValues
                    // clears both columns rather than skipping them.
                    mDBHelper.getWritableDatabase().update("UserSecurity", values, "ID=1", null);
                    Toast.makeText(getApplicationContext(), "PIN-код удален!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(deletePin.this, setting_activity.class);
                    intent.putExtra("subs_key", subs_key);
                    startActivity(intent);
                } else {
                    exictedPin.getText().clear();
                    Toast.makeText(getApplicationContext(), "Ошибка, введите еще раз пароль!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
