/*
 * Shows a Google map with the device's location alongside live speed, distance and trip time, and
 * lets the user switch map types. The numbers arrive by two paths. A broadcast receiver,
 * registered in onResume and removed in onPause, fills the speed views from intent extras. A
 * background thread copies GpsService.totalTimeResult into the time view once a second. At
 * creation the views start from GpsService's static fields, and the GoogleMap arrives
 * asynchronously into a static field, so map actions first check it for null and onDestroy clears
 * it and stops the timer thread.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.services.GpsService;

import java.text.DecimalFormat;

public class MapActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance, and it stays null until onMapReady runs; the menu
     * handlers and the location callback test it before use.
     */
    public static GoogleMap map;
    /**
     * Loop flag for the timer thread started by startCounting; onDestroy sets it false so the loop
     * ends after its current one-second sleep.
     */
    boolean isActivityRunning = true;
    Singleton singleton;
    SharedPrefs prefs;
    private TextView durationTv,distanceTv,maxSpeedTv,avgSpeedTv,speedTextView,speedUnitTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton=Singleton.getInstance();
        prefs=new SharedPrefs(this);
        // Portrait and landscape use different layouts, and both must hold every view id looked up
        // below, because the lookups are used without null checks; landscape also hides the status
        // bar.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_map);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_map_land);
        }
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bannerAdWork();

        // Starts the asynchronous map load; the map field is filled later in onMapReady, not by
        // the time this call returns.
        initilizeMap();
        durationTv=findViewById(R.id.durationTextView);
        distanceTv=findViewById(R.id.distanceTextView);
        maxSpeedTv=findViewById(R.id.maxSpeedTextView);
        avgSpeedTv=findViewById(R.id.avgSpeedTextView);
        speedTextView=findViewById(R.id.speedTextView);
        speedUnitTextView=findViewById(R.id.speedUnitTextView);

        // A positive max speed means the service already has trip data, so the views start from
        // its static values; otherwise they show zeros until the first broadcast.
        if (GpsService.maxSpeed>0){
            // The ### pattern prints no decimals, so a max speed of 42.6 shows as 43.
            DecimalFormat df = new DecimalFormat("###");
            DecimalFormat df2 = new DecimalFormat("###");
            String maxSpeed = df.format(GpsService.maxSpeed);
            String avgSpeed = df2.format(GpsService.avgSpeed);

            maxSpeedTv.setText(Html.fromHtml("<big><b>" +maxSpeed+ "</b></big><small> "+ prefs.getSpeedUnit()+ "</small>"));
            avgSpeedTv.setText(Html.fromHtml("<big><b>" +avgSpeed +  "</b></big><small> "+prefs.getSpeedUnit()+ "</small>"));
            distanceTv.setText(Html.fromHtml("<small>Distance</small><b> "+GpsService.coveredDistance+prefs.getCoveredDistanceSpeedUnit()+"</b>"));
            speedUnitTextView.setText(Html.fromHtml("<big><b> </b></big><small>"+ prefs.getSpeedUnit()+ "</small>"));
        }else{
            maxSpeedTv.setText(Html.fromHtml("<big><b>"+0 +"</b></big><small> "+ prefs.getSpeedUnit()+ "</small>"));
            avgSpeedTv.setText(Html.fromHtml("<big><b>"+0+ "</b></big><small> "+prefs.getSpeedUnit()+ "</small>"));
            speedUnitTextView.setText(Html.fromHtml("<big><b> </b></big><small>"+ prefs.getSpeedUnit()+ "</small>"));
            distanceTv.setText(Html.fromHtml("<small>Distance</small><b> "+0+" M</b>"));
        }
        // The current speed always starts at 0.0, and only a broadcast replaces it.
        speedTextView.setText(Html.fromHtml("<big><b>"+0.0 +"</b></big><br><small>"+ prefs.getSpeedUnit()+ "</small>"));


        // Must run after durationTv is found above, because the thread writes to it.
        startCounting();


        (findViewById(R.id.mapOption)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup anchors to the tapped view and is built fresh on every tap.
                PopupMenu popup = new PopupMenu(MapActivity.this,v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Before onMapReady the choice is ignored and a wait message is shown; the
                        // click is still reported as handled.
                        if (map!=null){
                            switch (item.getItemId()){
                                case R.id.Normal:
                                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    // Normal removes any night style, while Terrain, Hybrid and
                                    // Satellite leave the current style as it is.
                                    map.setMapStyle(null);
                                    return true;
                                case R.id.Terrain:
                                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                    return true;
                                case R.id.Hybrid:
                                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                    return true;
                                case R.id.Satellite:
                                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    return true;
                                // Night mode is the normal map type with a style read from a raw
                                // JSON resource.
                                case R.id.nightMode:
                                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_in_night);
                                    map.setMapStyle(style);
                                    // The break falls through to the return true below, so this
                                    // case ends the same way as the others.
                                    break;

                            }

                        }else {
                            Utility.Toast(MapActivity.this,getResources().getString(R.string.pleaseWait));
                        }

                        return true;
                    }

                });
                popup.inflate(R.menu.map_view_menu);
                popup.show();
            }
        });



    }


    private void initilizeMap() {
        // The cast assumes the fragment under this id is a SupportMapFragment, and both
        // orientation layouts must provide it.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The callback runs on the main thread once the map is ready, possibly well after onCreate
        // has returned.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Hybrid is the starting type whether or not location permission is granted.
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                // The my-location layer needs fine or coarse location; with neither, the map keeps
                // only its type and its default controls.
                if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // No location permission: leave the map without location features.
                    return;
                }

                map.setMyLocationEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setAllGesturesEnabled(true);

                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setRotateGesturesEnabled(true);

                // The camera jump to the last fix waits until the map has finished its first full
                // render.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // Get last known recent location.
                        FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(MapActivity.this);
                        // getLastLocation requires location permission at the call, so it is
                        // checked again here.
                        if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // getLastLocation gives the cached last fix and can succeed with null when
                        // the device has none; the listener skips that case.
                        Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                        locationResult.addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Set the map's camera position to the current location of the device.
                                if (location != null && map != null) {
                                    // Zoom 18 frames a street-level view around the fix.
                                    CameraUpdate update = CameraUpdateFactory
                                            .newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()), 18);
                                    if(update != null) map.animateCamera(update);
                                }
                            }
                        });
                    }
                });

            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, before the receiver is registered.
        checkPermissionPlusGPS_AndStartService();

        // On Android 14 and later the receiver is registered with an explicit exported flag;
        // earlier versions use the call without flags. The action name comes from the Singleton
        // and must match the one the sender uses.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            registerReceiver(speedBroadcastReceiver, new IntentFilter(singleton.getGPS_SPEED_BROADCAST_ACTION()),RECEIVER_EXPORTED);
        }
        else{
            registerReceiver(speedBroadcastReceiver, new IntentFilter(singleton.getGPS_SPEED_BROADCAST_ACTION()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch reaches the return true below, including ids that match no case.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Both speedometer entries open MainActivity and close this screen, so back does not
            // return here.
            case R.id.menu_digital_analog:
                startActivity(new Intent(this,MainActivity.class));
                finish();
                break;
            case R.id.menu_digital_meter :
                startActivity(new Intent(this,MainActivity.class));
                finish();
                break;
            case R.id.reload:
                // Runs only while tracking is shown. The views are zeroed as plain text without
                // their HTML styling, and the service's track is cleared. The flag is lowered
                // during the clear and raised again, so it ends true as it began.
                if (singleton.isShowTracking()){
                    durationTv.setText("00:00:00");
                    maxSpeedTv.setText("0 "+prefs.getSpeedUnit());
                    avgSpeedTv.setText("0 "+prefs.getSpeedUnit());
                    distanceTv.setText("0 "+prefs.getCoveredDistanceSpeedUnit());
                    singleton.setShowTracking(false);
                    GpsService.clearTracking();
                    // The map may not be ready yet; the service's track is cleared all the same.
                    if (map != null) map.clear();
                    singleton.setShowTracking(true);
                    Utility.Toast(this,getResources().getString(R.string.trackingCleared));
                }

                break;
            case R.id.Hybrid:
                if (map == null) break;   // the map is not ready yet
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.nightMode:
                if (map == null) break;   // the map is not ready yet
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_in_night);
                map.setMapStyle(style);
                break;
            case R.id.Satellite:
                if (map == null) break;   // the map is not ready yet
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.Terrain:
                if (map == null) break;   // the map is not ready yet
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case R.id.Normal:
                if (map == null) break;   // the map is not ready yet
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setMapStyle(null);   // drops a night style, as the popup does
                break;
        }
        return true;
    }

    /**
     * Starts a detached thread that, after each one-second sleep, posts the service's total time
     * string to durationTv; the thread keeps this activity referenced until isActivityRunning
     * turns false.
     */
    public void startCounting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(isActivityRunning) {
                    try {
                        // An interrupt is swallowed, and the loop goes straight on to the next
                        // update.
                        Thread.sleep(1000);
                    } catch (Exception e){

                    }
                    // Views may only be changed on the UI thread, so the update is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            durationTv.setText(Html.fromHtml("<small>Time</small><b> "+GpsService.totalTimeResult+"</b>"));
                        }
                    });

                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer loop, though an update already posted may still run once.
        isActivityRunning = false;
        // Clears the static map reference, so later handlers see null rather than the map of this
        // destroyed screen.
        map=null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu,menu);
        return true;
    }

    private void bannerAdWork(){
        // Paid users get no ad request, and the ad views keep the visibility set in the layout.
        if (prefs.getAppUserType()==Const.PaidUser){
            return;
        }
        LinearLayout adlayout = findViewById(R.id.adlayout);
        // The container is shown only with a connection, yet the ad request is sent either way;
        // the ad view itself becomes visible only once an ad loads.
        if (ConnectionDetector.isConnectingToInternet(this)) {
            adlayout.setVisibility(View.VISIBLE);
        }
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }



    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(speedBroadcastReceiver);
    }



    //------------------ Speed Receiver--------------------------

    private BroadcastReceiver speedBroadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent speedUpdateIntent) {


                // Broadcasts are delivered on the main thread, so the views are updated directly.
                updateSpeedRelatedUI(speedUpdateIntent);

        }
    };


    /**
     * Copies the four values from the broadcast extras into the views exactly as sent, with no
     * rounding here, using keys taken from the Singleton. The units are read from SharedPrefs on
     * each call, so a unit change shows on the next broadcast.
     */
    private void updateSpeedRelatedUI(Intent speedUpdateIntent) {

        if (speedUpdateIntent != null) {



            String speed = speedUpdateIntent.getStringExtra(singleton.getBI_Speed());
            String avg_Speed = speedUpdateIntent.getStringExtra(singleton.getBI_AvgSpeed());
            String max_Speed = speedUpdateIntent.getStringExtra(singleton.getBI_MaxSpeed());
            String coveredDistance=speedUpdateIntent.getStringExtra(singleton.getBI_CoveredDistance());

            maxSpeedTv.setText(Html.fromHtml("<big><b>" +max_Speed+ "</b></big><small> "+ prefs.getSpeedUnit()+ "</small>"));
            avgSpeedTv.setText(Html.fromHtml("<big><b>" +avg_Speed +  "</b></big><small> "+prefs.getSpeedUnit()+ "</small>"));
            speedTextView.setText(Html.fromHtml("<big><b>"+speed +"</b></big><small><br>"+ prefs.getSpeedUnit()+ "</small>"));
            distanceTv.setText(Html.fromHtml("<small>Distance</small><b> "+coveredDistance+" "+prefs.getCoveredDistanceSpeedUnit()+"</b>"));
            speedUnitTextView.setText(Html.fromHtml("<big><b> </b></big><small>"+prefs.getSpeedUnit()+"</small>"));

        }
    }
}
