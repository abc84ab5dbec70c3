/*
 * The contacts screen's openMap button starts MapOpen, and Back returns to MenuNavigation.
 * subs_key is put on both intents so that the next screen keeps the subscriber.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Contacts screen: opens the offices map; Back returns to the menu. */
public class contacts extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        displayToolbar();
        displayDrawer();
        findViewById(R.id.openMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(contacts.this, MapOpen.class);
                intent.putExtra("subs_key", subs_key);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and only then is the menu intent started.
        super.onBackPressed();
        Intent intent = new Intent(this, MenuNavigation.class);
        intent.putExtra("subs_key", subs_key);
        // CLEAR_TOP brings back a MenuNavigation already lower in the task and closes the screens
        // above it, so no second menu is stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
