/*
 * Turns fingerprint-sensor callbacks, started by startAuth, into on-screen feedback and
 * navigation. Failure, help and success callbacks all go through update, which writes a message
 * into the hosting activity's scanner TextView, in the accent color for problems and white on
 * success. On success, update also shows a tick, stores FingerPrint = "1" in UserSecurity row ID
 * 1, reads back the phone number and the stored flag, and opens the menu or the settings screen
 * with the number as "subs_key". An error reads the phone number first and then opens the lock
 * screen. Every database access here calls updateDataBase before opening the database.
 */
package com.bradavo.ZET_MOBILE_app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;

/*
Класс, который расширяет FingerprintManager.AuthenticationCallback и описывает алгоритм аутентификации
*/
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    /**
     * Must be an Activity, because update casts it to find its views and also starts screens from
     * it.
     */
    private Context context;
    /**
     * Phone number read from the User table and passed to the next screen as the "subs_key" extra.
     */
    String subs_key;
    /**
     * Holds the FingerPrint value of the last UserSecurity row read on success; as a field, it
     * keeps its previous value if that table turns out empty.
     */
    private String FP;


    public FingerprintHandler(Context context) {
        //конструктор класс
        this.context = context;
    }

    //Получим FingerPrintManager и объект CancellationSignal  (используется выключить сканирование отпечатков пальцев) и вызовет метод authenticate на FingerprintManager
    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject
                                  cryptoObject) {

        CancellationSignal cancellationSignal = new CancellationSignal();
        // Flags are 0 and the handler is null, so the framework delivers this object's callbacks
        // on the main looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }


    //Переопределим метод onAuthenticationError для работы при ошибке аутентификации.
    @Override
    public void onAuthenticationError(int errMsgId,
                                      final CharSequence errString) {
        //запрос к БД для получения номер телефона
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            dbHelper.updateDataBase();
        } catch (IOException e) {
            // Wraps the checked IOException in an unchecked Error, so a failed database update
            // stops the app instead of continuing with stale data.
            throw new Error("UnableToUpdateDatabase");
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cur_sub_key = database.rawQuery("SELECT * FROM User", null);
        // From the cursor's start position before the first row, move(1) lands on the first row,
        // so this assumes User has at least one row.
        cur_sub_key.move(1);
        subs_key = cur_sub_key.getString(cur_sub_key.getColumnIndex("MobilePhone"));
        Log.d("ctn", subs_key);
        cur_sub_key.close();
        database.close();

        //вызываем метод update
        update("Произошла ошибка аутентификации. " + errString, false);

        //при возникновении ошибки направляем пользователя на Lock_screen
        Intent intent = new Intent(context, LockScreen.class);
        intent.putExtra("subs_key", subs_key);
        context.startActivity(intent);

    }

    //Переопределим метод onAuthenticationFailed для работы при неудачной попытке аутентификации
    @Override
    public void onAuthenticationFailed() {
        // Called for an unrecognised finger; the scan keeps running, so the user can try again.
        update("Отпечаток не распознан ", false);

    }

    @Override
    public void
    onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {
        // Help codes signal recoverable problems such as a dirty sensor; the text is shown and
        // both values are logged.
        update("Ошибка: " + helpString, false);
        Log.d("helpString", String.valueOf(helpString));
        Log.d("helpCode", String.valueOf(helpMsgId));
    }


    //При успешной аутентификации вызываем метод update с признаком успеха
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The only path that writes to the database and moves forward into the app.
        update("Успешно!", true);

    }


    /**
     * Needs an activity whose layout contains the FingerScanner and fingerPrint views, or the cast
     * or lookups fail.
     */
    private void update(String e, boolean success) {
        //найдем окружение activity элементы TextView и ImageView
        TextView textView = ((Activity) context).findViewById(R.id.FingerScanner);
        ImageView imageView = ((Activity) context).findViewById(R.id.fingerPrint);

        //установим текст textView сообщение 'e'
        textView.setText(e);
        //если аутентификация не удалась
        if (!success) {
            //установим для текста в textView цвет colorAccent
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));


        } else {
            //если все нормально происходит
            //установим для текста в textView белый цвет
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            //установим галочку
            imageView.setImageResource(R.drawable.ic_galochka);

            //---------------запрос в БД таблиц UserSecurity для FingerPrint = "1"--------------
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            try {
                dbHelper.updateDataBase();
            } catch (IOException e1) {
                throw new Error("UnableToUpdateDatabase");
            }
            //объекты для записи в БД
            ContentValues cv = new ContentValues();
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            //делаем запись "1" в FingerPrint
            cv.put("FingerPrint", "1");
            // Reads back the value just placed in cv, so the log always shows "1" and says nothing
            // about the table itself.
            String fingerPrintget = (String) cv.get("FingerPrint");
            Log.d("FingerPrintget", fingerPrintget);

            // Returns the number of rows changed, which is 0 if no row has ID 1.
            long id_update = database.update("UserSecurity", cv, "ID = 1",  null);
            Log.d("id_update", String.valueOf(id_update));

            //--------телефонный номер---------
            Cursor cur_sub_key = database.rawQuery("SELECT * FROM User", null);
            cur_sub_key.moveToFirst();
            // Each row overwrites subs_key, so with two User rows the second row's phone number is
            // the one passed on.
            while (!cur_sub_key.isAfterLast()) {
                subs_key = cur_sub_key.getString(cur_sub_key.getColumnIndex("MobilePhone"));
                Log.d("ctnmyAPP", subs_key);
                cur_sub_key.moveToNext();
            }
            cur_sub_key.close();

            Cursor cur_fingerprint = database.rawQuery("SELECT * FROM UserSecurity", null);
            cur_fingerprint.moveToFirst();

            // As with the phone number, FP ends as the last row's value; it is null from a null
            // column, or from an empty table when no earlier success set it.
            while (!cur_fingerprint.isAfterLast()) {
                FP = cur_fingerprint.getString(cur_fingerprint.getColumnIndex("FingerPrint"));
                Log.d("fingerPrintMyApp", String.valueOf(FP));
                cur_fingerprint.moveToNext();
            }
            cur_fingerprint.close();
            database.close();

            // A non-null flag opens the menu; otherwise a toast says the fingerprint is not set up
            // and the settings screen opens.
            if (FP != null) {
                Intent intent = new Intent(context, MenuNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CLEAR_TASK works only together with NEW_TASK and removes the scanner and earlier
                // screens, so Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Log.d("fingerPrint", FP);
                intent.putExtra("subs_key", subs_key);
                context.startActivity(intent);
                Log.d("fingerPrint", FP);

            } else {
                Log.d("fingerPrintFalse", "1");
                Toast toast = Toast.makeText(context.getApplicationContext(), "Отпечаток не настроен!", Toast.LENGTH_LONG);
                toast.show();
                Intent intent = new Intent(context, setting_activity.class);
                // Only NEW_TASK is set here, so the screens already open stay behind settings.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("subs_key", subs_key);
                context.startActivity(intent);
                Log.d("fingerPrintFalse", String.valueOf(FP));
            }

        }

    }
}
