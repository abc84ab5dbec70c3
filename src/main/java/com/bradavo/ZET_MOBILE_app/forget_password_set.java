/*
 * Lets the user pick a security question from a spinner and type its answer, then saves both to
 * the UserSecurity table and opens setting_activity. onCreate refreshes the database through
 * DatabaseHelper, reads subs_key from the launching intent, fills the spinner and sets fonts. The
 * save button's listener checks the input, runs the update, closes the database and passes
 * subs_key on to the next screen.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.ContentValues;
import android.content.Intent;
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

public class forget_password_set extends BaseActivity {
    /**
     * Index 0 is a placeholder prompt, and the save handler rejects a selection equal to this
     * exact string, so editing it here means editing that check too.
     */
    String[] types = {"Выберите вопрос","Ваш любимый город?", "Ваш любимый фильм?","Ваша любимая команда?"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_set);
        final DatabaseHelper mDBHelper= new DatabaseHelper(this);
        //update the database
        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            // If the database refresh fails, the IOException is rethrown as an Error, which ends
            // the activity before any screen is built.
            throw new Error("UnableToUpdateDatabase");
        }
        //spinner
        Intent intent=getIntent();
        subs_key = intent.getStringExtra("subs_key");
        final Spinner spinnerQuestion =(Spinner) findViewById(R.id.spinnerQuestion);
        ArrayAdapter<String> adapterQuestion =new ArrayAdapter<>(this,R.layout.my,types);
        adapterQuestion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQuestion.setAdapter(adapterQuestion);
        //Шрифт
        FontManager fontManager = new FontManager(getApplicationContext());
        Typeface boldFont = fontManager.getBoldFont();
        final Typeface regularFont = fontManager.getRegularFont();
        Button btnSave = (Button) findViewById(R.id.addForgetPin);
        btnSave.setTypeface(boldFont);
        TextView zagolovok = (TextView) findViewById(R.id.zagolovok);
        zagolovok.setTypeface(boldFont);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText answer = (EditText) findViewById(R.id.answer);
                answer.setTypeface(regularFont);
                String question_selected = String.valueOf(spinnerQuestion.getSelectedItem());
                Log.d("question_selected",question_selected);
                String answer_for_quest = String.valueOf(answer.getText());
                // Either condition blocks the save: choosing "Ваш любимый город?" with an empty
                // answer, or typing an answer while the placeholder is still selected, both show
                // the error toast and write nothing.
                if (question_selected.equals("Выберите вопрос") || answer.getText().length() == 0)
                {
                    //Если пользователь не ввел вопрос или не указал на него ответ(или же оба варианта), то:
                    Log.d("answer_for_quest.length", String.valueOf(answer.getText().length()));
                    Toast.makeText(forget_password_set.this, "Ошибка, заполните необходимые данные.",Toast.LENGTH_SHORT).show();
                }
                else {
                    //Если же пользователь все сделал правильно, то:
                    ContentValues cv = new ContentValues();
                    SQLiteDatabase db2= mDBHelper.getWritableDatabase();
                    cv.put("Question",question_selected);
                    cv.put("Answer",answer_for_quest);
                    // Only the row with ID 1 is changed, and update returns the number of rows
                    // affected, so a logged 0 means nothing was stored even though the success
                    // toast still appears.
                    long updateid = db2.update("UserSecurity", cv, "ID=1", null);
                    Log.d("updateid", String.valueOf(updateid));
                    db2.close();
                    mDBHelper.close();
                    String quest = (String) cv.get("Question");
                    Log.d("quest", quest);
                    Toast.makeText(getApplicationContext(), "Выбранный вопрос и ответ на него сохранены!", Toast.LENGTH_LONG).show();
                    //Переход на следующий Activity
                    final Intent intent = new Intent(forget_password_set.this, setting_activity.class);
                    intent.putExtra("subs_key", subs_key);
                    Log.d("putExtra subs_key",subs_key);
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Returning without calling super ignores the back press, so this screen can only be left
        // by saving.
        return;
    }
}
