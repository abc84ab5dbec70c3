package com.bradavo.ZET_MOBILE_app;

import android.os.Bundle;

import android.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

/**
 * The menu reached after sign-in, the lock screen and the fingerprint: the same sections as the
 * drawer, each opened with one tap. Stores subs_key as "ctn_user", which the traffic tabs read.
 */
public class MenuNavigation extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_navigation);
        displayToolbar();
        displayDrawer();
        NavigationView sections = findViewById(R.id.menu_sections);
        sections.setNavigationItemSelectedListener(this);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("ctn_user", subs_key).apply();
    }
}
