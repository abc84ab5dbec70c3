/*
 * Builds the settings screen that turns a PIN code and fingerprint unlock on or off and opens the
 * screens that do the real work. In onCreate it reads the UserSecurity table through
 * DatabaseHelper to set both switches, then attaches listeners that start PinSetConfig, deletePin,
 * fingerprint, beforeDeleteFingerePrint or changePin, each given the subs_key extra. The switches,
 * the change-PIN label and the fingerprint checks share the code field, which is read again from
 * the table just before it is used. Going back, by the system or by the toolbar, returns to
 * MenuNavigation.
 */
package com.bradavo.ZET_MOBILE_app;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.util.Objects;

@SuppressWarnings("ALL")
public class setting_activity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Kept for the whole activity so that onDestroy can close it; mDb below comes from it and is
     * queried again by the listeners after onCreate ends.
     */
    private DatabaseHelper mDBHelper;
    private SQLiteDatabase mDb;
    /**
     * PinCode of the last row read from UserSecurity, or null when the table is empty or that row
     * has no PIN; FP below holds the FingerPrint column the same way.
     */
    String code;
    String FP;

    /**
     * Both listeners are attached only after each switch gets its first state, so setting that
     * state here does not start any other screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_header_menu_navigation);
        // The second call replaces the layout set by the first, so only activity_setting_activity
        // is on screen.
        setContentView(R.layout.activity_setting_activity);
        displayDrawer();
        final FontManager fontManager = new FontManager(getApplicationContext());
        Typeface mTypefaceBold = fontManager.getBoldFont();
        Typeface mTypeface = fontManager.getRegularFont();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Toolbar mToolBar = findViewById(R.id.toolbarall);
        setSupportActionBar(mToolBar);
        //переходим назад по кнопке ближе к углу
        mToolBar.setNavigationIcon(R.drawable.ic_vector);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView toolbarhead_name = findViewById(R.id.headname);
        toolbarhead_name.setText("Настройки");
        toolbarhead_name.setTypeface(mTypeface);
        // Tapping the title goes back exactly like the toolbar arrow, through the override of
        // onBackPressed below.
        toolbarhead_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Bundle arguments = getIntent().getExtras();
        // Throws NullPointerException if the activity was started with no extras at all.
        Objects.requireNonNull(arguments);
        final boolean check1 = arguments.getBoolean("check1");

        //БД чтение и кладем в переменную code, она будет содержать код, если есть он там
        mDBHelper = new DatabaseHelper(this);

        try {
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            // An IOException here becomes an Error, so onCreate stops before any view is wired.
            throw new Error("UnableToUpdateDatabase");
        }

        mDb = mDBHelper.getWritableDatabase();
        Cursor cursor = mDb.rawQuery("SELECT * FROM " + "UserSecurity", null);

        cursor.moveToFirst();
        // Each pass overwrites code, so only the last row counts: rows with PinCode "1234" then
        // null leave code null.
        while (!cursor.isAfterLast()) {
            code = cursor.getString(cursor.getColumnIndex("PinCode"));

            cursor.moveToNext();
        }
        cursor.close();
        //-----чтение БД end

        //БД чтение и кладем в переменную FP, она будет содержать код, если есть он там
        cursor = mDb.rawQuery("SELECT * FROM " + "UserSecurity", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FP = cursor.getString(cursor.getColumnIndex("FingerPrint"));

            cursor.moveToNext();
        }
        cursor.close();
        //-----чтение БД end

        final TextView setPin = findViewById(R.id.setPin);
        final TextView finger = findViewById(R.id.finger);
        final TextView Konfedicialnost = findViewById(R.id.Konfedicialnost);
        //шрифты
        setPin.setTypeface(mTypeface);
        finger.setTypeface(mTypeface);
        Konfedicialnost.setTypeface(mTypefaceBold);
        //скрытая передача данных
        subs_key = getIntent().getStringExtra("subs_key");
        //устанавливаем пин код switch
        final Switch pinCode = findViewById(R.id.switchPinCode);
        // The check below always sets the switch again, so its state comes from the stored PIN in
        // every case.
        if (check1) {
            pinCode.setChecked(false);

        }
        // Both null and "" count as no PIN and leave the switch off.
        if ((code != null) && !code.isEmpty()) {
            pinCode.setChecked(true);

        } else pinCode.setChecked(false);

        pinCode.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on opens the PIN setup screen and turning it off opens the
                // deletion screen; neither choice writes to the table here.
                if (b) {
                    pinCode.setChecked(true);

                    Intent intent = new Intent(setting_activity.this, PinSetConfig.class);
                    intent.putExtra("subs_key", subs_key);
                    Log.d("putExtra subs_key", subs_key);
                    startActivity(intent);

                } else{

                    Intent intent = new Intent(setting_activity.this, deletePin.class);
                    intent.putExtra("subs_key", subs_key);
                    startActivity(intent);}
            }
        });
        //устанавливаем отпечаток пальца switch
        final Switch switchFingerprint=findViewById(R.id.switchFingerprint);
        if ((FP != null) && !FP.isEmpty()) {
            switchFingerprint.setChecked(true);

        } else switchFingerprint.setChecked(false);
        switchFingerprint.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                        // The table is read again instead of trusting the value from onCreate,
                        // because a PIN may have been set or removed on another screen since then.
                        Cursor cursor = mDb.rawQuery("SELECT * FROM "+"UserSecurity",null);

                        cursor.moveToFirst();
                        code = null;
                        while (!cursor.isAfterLast()) {
                            code = cursor.getString(cursor.getColumnIndex("PinCode"));

                            cursor.moveToNext();
                        }
                        cursor.close();

                        // отпечаток можно включить только при установленном пин-коде
                        if (code != null) {

                            // Below API 23 none of the branches below run, so the switch stays on
                            // and no screen opens.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                //called if SDK version is >= 23 aka Marshmallow
                                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                                // The checks run in this order: scanner present, USE_FINGERPRINT
                                // granted, a secure lock screen set, and at least one enrolled
                                // finger; only a device that passes all four reaches the
                                // fingerprint screen.
                                if (!fingerprintManager.isHardwareDetected()) {
                                    Toast.makeText(setting_activity.this, "Сканер отпечатков пальцев в устройстве не обнаружен", Toast.LENGTH_LONG).show();
                                    // Unchecking here, inside this listener, does not call it
                                    // again, so no other screen starts.
                                    if (switchFingerprint.isChecked())
                                        switchFingerprint.setChecked(false);

                                } else if (ContextCompat.checkSelfPermission(setting_activity.this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                                    // Each failed check shows its own message and turns the switch
                                    // back off.
                                    Toast.makeText(setting_activity.this, "Разрешение на использование сканера отпечатков пальцев не предоставлено", Toast.LENGTH_LONG).show();
                                    if (switchFingerprint.isChecked())
                                        switchFingerprint.setChecked(false);

                                } else if (!keyguardManager.isKeyguardSecure()) {
                                    Toast.makeText(setting_activity.this, "Добавьте метод блокировки в настройках вашего телефона", Toast.LENGTH_LONG).show();
                                    if (switchFingerprint.isChecked())
                                        switchFingerprint.setChecked(false);

                                } else {

                                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                                        Toast.makeText(setting_activity.this, "Вы должны добавить по крайней мере 1 отпечаток, чтобы использовать функцию сканирования отпечатков пальцев", Toast.LENGTH_LONG).show();
                                        if (switchFingerprint.isChecked())
                                            switchFingerprint.setChecked(false);

                                    } else {

                                        // The fingerprint screen receives only subs_key; storing
                                        // the result is left to it.
                                        Intent intent = new Intent(setting_activity.this, fingerprint.class);
                                        intent.putExtra("subs_key", subs_key);
                                        Log.d("putExtra subs_key", subs_key);
                                        startActivity(intent);

                                    }
                                }
                            }

                        } else {
                            // With no PIN stored the user is sent to PIN setup first, and the
                            // fingerprint switch is not turned back off.
                            Toast.makeText(getApplicationContext(), "Сначала необходимо установить пин-код!", Toast.LENGTH_LONG).show();
                            Intent intent= new Intent(setting_activity.this,PinSetConfig.class);
                            intent.putExtra("subs_key", subs_key);
                            Log.d("putExtra subs_key", subs_key);
                            startActivity(intent);}



                }
                else{

                    // Any move to off, including one made by code inside this listener, opens the
                    // deletion confirmation screen.
                    Intent intent = new Intent(setting_activity.this, beforeDeleteFingerePrint.class);
                    intent.putExtra("subs_key", subs_key);
                    Log.d("putExtra subs_key", subs_key);
                    startActivity(intent);
                }
            }
        });

        final TextView ChangePinCode = findViewById(R.id.ChangePin);
        ChangePinCode.setTypeface(mTypeface);

        ChangePinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same last-row read as in the fingerprint listener, so a PIN set after this
                // screen opened is seen.
                Cursor cursor = mDb.rawQuery("SELECT * FROM "+"UserSecurity",null);

                cursor.moveToFirst();
                code = null;
                while (!cursor.isAfterLast()) {
                    code = cursor.getString(cursor.getColumnIndex("PinCode"));

                    cursor.moveToNext();
                }
                cursor.close();

                // сменить пин-код можно только если он уже установлен
                if ( code != null) {
                    // Only a non-null PIN opens the change screen; a null one just shows a message
                    // and leaves the user here.
                    Intent intent = new Intent(setting_activity.this,changePin.class);

                    intent.putExtra("subs_key", subs_key);
                    Log.d("putExtra subs_key", subs_key);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(),"Пароль еще не был установлен!", Toast.LENGTH_LONG).show();
                }
            }
        });




    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate, after which mDb is not queried again.
        mDBHelper.close();
    }

    @Override
    public void onBackPressed() {
        // The default back action runs first; MenuNavigation is then started with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance, and
        // subs_key is passed back.
        super.onBackPressed();
        Intent intent= new Intent(this, MenuNavigation.class);
        intent.putExtra("subs_key", subs_key);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
