/*
 * Shows a point's coordinates and street address: first the device's last known fix, then each
 * point tapped on the map. chosenPlace is the state shared by the map callback, the location
 * lookup and the background geocoding threads. Each new point overwrites it, and late results
 * compare against it to decide whether they still apply. The map loads asynchronously, so
 * markOnMap runs both when a point is chosen and when the map becomes ready, and whichever comes
 * second draws the marker.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;

import java.util.List;
import java.util.Locale;

/**
 * GPS coordinates screen: shows the coordinates and the address of the device's location, then of
 * each point tapped on the map.
 */
public class ChooseLocationActivity extends BaseActivity {

    TextView text_view_place_name;
    TextView text_view_place_coordinates;
    ProgressBar progress_bar_place;
    /**
     * Null until onMapReady runs, and set back to null in onDestroy.
     */
    GoogleMap map;
    /**
     * Shared by every lookup thread. It is created here before any point can be chosen.
     */
    Geocoder geocoder;
    /**
     * The point shown now. A lookup that finishes after another point was chosen is dropped.
     */
    LatLng chosenPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_distance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.gpsCoordinates));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        text_view_place_name = findViewById(R.id.text_view_place_name);
        text_view_place_coordinates = findViewById(R.id.text_view_place_coordinates);
        progress_bar_place = findViewById(R.id.progress_bar_place);
        // Hidden until a lookup starts.
        progress_bar_place.setVisibility(View.GONE);
        geocoder = new Geocoder(this, Locale.getDefault());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // setMyLocationEnabled throws a SecurityException without location permission, so
                // the location dot stays off in that case.
                if (hasLocationPermission()) {
                    map.setMyLocationEnabled(true);
                }
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        showPlace(latLng);
                    }
                });
                // A place found before the map was ready is marked now, without a second lookup.
                markOnMap();
            }
        });

        findViewById(R.id.mapOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Menu taps made before the map is ready are ignored.
                if (map == null) return;
                PopupMenu popupMenu = new PopupMenu(ChooseLocationActivity.this, view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        // Same choices as the distance screen; only Normal and night mode touch the style.
                        if (id == R.id.nightMode) {
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_in_night));
                        } else if (id == R.id.Normal) {
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            // Setting a null style removes the night styling.
                            map.setMapStyle(null);
                        } else if (id == R.id.Satellite) {
                            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        } else if (id == R.id.Terrain) {
                            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        } else if (id == R.id.Hybrid) {
                            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.map_view_menu);
                popupMenu.show();
            }
        });

        // Can run before the map is ready. showPlace stores the point, and markOnMap draws it once
        // onMapReady calls it.
        showDeviceLocation();
        Utility.Toast(this, getResources().getString(R.string.tapMapForAddress));
    }

    /**
     * The fused provider's last fix, or else the last fix any LocationManager provider has; with
     * no permission or no fix at all the screen waits for a tap.
     */
    private void showDeviceLocation() {
        // No permission is requested here. Without it, the screen fills in only on a tap.
        if (!hasLocationPermission()) {
            return;
        }
        // Bound to the application, not the screen: without Play services the task then fails (and
        // the fallback runs) instead of waiting on the services' error dialog.
        LocationServices.getFusedLocationProviderClient(getApplicationContext()).getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // A failed task and a null fix both fall through to the LocationManager loop.
                Location location = task.isSuccessful() ? task.getResult() : null;
                LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                // Only enabled providers are scanned, and the first non-null fix is kept. The
                // break comes first, so a fused result skips the loop entirely.
                for (String provider : locationManager.getProviders(true)) {
                    if (location != null) break;
                    try {
                        location = locationManager.getLastKnownLocation(provider);
                    } catch (SecurityException e) {
                        // permission withdrawn meanwhile: keep looking at the other providers
                    }
                }
                // A tap made before the fix arrived wins over the device's location.
                if (location != null && chosenPlace == null && !isFinishing()) {
                    showPlace(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        });
    }

    /**
     * Shows the point's coordinates at once and marks it on the map, then looks its address up off
     * the main thread with the progress bar showing.
     */
    void showPlace(final LatLng latLng) {
        // Set first, on the main thread, so a lookup still running for the previous point sees the
        // change and drops its result.
        chosenPlace = latLng;
        // Locale.ENGLISH keeps the decimal point a dot. Six decimals round, so 48.8583701,
        // 2.2944813 shows as 48.858370, 2.294481.
        text_view_place_coordinates.setText(String.format(Locale.ENGLISH, "%.6f, %.6f", latLng.latitude, latLng.longitude));
        text_view_place_name.setText("");
        progress_bar_place.setVisibility(View.VISIBLE);
        markOnMap();
        // Geocoder blocks on network access, so each point gets its own thread. Quick taps can
        // leave several threads running at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                try {
                    // Only the best match is requested.
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address found = addresses.get(0);
                        StringBuilder lines = new StringBuilder();
                        // getMaxAddressLineIndex is inclusive (-1 when there are no lines), hence
                        // the <=. Lines are joined with commas, so three lines a, b and c give "a,
                        // b, c".
                        for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
                            lines.append(i == 0 ? "" : ", ").append(found.getAddressLine(i));
                        }
                        // An address with no lines counts as not found.
                        address = lines.length() > 0 ? lines.toString() : null;
                    }
                } catch (Exception e) {
                    // no geocoder service or no network: shown as "no address" below
                }
                final String result = address;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This compares references, so only the thread started for the current
                        // LatLng object updates the screen. Tapping the same spot twice still
                        // drops the first result, and a destroyed screen is never updated.
                        if (latLng != chosenPlace || isDestroyed()) return;
                        // The progress bar stays visible until the current point's lookup
                        // finishes, whatever earlier lookups do.
                        progress_bar_place.setVisibility(View.GONE);
                        text_view_place_name.setText(result != null ? result : getResources().getString(R.string.addressNotFound));
                    }
                });
            }
        }).start();
    }

    private void markOnMap() {
        if (map != null && chosenPlace != null) {
            // Clearing removes the previous marker so only one point is shown. Zoom 16 frames the
            // surrounding streets.
            map.clear();
            map.addMarker(new MarkerOptions().position(chosenPlace));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(chosenPlace, 16));
        }
    }

    /**
     * Fine or coarse location, as the other map screens accept.
     */
    private boolean hasLocationPermission() {
        // Either permission is enough here, unlike BaseActivity.PERMISSIONS, which needs both.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        // With the map dropped, the menu and markOnMap stop drawing on it after the screen is
        // gone.
        map = null;
        super.onDestroy();
    }
}
