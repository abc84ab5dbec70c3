/*
 * Shows a Yandex map with the user's location and one placemark per row of the MapMarkers table,
 * each revealing its address and information on tap. onCreate sets up MapKit and the layout,
 * centres the camera and adds the user location layer. It then turns MapMarkers into placemarks in
 * one pass over the cursor. onStart and onStop forward lifecycle events to MapKit and the map
 * view, which need them to run. Back returns to the contacts screen, carrying subs_key along.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.layers.ObjectEvent;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import com.yandex.mapkit.user_location.UserLocationView;
import com.yandex.runtime.image.ImageProvider;

import java.io.IOException;

public class MapOpen extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, UserLocationObjectListener
{

    private MapView mapView;
    private UserLocationLayer userLocationLayer;
    DatabaseHelper mDBHelper;
    SQLiteDatabase mDb;
    // MapKit takes its API key once per process, before its first initialize.
    private static boolean apiKeySet;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setApiKey runs only on the first onCreate in the process, while initialize runs on every
        // creation and must come after it.
        if (!apiKeySet) {
            MapKitFactory.setApiKey("YOUR_MAPKIT_API_KEY");
            apiKeySet = true;
        }
        MapKitFactory.initialize(this);
        setContentView(R.layout.nav_header_menu_navigation);
        setContentView(R.layout.activity_map_open);
        overridePendingTransition(R.anim.left_to_right, R.anim.scale_out);
        super.onCreate(savedInstanceState);

        // subs_key is kept so that Back can hand it on to the contacts screen.
        subs_key = getIntent().getStringExtra("subs_key");

        displayToolbar();
        displayDrawer();

        // The camera starts on this fixed point (latitude, longitude) at zoom 14, with azimuth 0
        // (no rotation) and tilt 0.
        Point targetLocation = new Point(38.56297530, 68.81042360);
        mapView = (MapView) findViewById(R.id.mapview);
        // With rotation gestures off, the map stays at the azimuth of 0 set below.
        mapView.getMapWindow().getMap().setRotateGesturesEnabled(false);

        mapView.getMap().move(new CameraPosition(targetLocation, 14.0f, 0.0f, 0.0f));
        userLocationLayer = MapKitFactory.getInstance().createUserLocationLayer(mapView.getMapWindow());
        userLocationLayer.isAnchorEnabled();
        userLocationLayer.setVisible(true);

        userLocationLayer.setHeadingEnabled(false);
        // With auto-zoom off, the layer leaves the zoom of 14 alone; this activity receives the
        // layer's object events, though its handlers do nothing with them.
        userLocationLayer.setAutoZoomEnabled(false);
        userLocationLayer.setObjectListener(this);
        final MapObjectCollection mapObjects = mapView.getMapWindow().getMap().getMapObjects();
        // Clearing first means the collection holds only the placemarks added from MapMarkers
        // below.
        mapObjects.clear();


        mDBHelper = new DatabaseHelper(this);

        try
        {
            mDBHelper.updateDataBase();
        }
        catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }

        mDb = mDBHelper.getReadableDatabase();
        Cursor markerCur = mDb.rawQuery("SELECT * FROM MapMarkers",null);
        markerCur.moveToFirst();
        while (!markerCur.isAfterLast())
        {


            String region = markerCur.getString(markerCur.getColumnIndex("Region"));
            Log.d("region1", region);

            String address = markerCur.getString(markerCur.getColumnIndex("Address"));
            Log.d("address1", address);
            String information = markerCur.getString(markerCur.getColumnIndex("Information"));
            // Latitude and Longitude are stored as text and parsed with Double.valueOf, which
            // throws NumberFormatException for non-numeric text and stops onCreate.
            String latstr = markerCur.getString(markerCur.getColumnIndex("Latitude"));
            Double latitude = Double.valueOf(latstr);
            Log.d("latitude1", String.valueOf(latitude));
            String longstr = markerCur.getString(markerCur.getColumnIndex("Longitude"));
            Double longitude = Double.valueOf(longstr);
            Log.d("longitude1", String.valueOf(longitude));
            // type is final so that the tap listener below can capture it for its log line.
            final String type = markerCur.getString(markerCur.getColumnIndex("Type"));
            Log.d("type1", type);

            PlacemarkMapObject mapObject = mapObjects.addPlacemark(new Point(latitude, longitude));

            // Only a Type of exactly "opio" (case-sensitive) gets geo1.png from assets; any other
            // value, such as "Opio", gets geo2.png.
            if (type.equals("opio")) {
                Log.d("type2", type);
                mapObject.setIcon(ImageProvider.fromAsset(getApplicationContext(), "geo1.png"));
            }
            else
            {
               mapObject.setIcon(ImageProvider.fromAsset(getApplicationContext(), "geo2.png"));
            }

            // The tap toast shows this string; for example, address "A" and information "B" appear
            // as two lines, A and then B.
            mapObject.setUserData(address + "\n" + information);
            mapObject.addTapListener(new MapObjectTapListener() {
                @Override
                public boolean onMapObjectTap(@NonNull MapObject mapObject, @NonNull Point point) {
                    Log.d("type3", type);
                    Toast.makeText(MapOpen.this, (String) mapObject.getUserData(), Toast.LENGTH_LONG).show();
                    // Returning true marks the tap as handled, so it is not passed on to the map
                    // beneath.
                    return true;
                }
            });

            markerCur.moveToNext();
        }
        markerCur.close();
        // The placemarks are already built from the cursor values, so nothing reads the database
        // after this point.
        mDb.close();



    }






    @Override
    protected void onStop() {

        // The map view stops before MapKit does, the reverse of onStart, where MapKit starts
        // before the map view.
        mapView.onStop();
        MapKitFactory.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MapKitFactory.getInstance().onStart();
        mapView.onStart();

    }

    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
        // CLEAR_TOP brings an existing contacts instance forward and removes the activities above
        // it, or starts a new one if there is none; finish then ends this map screen.
        Intent intent = new Intent(this, contacts.class);
        intent.putExtra("subs_key",subs_key);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onObjectAdded(@NonNull UserLocationView userLocationView) {

    }

    @Override
    public void onObjectRemoved(@NonNull UserLocationView userLocationView) {

    }

    @Override
    public void onObjectUpdated(@NonNull UserLocationView userLocationView, @NonNull ObjectEvent objectEvent) {

    }
}
