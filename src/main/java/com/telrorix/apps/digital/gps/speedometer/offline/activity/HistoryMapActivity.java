/*
 * Replays one recorded trip, read from the shared Singleton's GpsSpeedometerModel, on a Google
 * map: it shows the trip's max and average speed, distance and time, draws the path with start and
 * end markers, and can walk an orange marker along the recorded points. onCreate fills the labels
 * and starts loading the map in the background. Once the map is ready, location permission is held
 * and the tiles have loaded, the recorded locations are copied into latLngList, which the start
 * button then passes to setAnimation. Marker progress lives in movingMarkerPosition and
 * isNavigationAllow, which the buttons, the Handler loop and the info window all read or change. A
 * connectivity receiver, registered in onResume and removed in onPause, calls initilizeMap again
 * while the map has not become ready.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.model.GpsSpeedometerModel;
import com.telrorix.apps.digital.gps.speedometer.offline.model.TrackingLocation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryMapActivity extends BaseActivity {


    /**
     * Summary labels, filled once in onCreate from the model; they are not updated while the
     * marker moves.
     */
    public TextView distanceTv, maxSpeedTv, avgSpeedTv, speedUnitTextView, durationTv;
    /**
     * Null until onMapReady runs, so every menu handler checks it before use.
     */
    public GoogleMap map;
    /**
     * The single moving marker; setAnimation removes the previous one before adding a new one.
     */
    Marker marker;
    Singleton singleton;
    SharedPrefs prefs;
    /**
     * Checked on every animation tick; setting it false ends the loop at the next tick without
     * losing movingMarkerPosition.
     */
    boolean isNavigationAllow = true;
    /**
     * Created on the main thread, so the animation ticks posted to it run on the UI thread and may
     * touch views and the map.
     */
    private final Handler handler = new Handler();
    ImageView starNavigation, stopNavigation;
    /**
     * Filled in onMapLoaded with one LatLng per recorded TrackingLocation, in the same order, so
     * an index here matches the model's location list.
     */
    ArrayList<LatLng> latLngList;
    /**
     * Index of the next point the marker will step to. It is kept across stop and start so a
     * stopped run resumes where it left off, and it is reset to 0 only when a run reaches the end.
     */
    int movingMarkerPosition = 0;
    /**
     * Time budget of the current run in milliseconds; animateMarker sets it and the tick reads it.
     */
    long duration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = Singleton.getInstance();
        prefs = new SharedPrefs(this);
        // The two layouts are assumed to hold the same view ids, since the same lookups follow for
        // both.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_map);
        } else {
            setContentView(R.layout.activity_map_land);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bannerAdWork();
        latLngList = new ArrayList<>();
        initilizeMap();
        durationTv = findViewById(R.id.durationTextView);
        distanceTv = findViewById(R.id.distanceTextView);
        maxSpeedTv = findViewById(R.id.maxSpeedTextView);
        avgSpeedTv = findViewById(R.id.avgSpeedTextView);
        speedUnitTextView = findViewById(R.id.speedUnitTextView);

        // The live speed readout is hidden because this screen shows only a finished trip.
        findViewById(R.id.speedLayout).setVisibility(View.GONE);


        // Without a model there is no trip, so the labels keep their layout defaults.
        if (singleton.getGpsSpeedometerModel() != null) {
            GpsSpeedometerModel bean = singleton.getGpsSpeedometerModel();
            // Converted into the unit the labels below show.
            String labelUnit = bean.getCurrentSpeedUnit() != null ? bean.getCurrentSpeedUnit() : prefs.getSpeedUnit();
            // The stored speeds are converted into the unit shown beside them, so the number and
            // the label always agree.
            double maxSpeedUnit = singleton.getSelectedSpeedUnitSpeed(labelUnit, bean.getMaxSpeed());
            double avgSpeedUnit = singleton.getSelectedSpeedUnitSpeed(labelUnit, bean.getAvgSpeed());
            // The "###" pattern prints whole numbers only, so a converted 57.6 shows as 58.
            String maxSpeed = new DecimalFormat("###").format(maxSpeedUnit);
            String avgSpeed = new DecimalFormat("###").format(avgSpeedUnit);
            if (bean.getCurrentSpeedUnit() != null) {
                maxSpeedTv.setText(Html.fromHtml("<big><b>" + maxSpeed + "</b></big><small> " + bean.getCurrentSpeedUnit() + "</small>"));
            } else {
                maxSpeedTv.setText(Html.fromHtml("<big><b>" + maxSpeed + "</b></big><small> " + prefs.getSpeedUnit() + "</small>"));
            }
            if (bean.getCurrentSpeedUnit() != null) {
                avgSpeedTv.setText(Html.fromHtml("<big><b>" + avgSpeed + "</b></big><small> " + bean.getCurrentSpeedUnit() + "</small>"));
            } else {
                avgSpeedTv.setText(Html.fromHtml("<big><b>" + avgSpeed + "</b></big><small> " + prefs.getSpeedUnit() + "</small>"));
            }

            // Distance uses the separate covered-distance unit preference, not the speed unit.
            String distance = singleton.getSelectedUnitSpeedDistance(prefs.getCoveredDistanceSpeedUnit(), singleton.getGpsSpeedometerModel().getDistance());
            distanceTv.setText(Html.fromHtml("<small>Distance</small><b> " + distance + "</b>"));
            durationTv.setText(Html.fromHtml("<small>Time</small><b> " + singleton.getGpsSpeedometerModel().getTimeExecution() + "</b>"));
            speedUnitTextView.setText(Html.fromHtml("<big><b> </b></big><small>" + prefs.getSpeedUnit() + "</small>"));
        }
        starNavigation = findViewById(R.id.changeLocation);

        starNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // latLngList stays empty until the map tiles have loaded, so a tap before that
                // does nothing.
                if (latLngList.size() > 0) {
                    isNavigationAllow = true;
                    setAnimation(latLngList);
                    stopNavigation.setVisibility(View.VISIBLE);
                    starNavigation.setVisibility(View.GONE);
                }

            }
        });

        stopNavigation = findViewById(R.id.stopLocation);
        stopNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tick still pending sees the cleared flag, does nothing and does not post
                // again, so the loop ends while the position is kept.
                isNavigationAllow = false;
                stopNavigation.setVisibility(View.GONE);
                starNavigation.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.mapOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(HistoryMapActivity.this, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Before the map is ready there is no map type to set.
                        if (map == null) return true;
                        switch (menuItem.getItemId()) {
                            case R.id.Normal:
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                map.setMapStyle(null);
                                break;
                            case R.id.Hybrid:
                                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;
                            case R.id.Satellite:
                                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;
                            case R.id.Terrain:
                                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            // Night mode is the normal map type with a style loaded from a raw
                            // resource. Hybrid, satellite and terrain leave the current style as
                            // it is, and only Normal removes it.
                            case R.id.nightMode:
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_in_night);
                                map.setMapStyle(style);
                                break;
                        }

                        return true;
                    }
                });
                popupMenu.inflate(R.menu.map_view_menu);

                //displaying the popup
                popupMenu.show();
            }
        });
        // The snackbar is only a notice; loading goes on, and the connectivity receiver retries
        // map setup when a connection returns.
        if (!ConnectionDetector.isConnectingToInternet(this)) {
            showNoInternetSnackbar();
        }

    }

    /**
     * Set in onMapReady before the permission check, so the receiver stops retrying once a map
     * object exists, even if the route was not drawn.
     */
    boolean isMapLoaded = false;

    private void initilizeMap() {

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The flag is set before anything else so that later connectivity broadcasts do
                // not request the map a second time.
                isMapLoaded = true;
                map = googleMap;
                //Type of map
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                // Either fine or coarse permission is enough to go on; only when both are missing
                // does the method return.
                if (ActivityCompat.checkSelfPermission(HistoryMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(HistoryMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without location permission the map keeps its defaults and the route is not loaded
                    return;
                }
                map.setMyLocationEnabled(true);

                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setAllGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setRotateGesturesEnabled(true);

                // The route is built only after the tiles have finished loading, so the camera
                // move and the polyline happen on a fully drawn map.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (singleton.getGpsSpeedometerModel() != null) {
                            // Each recorded location becomes a LatLng and is appended to
                            // latLngList, which the start button and setAnimation use from then
                            // on.
                            for (int i = 0; i < singleton.getGpsSpeedometerModel().getmLocationArrayList().size(); i++) {
                                latLngList.add(new LatLng(singleton.getGpsSpeedometerModel().getmLocationArrayList().get(i).getLatitude(),
                                        singleton.getGpsSpeedometerModel().getmLocationArrayList().get(i).getLongitude()));
                            }
                            drawRoute(latLngList);
                            // The size check guards the get(0) call; an empty trip leaves the
                            // camera where it is.
                            if (singleton.getGpsSpeedometerModel().getmLocationArrayList().size() > 0) {
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngList.get(0), 16));
                            }
                            // The start button becomes visible here, after the points exist, so it
                            // cannot start a run over an empty list.
                            starNavigation.setVisibility(View.VISIBLE);
                        } else {
                            Utility.logCatMsg("List in Null");
                        }
                    }
                });
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the map is ready there is no map type to set.
        if (map == null) return true;
        // This handles the action-bar menu from history_map_menu. Unlike the popup, it has no
        // night-mode case.
        switch (item.getItemId()) {
            case R.id.Normal:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setMapStyle(null);   // drops a night style, as the popup does
                break;
            case R.id.Hybrid:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.Satellite:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.Terrain:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_map_menu, menu);

        return true;
    }

    /**
     * At least two points are needed for a line; with zero or one point nothing is drawn and the
     * map keeps its earlier overlays.
     */
    private void drawRoute(ArrayList<LatLng> pathList) {
        if (pathList.size() > 1) {
            // Any earlier overlays are cleared first, so the route and its two markers are the
            // only overlays left on the map.
            map.clear();
            PolylineOptions rectLine = new PolylineOptions();
            rectLine.color(Color.RED);
            rectLine.width(8);
            rectLine.addAll(pathList);

            map.addPolyline(rectLine);
            MarkerOptions startMarkerOption = new MarkerOptions();
            MarkerOptions endMarkerOption = new MarkerOptions();
            startMarkerOption.position(pathList.get(0));
            endMarkerOption.position(pathList.get(pathList.size() - 1));
            startMarkerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            endMarkerOption.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            startMarkerOption.title(getResources().getString(R.string.start));
            endMarkerOption.title(getResources().getString(R.string.end));
            map.addMarker(startMarkerOption);
            map.addMarker(endMarkerOption);

        }
    }

    /**
     * The list must not be empty, since its first point places the new marker and the camera. The
     * start button checks this before calling.
     */
    public void setAnimation(List<LatLng> directionPoint) {
        if (marker != null) {
            marker.remove();
        }
        // flat(true) keeps the marker lying on the map surface, so it turns and tilts with the
        // map.
        marker = map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                .position(directionPoint.get(0))
                .flat(true));
        // getInfoWindow returns null, so the map keeps its default window frame and fills it with
        // the view from getInfoContents.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.info_window, null);

                TextView trackingNameTV = view.findViewById(R.id.trackingName);
                TextView latTV = view.findViewById(R.id.lat);
                TextView lngTV = view.findViewById(R.id.lng);
                TextView speedTV = view.findViewById(R.id.speed);
                TextView distanceTV = view.findViewById(R.id.distance);
                try {

                    // The tick increments movingMarkerPosition before showInfoWindow, so position
                    // - 1 is the point the marker stands on. For example, after the third step the
                    // window shows index 2 and reads "[3/20]" for a 20-point trip. At 0 the fields
                    // keep their layout text.
                    if (movingMarkerPosition > 0) {
                        TrackingLocation bean = singleton.getGpsSpeedometerModel().getmLocationArrayList().get(movingMarkerPosition - 1);
                        String pointerPositon = "[" + movingMarkerPosition + "/" + singleton.getGpsSpeedometerModel().getmLocationArrayList().size() + "]";
                        trackingNameTV.setText(pointerPositon + " [" + singleton.getGpsSpeedometerModel().getTrackingName() + "]");
                        DecimalFormat decimalFormat = new DecimalFormat("0.0000");

                        String lat = decimalFormat.format(bean.getLatitude());
                        String lng = decimalFormat.format(bean.getLongitude());
                        latTV.setText(lat);
                        lngTV.setText(lng);
                        // The speed is converted with the current preference unit, unlike the
                        // summary labels, which prefer the unit stored with the trip.
                        double speed = singleton.getSelectedSpeedUnitSpeed(prefs.getSpeedUnit(), bean.getSpeed());
                        DecimalFormat df = new DecimalFormat("###.#");
                        String currentSpeed = df.format(speed);
                        speedTV.setText(currentSpeed + " " + prefs.getSpeedUnit());

                        String coveredDistance = singleton.getSelectedUnitSpeedDistance(prefs.getCoveredDistanceSpeedUnit(), bean.getCoveredDistance());
                        distanceTV.setText(coveredDistance);
                    }
                } catch (Exception ex) {
                    Utility.logCatMsg("Error " + ex.getMessage());
                    ex.printStackTrace();
                }
                return view;
            }
        });
        // Zoom to the first point of the route
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(directionPoint.get(0), 14));

        // hideMarker is true here, so the marker is hidden if a run ends because its time budget
        // is spent.
        animateMarker(directionPoint, true);
    }

    private void animateMarker(final List<LatLng> directionPoint,
                               final boolean hideMarker) {
        // A tick still pending from a stopped run is dropped, so only this run moves the marker.
        handler.removeCallbacksAndMessages(null);
        final long start = SystemClock.uptimeMillis();
        duration = 0;
        // Each remaining point is given 1200 ms. For example, a 20-point trip stopped at position
        // 8 gets (20 - 8) * 1200 = 14400 ms. If the counter is already at or past the end, the
        // whole list sets the budget.
        if (movingMarkerPosition < directionPoint.size()) {
            duration = (directionPoint.size() - movingMarkerPosition) * 1200;
        } else {
            duration = directionPoint.size() * 1200;
        }

        final Interpolator interpolator = new LinearInterpolator();

        // The first tick runs as soon as the UI thread is free. Each later tick reposts itself
        // while the run goes on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isNavigationAllow) {

                    // At the end of the list the run resets the counter to 0 and swaps the buttons
                    // back, so the next start replays from the first point.
                    if (movingMarkerPosition >= directionPoint.size()) {
                        movingMarkerPosition = 0;
                        isNavigationAllow = false;
                        stopNavigation.setVisibility(View.GONE);
                        starNavigation.setVisibility(View.VISIBLE);
                    } else {

                        long elapsed = SystemClock.uptimeMillis() - start;
                        // t is the share of the time budget used so far; it is used only to decide
                        // whether to post another tick.
                        float t = interpolator.getInterpolation((float) elapsed / (float) duration);


                        // The marker moves one recorded point per tick. The counter is bumped
                        // before showInfoWindow, so it then counts the points shown so far,
                        // starting at 1, and the window shows the point the marker stands on.
                        if (movingMarkerPosition < directionPoint.size()) {
                            marker.setPosition(directionPoint.get(movingMarkerPosition));
                            CameraUpdate center =
                                    CameraUpdateFactory.newLatLng(directionPoint.get(movingMarkerPosition));

                            map.animateCamera(center);
                            movingMarkerPosition++;
                            marker.showInfoWindow();
                        }


                        // One point is stepped every 150 ms, much faster than the 1200 ms budget
                        // per point, so a run normally ends at the end-of-list branch above. The t
                        // >= 1 branch is reached only when ticks run far slower than planned.
                        if (t < 1.0) {
                            handler.postDelayed(this, 150);
                        } else {
                            if (hideMarker) {
                                marker.setVisible(false);
                            } else {
                                marker.setVisible(true);
                            }
                        }

                    }
                }
            }
        });
    }

    private void bannerAdWork() {
        // Paid users skip ad loading entirely, and the ad layout keeps its layout default.
        if (prefs.getAppUserType() == Const.PaidUser) {
            return;
        }
        final LinearLayout adLayout = findViewById(R.id.adlayout);
        // The ad area is shown only when a connection exists at creation. The ad itself becomes
        // visible in onAdLoaded.
        if (ConnectionDetector.isConnectingToInternet(this))
            adLayout.setVisibility(View.VISIBLE);
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }


        });
    }

    /**
     * Listens for network changes so that a map which failed to become ready while offline is
     * requested again once a connection returns.
     */
    private BroadcastReceiver conectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                // After onMapReady has run, further broadcasts do nothing here.
                if (!isMapLoaded) {
                    initilizeMap();
                }

            }

        }
    };

    @Override
    protected void onResume() {
        // Registered on every resume and removed in onPause, so the receiver is active only while
        // the screen is in the foreground and each register has a matching unregister.
        registerReceiver(conectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(conectivityReceiver);
    }

    private void showNoInternetSnackbar() {
        // The duration is given in milliseconds: 12 * 1000 keeps the notice up for 12 seconds
        // unless the user taps the action.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinateLayout), getResources().getString(R.string.trackingHistoryInternetToast), 12 * 1000);
        snackbar.setAction(getResources().getString(R.string.GotIt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });

        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the keep-screen-on flag that onCreate added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
