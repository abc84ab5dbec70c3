/*
 * Sets a new four-digit PIN: the button checks that the first entry is four digits and that both
 * entries match, writes the PIN to the PinCode column of the UserSecurity row with ID 1, and opens
 * LockScreen with the subscriber number.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

public class forgetPinSetConfig extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pin_set_config);
        subs_key = getIntent().getStringExtra("subs_key");


        FontManager fontManager = new FontManager(this.getApplicationContext());
        final Typeface type = fontManager.getRegularFont();

        final DatabaseHelper mDBHelper = new DatabaseHelper(this);

        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }

        Button btnPinCode = (Button) findViewById(R.id.PinCode);
        btnPinCode.setTypeface(type);
        btnPinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContentValues values = new ContentValues();

                EditText pin1 = findViewById(R.id.pin1);
                EditText pin2 = findViewById(R.id.pin2);

                pin1.setTypeface(type);
                pin2.setTypeface(type);

                final String passwordOne = pin1.getText().toString();
                final String passwordTwo = pin2.getText().toString();
                // The length must be exactly 4 and every character a digit: "1234" passes, while
                // "123" or "12a4" gets the four-digit toast; only the first field is validated,
                // and the second must equal it.
                if (pin1.getText().length() == 4 && first_step.isNumeric(pin1.getText().toString())) {
                    if (passwordOne.equals(passwordTwo)) {
                        SQLiteDatabase db = mDBHelper.getWritableDatabase();

                        values.put("PinCode", String.valueOf(pin1.getText()));
                        // update returns the number of rows changed, not an insert ID: 1 when the
                        // ID=1 row exists, 0 when UserSecurity has no such row, in which case
                        // nothing is stored but the flow still goes on.
                        long insertid = db.update("UserSecurity", values, "ID=1", null);


                        Log.d("insertid", String.valueOf(insertid));
                        // The database and the helper are closed after each save; the listener
                        // keeps the final helper, so a later click calls getWritableDatabase on it
                        // again.
                        db.close();
                        mDBHelper.close();

                        Intent intent = new Intent(forgetPinSetConfig.this, LockScreen.class);
                        intent.putExtra("subs_key", subs_key);
                        Toast.makeText(forgetPinSetConfig.this.getApplicationContext(), "Пароль сохранен!", Toast.LENGTH_LONG).show();

                        startActivity(intent);
                    } else {
                        // On a mismatch only the second field is cleared: entering "1234" and then
                        // "1243" leaves "1234" in the first box.
                        pin2.getText().clear();
                        Toast.makeText(forgetPinSetConfig.this.getApplicationContext(), "Ошибка, введите еще раз пароль!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(forgetPinSetConfig.this, "Ошибка, введите четырехзначный пин-код", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
