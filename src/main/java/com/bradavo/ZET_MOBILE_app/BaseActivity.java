package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Common base of the app's screens: keeps the subscriber key from the "subs_key" extra and wires
 * the toolbar and the navigation drawer of the current layout. Sets no content view itself,
 * because MapOpen sets its layout before calling super.onCreate.
 */
public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    String subs_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subs_key = getIntent().getStringExtra("subs_key");
    }

    void displayToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbarall);
        setSupportActionBar(toolbar);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The layout's header TextView is the title, so the action bar's own one is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    void displayDrawer() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Class<?> section;
        int id = item.getItemId();
        if (id == R.id.nav_mytarif) section = mytarif_service.class;
        else if (id == R.id.nav_tarif) section = tarif_plan.class;
        else if (id == R.id.nav_uslugi) section = uslugi.class;
        else if (id == R.id.nav_internet) section = Internet.class;
        else if (id == R.id.nav_obmen) section = Obmen_trafika.class;
        else if (id == R.id.nav_roaming) section = roaming.class;
        else if (id == R.id.nav_contacts) section = contacts.class;
        else if (id == R.id.nav_share) section = share_with_friends.class;
        else if (id == R.id.nav_settings) section = setting_activity.class;
        else section = about_app.class;
        Intent intent = new Intent(this, section);
        intent.putExtra("subs_key", subs_key);
        startActivity(intent);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
