/*
 * Shows a numeric PIN lock over a blurred background and opens the main menu when the entered PIN
 * matches. onCreate stores the "dialog" preference, refreshes the local database and takes the
 * PinCode from UserSecurity as the expected password. It then wires the lock view's listeners. The
 * left button goes to password recovery, a correct entry clears the task and opens MenuNavigation,
 * and wrong entries escalate from a toast to a 20-second touch block. Both onward screens receive
 * the subs_key extra that started this one.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Directions.ShowType;
import com.nightonke.blurlockview.Eases.EaseType;
import com.nightonke.blurlockview.Password;

import java.io.IOException;

public class LockScreen extends BaseActivity
{

    /**
     * code holds the expected PIN read from UserSecurity; dialog is only the value written to
     * preferences in onCreate.
     */
    String code,dialog;
    private int incorrectInputTimes = 4;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        // subs_key is passed on unchanged to whichever screen the listeners open next, so it must
        // be set here before any of them can fire.
        subs_key = getIntent().getStringExtra("subs_key");
        dialog = "1";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dialog", dialog);
        // commit() writes synchronously, so the "dialog" value is stored before the lock view is
        // set up.
        editor.commit();

        BlurLockView blurLockView = findViewById(R.id.blurLockView);
        imageView = findViewById(R.id.backgroundImageView);
        // The lock view blurs the contents of this image view and uses it as its background.
        blurLockView.setBlurredView(imageView);

        // The right button gets no label; the left one carries the forgot-password text and opens
        // recovery in its listener below.
        blurLockView.setRightButton("");
        blurLockView.setLeftButton("Забыли пароль?");
        blurLockView.setTitle("Введите пароль");


        DatabaseHelper mDBHelper = new DatabaseHelper(this);

        try {
            // The database is brought up to date before any query so that UserSecurity can be
            // read; an IOException aborts with an Error.
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }

        SQLiteDatabase mDb = mDBHelper.getWritableDatabase();


        Cursor pinCur = mDb.rawQuery("SELECT * FROM UserSecurity",null);
        pinCur.moveToFirst();
        // Every row overwrites code, so the last row's PinCode wins; with an empty table code
        // stays null.
        while (!pinCur.isAfterLast()) {

            code = pinCur.getString(pinCur.getColumnIndex("PinCode"));

            pinCur.moveToNext();


        }
        pinCur.close();
        // The cursor is closed first, then the database, then the helper that opened it.
        mDb.close();
        mDBHelper.close();
        Log.d("Пароль lock", String.valueOf(code != null));
        blurLockView.setCorrectPassword(code);


        blurLockView.setOnLeftButtonClickListener(new BlurLockView.OnLeftButtonClickListener()
        {
            @Override
            public void onClick()
            {
                Intent intent = new Intent(LockScreen.this, forgetPassword.class);
                intent.putExtra("subs_key",subs_key);
                Log.d("putExtra subs_key", subs_key);
                startActivity(intent);
            }
        });



        blurLockView.setType(Password.NUMBER, false);
        blurLockView.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener()
        {
            @Override
            public void correct(String inputPassword)
            {
                Intent intent = new Intent(LockScreen.this, MenuNavigation.class);
                // NEW_TASK with CLEAR_TASK removes this lock screen and everything under it from
                // the task, so Back from the menu cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("subs_key",subs_key);
                Log.d(subs_key, "subs ");
                startActivity(intent);
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void incorrect(String inputPassword) {
                Log.d("getIncorrectInputTimes1", String.valueOf(blurLockView.getIncorrectInputTimes()));
                // getIncorrectInputTimes is the lock view's own failure counter. Counts 1 and 2
                // give a plain wrong-code toast, 3 warns of a 20-second wait, and 4 blocks input;
                // a count of 5 or more matches no branch.
                if (blurLockView.getIncorrectInputTimes() < 3){
                    Toast toast2 = Toast.makeText(LockScreen.this, "Неверный код-пароль!", Toast.LENGTH_SHORT);
                    toast2.show();

                }
                else if ((blurLockView.getIncorrectInputTimes() >=3) &&(blurLockView.getIncorrectInputTimes() < 4)){
                    Toast toast2 = Toast.makeText(LockScreen.this, "Вы ввели неверный пароль несколько раз! Повторите попытку через 20 секунд.", Toast.LENGTH_SHORT);
                    toast2.show();

                }
                else if ((blurLockView.getIncorrectInputTimes() >=4) &&(blurLockView.getIncorrectInputTimes() < 5)){
                    // FLAG_NOT_TOUCHABLE makes the whole window ignore touches, so no digits can
                    // be entered during the wait.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    blurLockView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // After 20000 ms touches are restored and the counter is reset to 0,
                            // so the next failures start again at the plain toast.
                            blurLockView.setIncorrectInputTimes(0);
                        }
                    }, 20000);
                }

            }

            @Override
            public void input(String inputPassword)
            {

            }
        });

        imageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                blurLockView.show(1000, ShowType.FADE_IN, EaseType.EaseInOutBack);
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        // Back sends the user to the home screen instead of finishing this activity, so the lock
        // stays on top of its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
