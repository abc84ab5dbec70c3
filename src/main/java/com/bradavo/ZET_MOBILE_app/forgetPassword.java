/*
 * Checks a security question and answer before moving on to smsForgetpassword. The spinner lists
 * the questions, and the button compares the chosen one and the typed answer with the Question and
 * Answer stored in UserSecurity. A match opens smsForgetpassword with the subscriber number taken
 * from this screen's intent; otherwise a toast asks the user to try again. The database is updated
 * through its helper before it opens, and it is closed in onDestroy.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class forgetPassword extends BaseActivity {
    /**
     * The first entry is a prompt, not a question; matching uses exact string equality, so these
     * texts must be identical to what is stored in the Question column.
     */
    String types [] = {"Выберите вопрос", "Ваш любимый город?",
            "Ваш любимый фильм?",
            "Ваша любимая команда?"};
    private SQLiteDatabase mDb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        DatabaseHelper mDBHelper = new DatabaseHelper(this);

        try {
            // A failed database update is turned into an Error, which stops the activity at
            // start-up.
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }
        mDb = mDBHelper.getWritableDatabase();

        // subs_key is a field inherited from BaseActivity, filled from the previous screen's extra
        // and passed on unchanged on success.
        subs_key = getIntent().getStringExtra("subs_key");


        final Spinner spinnerQuestion = (Spinner) findViewById(R.id.spinnerQuestion1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.my, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQuestion.setAdapter(adapter);
        FontManager fontManager = new FontManager(this.getApplicationContext());
        final Typeface type = fontManager.getBoldFont();
        final Typeface type2 = fontManager.getRegularFont();

        TextView zagolovok = findViewById(R.id.zagolovok1);
        zagolovok.setTypeface(type);

        Button next = findViewById(R.id.addForgetPin1);
        next.setTypeface(type);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Cursor c = mDb.rawQuery("SELECT * FROM UserSecurity", null);
                String question_fromBD = null;
                String answer_fromBD = null;
                // Every row is read and the values of the last row are kept. With an empty table
                // both stay null, and equals(null) is false, so the check below fails and the
                // retry toast appears.
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    question_fromBD = c.getString(c.getColumnIndex("Question"));
                    Log.d("question_fromBD",question_fromBD+"55");
                    answer_fromBD = c.getString(c.getColumnIndex("Answer"));
                    c.moveToNext();
                }
                c.close();

                String question_selected = String.valueOf(spinnerQuestion.getSelectedItem());
                Log.d("question_selected",question_selected);
                EditText answer = (EditText) findViewById(R.id.answer1);
                answer.setTypeface(type2);
                String answer_for_quest = String.valueOf(answer.getText());

                if(question_selected.equals(question_fromBD) && answer_for_quest.equals(answer_fromBD)){
                    Intent i = new Intent(forgetPassword.this, smsForgetpassword.class);
                    i.putExtra("subs_key",subs_key);
                    Log.d("putExtra subs_key",subs_key);
                    startActivity(i);
                }else {
                    Toast.makeText(forgetPassword.this, "Неверно, повторите еще раз!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDb.close();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen without calling super or finishing, so this
        // activity stays in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
