/*
 * Shows a screen whose registration field acts as a button that restarts sign-up at first_step.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class loginaftersixtydays extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginaftersixtydays);
    // Обработка кнопки: "Зарегестрироваться"
    EditText btnregistartion = (EditText) findViewById(R.id.registration);
    btnregistartion.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Intent intent = new Intent(loginaftersixtydays.this,first_step.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so
            // first_step becomes its root and back cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    });
    }
}
