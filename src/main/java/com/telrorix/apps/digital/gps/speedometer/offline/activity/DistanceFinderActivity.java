/*
 * Lets the user tap points on a Google map and shows the length of the path through them in a unit
 * the user picks. onCreate builds the views, the banner ad and the map. Once the map has loaded,
 * each tap is appended to locationList and drawRoute redraws the path. drawRoute adds up
 * distanceInMeter and hands it to setDistance, which converts it to the unit stored in
 * SharedPrefs. The options menu changes that shared state by clearing it, undoing the last point
 * or switching the unit, then redisplays the result.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;

import java.util.ArrayList;

public class DistanceFinderActivity extends BaseActivity {

    TextView text_view_place_name;
    TextView text_view_place_coordinates;
    ProgressBar progress_bar_place;
    SharedPrefs prefs;
    boolean isActivityRunning = true;
    /**
     * Last known device location. It is only used to centre the camera once the map has loaded.
     */
    Location currentLocation;
    double latitude = 0.0;
    Singleton singleton;
    double longitude = 0.0;
    GoogleMap map;
    /**
     * Tapped points in tap order. drawRoute reads this list as the route, so the first entry gets
     * the start marker and the last gets the end marker.
     */
    ArrayList<LatLng> locationList = new ArrayList<>();
    /**
     * Total route length, always in meters. It is recomputed from zero on every drawRoute and
     * converted only for display.
     */
    float distanceInMeter = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = Singleton.getInstance();
        prefs = new SharedPrefs(this);
        setContentView(R.layout.activity_find_distance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.findDistance));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        text_view_place_name = findViewById(R.id.text_view_place_name);
        text_view_place_coordinates = findViewById(R.id.text_view_place_coordinates);
        progress_bar_place = findViewById(R.id.progress_bar_place);
        // Keeps the screen on while this activity is visible, so the map does not go dark while
        // the user is placing points.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bannerAdWork();
        initilizeMap();

        findViewById(R.id.mapOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popup anchored to the tapped map-option view. Each choice sets the map type, and
                // the night and normal choices also set or remove a custom style.
                PopupMenu popupMenu = new PopupMenu(DistanceFinderActivity.this, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.nightMode:
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                // Loads the night style from a raw JSON resource. The map type is
                                // set to normal first because the style is applied to that base
                                // map.
                                MapStyleOptions mapStyle = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_in_night);
                                map.setMapStyle(mapStyle);
                                break;
                            case R.id.Normal:
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                // A null style removes any custom styling, such as the night style
                                // set above.
                                map.setMapStyle(null);
                                break;
                            case R.id.Satellite:
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case R.id.Terrain:
                                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            case R.id.Hybrid:
                                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            default:
                                break;
                        }
                        // Returns true for every item, including unknown ids, so the click always
                        // counts as handled.
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.map_view_menu);
                popupMenu.show();
            }
        });

        Utility.Toast(this, getResources().getString(R.string.clickOnMap));
    }


    private void initilizeMap() {
        // Looks up the map fragment declared in the layout. getMapAsync delivers the map later on
        // the main thread, so `map` stays null until onMapReady runs.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // If neither location permission is granted, this returns before enabling the
                // my-location layer and before installing the load callback, so map taps are never
                // recorded.
                if (ActivityCompat.checkSelfPermission(DistanceFinderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(DistanceFinderActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setAllGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setRotateGesturesEnabled(true);
                // The last-location lookup and the tap listener are set up only after the map has
                // finished loading.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(DistanceFinderActivity.this);
                        if (ActivityCompat.checkSelfPermission(DistanceFinderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(DistanceFinderActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // getLastLocation can succeed with a null location when the device has no
                        // recent fix, which is why the result is checked before moving the camera.
                        locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {

                                currentLocation = location;
                                if (currentLocation != null) {
                                    // `map` is set to null in onDestroy, so a location that
                                    // arrives after the activity is gone does not touch the map.
                                    if (map != null) {
                                        // Zoom level 18 shows the area at street scale around the
                                        // device position.
                                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 18);
                                        if (update != null)
                                            map.animateCamera(update);
                                    }
                                }

                            }
                        });

                        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng position) {
                                // Every tap adds a point and redraws the whole route, so the
                                // markers, line and total always match locationList.
                                locationList.add(position);
                                drawRoute(locationList);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_clear:
                // Resets all route state together: the points, the meter total, every map overlay
                // and the distance text.
                locationList.clear();
                distanceInMeter = 0.0f;
                if (map != null) map.clear();
                text_view_place_name.setText("");
                break;
            case R.id.menu_undo:
                // Undo removes the most recent point and redraws. If one point is left, drawRoute
                // shows a single marker and empty text. If none are left, the map ends up blank.
                if (locationList.size() > 0) {
                    locationList.remove(locationList.size() - 1);
                    if (map != null) drawRoute(locationList);
                }
                break;
            // The unit is saved first because setDistance reads it back from prefs. distanceInMeter
            // is always kept in meters, so switching units repeatedly never compounds the
            // conversion.
            case R.id.action_meter:
                prefs.setDistanceSpeedUnit("Meter");
                setDistance(distanceInMeter);
                break;
            case R.id.action_kilometer:
                prefs.setDistanceSpeedUnit("Km");
                setDistance(distanceInMeter);
                break;
            case R.id.action_mile:
                prefs.setDistanceSpeedUnit("Mile");
                setDistance(distanceInMeter);
                break;
            case R.id.action_yard:
                prefs.setDistanceSpeedUnit("Yard");
                setDistance(distanceInMeter);
                break;
            case R.id.action_feet:
                prefs.setDistanceSpeedUnit("Feet");
                setDistance(distanceInMeter);
                break;
            case android.R.id.home:
                // The toolbar up arrow simply closes this screen.
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        isActivityRunning = false;
        // Clearing `map` lets the pending location callback see that the map is gone.
        map = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find_distance, menu);
        return true;
    }

    private void bannerAdWork() {
        // Paid users get no ad at all. The layout is never made visible and no request is made.
        if (prefs.getAppUserType() == Const.PaidUser) {
            return;
        }
        LinearLayout adLayout = findViewById(R.id.adlayout);
        // The ad container is shown only when a connection is detected, but the ad is still
        // requested either way.
        if (ConnectionDetector.isConnectingToInternet(DistanceFinderActivity.this)) {
            adLayout.setVisibility(View.VISIBLE);
        }
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad view itself becomes visible only after an ad has actually loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds the whole drawing from the given points. With two or more points it draws a red
     * line, a start marker, an end marker and the total. With one point it draws only a marker.
     * With none it leaves the map empty.
     */
    private void drawRoute(ArrayList<LatLng> locationArrayList) {
        distanceInMeter = 0.0f;
        // map.clear removes the previous line and markers, so nothing is left over from an undone
        // or earlier route.
        map.clear();
        // The text is blanked first, so fewer than two points never leaves an old distance on
        // screen.
        text_view_place_name.setText("");
        if (locationArrayList.size() > 1) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(Color.RED);
            polylineOptions.width(8);
            polylineOptions.addAll(locationArrayList);
            map.addPolyline(polylineOptions);
            MarkerOptions startMarker = new MarkerOptions();
            MarkerOptions endMarker = new MarkerOptions();
            startMarker.position(locationArrayList.get(0));
            endMarker.position(locationArrayList.get(locationArrayList.size() - 1));
            startMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            endMarker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            startMarker.title(getResources().getString(R.string.start));
            endMarker.title(getResources().getString(R.string.end));
            // Sums the n−1 segment lengths between consecutive points. For example, taps A, B and
            // C with segments of 100 m and 250 m give a total of 350 m.
            for (int i = 0; i < locationArrayList.size() - 1; i++) {
                distanceInMeter = distanceInMeter + getDistance(locationArrayList.get(i), locationArrayList.get(i + 1));
            }
            map.addMarker(startMarker);
            map.addMarker(endMarker);
            setDistance(distanceInMeter);
        } else if (locationArrayList.size() == 1) {
            MarkerOptions marker = new MarkerOptions();
            marker.position(locationArrayList.get(0));
            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            map.addMarker(marker);
        }
    }

    /**
     * Builds two Location objects only to call distanceTo, which returns the distance in meters on
     * the WGS84 ellipsoid. The provider strings are just labels.
     */
    float getDistance(LatLng location1, LatLng location2) {
        Location one = new Location("One");
        one.setLatitude(location1.latitude);
        one.setLongitude(location1.longitude);
        Location two = new Location("Two");
        two.setLatitude(location2.latitude);
        two.setLongitude(location2.longitude);

        return one.distanceTo(two);
    }

    /**
     * Converts a meter value to the unit saved in prefs and writes it with two decimals directly
     * followed by the unit label. For example, 350 m with Km shows "0.35KM", and 1609 m with Mile
     * shows 1609 × 0.000621 ≈ 0.999, which prints as "1.00Mile".
     */
    void setDistance(float distance) {
        String unit = "";
        switch (prefs.getDistanceSpeedUnit()) {
            case "Km":
                distance = distance / 1000;
                unit = "KM";
                break;
            case "Meter":
            // Any unrecognised stored unit falls through to meters, and the value is shown
            // unconverted.
            default:
                unit = "Meter";
                break;
            case "Mile":
                distance = distance * 0.000621F;
                unit = "Mile";
                break;
            case "Yard":
                distance = distance * 1.09361F;
                unit = "Yard";
                break;
            case "Feet":
                distance = distance * 3.28084F;
                unit = "Feet";
                break;
        }
        // String.format uses the default locale, so the decimal separator may be a comma. No space
        // is placed between the number and the unit.
        text_view_place_name.setText(String.format("%.2f", distance) + unit);
    }
}
