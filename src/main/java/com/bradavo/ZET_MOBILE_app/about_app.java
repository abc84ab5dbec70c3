/*
 * Shows an about screen with the navigation drawer, a toolbar, a store link, a terms link and the
 * installed version. The toolbar icon and the header text both call onBackPressed, which returns
 * to MenuNavigation. The terms link opens terms_of_use with subs_key and finishes this screen. The
 * version line is built from the package info of this app.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

public class about_app extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_header_menu_navigation);
        setContentView(R.layout.activity_about_app);
        displayDrawer();
        FontManager fontManager = new FontManager(getApplicationContext());
        Typeface regular = fontManager.getRegularFont();
        final Typeface italic = fontManager.getItalicFont();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbarall);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_vector);
        // The icon and the header share one exit path through onBackPressed, so any change to the
        // return target lives in that one method.
        toolbar.setNavigationOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
        TextView head = (TextView) findViewById(R.id.headname);
        head.setText("О приложении");
        head.setTypeface(regular);
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView apps = (TextView) findViewById(R.id.apps);
        apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parsed URI goes into an ACTION_VIEW Intent, and the system picks which
                // installed app shows it.
                Uri uri = Uri.parse("http://play.google.com/store/apps/dev?id=1234567890123456789");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        TextView terms = (TextView) findViewById(R.id.terms_of_use);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(about_app.this, terms_of_use.class);
                intent.putExtra("subs_key",subs_key);
                // With CLEAR_TOP, an existing terms_of_use in the task has the activities above it
                // removed; finish() then drops this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        apps.setTypeface(regular);
        terms.setTypeface(regular);
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionNumber = pinfo.versionCode;
        String versionName = pinfo.versionName;
        TextView version = (TextView) findViewById(R.id.version);
        version.setTypeface(italic);
        // For example, versionCode 12 and versionName "1.2" give "Версия: 12 (1.2)".
        version.setText("Версия: "+versionNumber+" ("+versionName+")");
    }

    @Override
    public void onBackPressed() {
        // After the superclass's back handling, MenuNavigation is started with subs_key. With
        // CLEAR_TOP, if it already exists in the task, the screens above it are cleared.
        super.onBackPressed();
        Intent nextActivity = new Intent(this, MenuNavigation.class);
        nextActivity.putExtra("subs_key", subs_key);
        nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextActivity);
        finish();
    }
}
