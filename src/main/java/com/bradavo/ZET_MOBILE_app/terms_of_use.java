package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

public class terms_of_use  extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_header_menu_navigation);
        setContentView(R.layout.activity_terms_of_use);
        TextView zagolovokTermsofUse;
        Typeface typeface;
        displayToolbar();
        displayDrawer();
        FontManager fontManager = new FontManager(getApplicationContext());
        typeface = fontManager.getRegularFont();

        Button toMenNav = findViewById(R.id.toMenNav);
        toMenNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(terms_of_use.this, MenuNavigation.class);
                i.putExtra("subs_key", subs_key);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        zagolovokTermsofUse = findViewById(R.id.zagolovokTermsofUse);
        zagolovokTermsofUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(terms_of_use.this, MenuNavigation.class);
                i.putExtra("subs_key", subs_key);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        zagolovokTermsofUse.setTypeface(typeface);
        ((TextView) findViewById(R.id.terms)).setTypeface(typeface);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(terms_of_use.this, about_app.class);
        i.putExtra("subs_key", subs_key);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
