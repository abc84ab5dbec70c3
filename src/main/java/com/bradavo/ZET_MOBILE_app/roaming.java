/*
 * Lists roaming entries read from the local database's Rouming table, one collapsible row per
 * record. onCreate updates the database through DatabaseHelper, sets up the drawer, toolbar and
 * header, then walks a cursor over all rows and adds a row layout whose name tap shows or hides
 * the description. An empty table only shows a toast. Back returns to MenuNavigation with
 * subs_key.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;

public class roaming extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    //OVERRIDE METHODS
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.left_to_right,R.anim.scale_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_header_menu_navigation);
        setContentView(R.layout.activity_roaming);
        //--------------Drawer-----------------------------------------------------------------------------------------------------------------------------------------------------------
        displayDrawer();
        //--------------/Drawer----------------------------------------------------------------------------------------------------------------------------------------------------------
        //WORK_WITH_DB---------------------------------------------------------------
        final DatabaseHelper mDBHelper = new DatabaseHelper(this);
        // Any IOException from the update is rethrown as an Error, which ends the activity before
        // anything is shown.
        try {mDBHelper.updateDataBase();} catch (IOException mIOException) {throw new Error("UnableToUpdateDatabase");}//БД
        final SQLiteDatabase db1 = mDBHelper.getWritableDatabase();
        // Read only to be handed back to MenuNavigation on back.
        subs_key = getIntent().getStringExtra("subs_key");

        //----FUNC------------------------------------------------------------------------------------------------------------
        String selectQuery = "SELECT * FROM Rouming";
        Cursor cursor = db1.rawQuery(selectQuery, null);
        // On an empty table moveToFirst finds no row and isAfterLast is true, so the loop below
        // never runs.
        cursor.moveToFirst();
        TableLayout tableLayout = (TableLayout)findViewById(R.id.tablelayout2);
            FontManager fontManager = new FontManager(getApplicationContext());
            Typeface typeface_bold = fontManager.getBoldFont();
            Typeface typeface_regular = fontManager.getRegularFont();
            androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            // The toolbar and header are set before the loop, so an empty table has them too.
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbarall);
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_vector);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            TextView nameHead = (TextView) findViewById(R.id.headname);
            nameHead.setText("Роуминг");
            nameHead.setTypeface(typeface_regular);
            nameHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {onBackPressed();}
            });
        while ( !cursor.isAfterLast() ) {
            // Columns are found by name on each pass; "Name" and "Description" fill the title and
            // the hidden description.
            String name = cursor.getString(cursor.getColumnIndex("Name"));
            String opisanieROUMANG  = cursor.getString(cursor.getColumnIndex("Description"));
            Log.d("name",name);
            TableRow tableRow;
            tableRow = new TableRow(roaming.this);
            //WIDTH,HEIGHT
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(lp);
            // The row added is the inflated rowcontentroam layout, created without a parent.
            tableRow = (TableRow) roaming.this.getLayoutInflater().inflate(R.layout.rowcontentroam, null);
            //Заголовок
            TextView nameroam = (TextView) tableRow.findViewById(R.id.nameroam);
            nameroam.setText(name);
            nameroam.setTypeface(typeface_bold);
            //Всплывающее окно с описанием
            TextView opisanie = (TextView) tableRow.findViewById(R.id.opisanieroam);
            opisanie.setText(opisanieROUMANG);
            opisanie.setTypeface(typeface_regular);
            // Each row keeps its own final params for the close branch, and a height of 0 tells
            // that this row's description is closed.
            final LinearLayout.LayoutParams paramsOpisanie = (LinearLayout.LayoutParams) opisanie.getLayoutParams();
            paramsOpisanie.height = 0;
            opisanie.setLayoutParams(paramsOpisanie);
            //Открытие,закрытие строки
            nameroam.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View arg0) {
                // Opening installs fresh WRAP_CONTENT params; closing puts back this row's saved
                // params with height 0, so the next tap opens it again.
                if (opisanie.getLayoutParams().height == 0) {
                    opisanie.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                } else { paramsOpisanie.height = 0;opisanie.setLayoutParams(paramsOpisanie);}
            }});
            tableLayout.addView(tableRow);
            cursor.moveToNext();}
        // getCount() is 0 only when the table has no rows, which is the case where the loop added
        // nothing.
        if (cursor.getCount() == 0){Toast.makeText(roaming.this,
                "Информации о роуминге нет.", Toast.LENGTH_LONG).show();}
        // The cursor and the database are closed once every row is built; the rows hold the
        // strings already read.
        cursor.close();
        //WORK_WITH_DB_________________________________________________________________/
        db1.close();
        //----/FUNC----------------------------------------------------------------------------------------------------------
    }
    @Override
    public void onBackPressed() {
        // Same return path as the tariff screen: MenuNavigation gets subs_key, clears the
        // activities above it, and this activity finishes.
        super.onBackPressed();
        Intent intent = new Intent(roaming.this,MenuNavigation.class);
        intent.putExtra("subs_key",subs_key);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);finish();
    }
}
