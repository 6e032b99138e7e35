/*
 * Lets the user tap points on a Google map to build a shape whose area is shown in a text view,
 * and to move those points afterwards by dragging them or by selecting one and panning the map.
 * Each tap adds a marker and appends its position to the current vertex list. The shape is keyed
 * by the id of its first marker in the maps polylines, linesOfMarkers and polygons, and
 * markerToList points each marker back to that key. Every change to a vertex list ends in
 * drawPolygon(String, List), which replaces the drawn polygon and recomputes the area. The toolbar
 * menu clears or undoes points, and the unit items reformat the route distance kept in the
 * distance field.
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AreaCalculatorActivity extends BaseActivity {

    GoogleMap mGoogleMap;
    SharedPrefs sharedPrefs;
    TextView txtLocationName, txtPlaceCoordinates;
    ProgressBar progress_bar_place;
    Singleton singleton;
    /**
     * Polygon drawn by the single-argument drawPolygon; shapes built from taps are tracked in the
     * polygons map instead.
     */
    private Polygon polygon;
    Location location;
    /**
     * Set to false in onDestroy; none of the methods here read it.
     */
    boolean flagIsActivityRunning = true;
    double latitude = 0, longitude = 0;
    /**
     * Vertex list of the shape being built. It is the same list object that is stored in
     * polylines, so appending or removing here also changes the stored shape.
     */
    List<LatLng> points;
    ArrayList<LatLng> markerPoints = new ArrayList<>();
    /**
     * Route length in metres, summed by drawRoute. The unit menu items reformat it through
     * setDistance.
     */
    float distance = 0;
    /**
     * Marker last clicked. A later map tap turns it back to red and makes it no longer draggable.
     */
    Marker selectedMarker = null;
    /**
     * Markers of the current shape, in the same order as points. Undo depends on the two lists
     * having the same length.
     */
    List<Marker> markerList;
    /**
     * Id of the first marker of the current shape, which is the key used in linesOfMarkers,
     * polylines and polygons.
     */
    String markerListKey;
    /**
     * Maps each marker id to the key of the shape it belongs to, so a dragged marker can find its
     * vertex list.
     */
    HashMap<String, String> markerToList = new HashMap<>();
    HashMap<String, List<Marker>> linesOfMarkers = new HashMap<>();
    HashMap<String, List<LatLng>> polylines = new HashMap<>();
    /**
     * Polygon currently drawn for each shape key, kept so that a redraw can remove the old one
     * first.
     */
    HashMap<String, Polygon> polygons = new HashMap<>();
    /**
     * Set true once the map has loaded, so the first tap starts a new shape. It is reset on that
     * tap and is not set again afterwards, so every later tap extends the same shape.
     */
    boolean newPolygon = false;
    /**
     * True while a marker is selected. A map tap in that state only clears the selection and does
     * not add a point.
     */
    boolean isMarkerClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // sharedPrefs must be assigned before bannerAdWork runs, and setContentView must run
        // before any findViewById call.
        super.onCreate(savedInstanceState);
        singleton = Singleton.getInstance();
        sharedPrefs = new SharedPrefs(this);
        setContentView(R.layout.activity_find_distance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.findArea));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtLocationName = findViewById(R.id.text_view_place_name);
        txtPlaceCoordinates = findViewById(R.id.text_view_place_coordinates);
        progress_bar_place = findViewById(R.id.progress_bar_place);

        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bannerAdWork();
        // Only requests the map. Its tap, click and drag listeners are registered later, once the
        // map is ready and loaded.
        initilizeMap();

        findViewById(R.id.mapOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(AreaCalculatorActivity.this, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.Hybrid:
                                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                break;

                            case R.id.Normal:
                                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                // Clears any style left by night mode. The other map types keep
                                // whatever style was set before.
                                mGoogleMap.setMapStyle(null);
                                break;

                            case R.id.Satellite:
                                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                break;

                            case R.id.Terrain:
                                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                break;
                            case R.id.nightMode:
                                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                // Night mode is the normal map type with a JSON style loaded from
                                // a raw resource.
                                MapStyleOptions mapStyleOptions = MapStyleOptions
                                        .loadRawResourceStyle(getApplicationContext(), R.raw.map_in_night);
                                mGoogleMap.setMapStyle(mapStyleOptions);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popup.inflate(R.menu.map_view_menu);
                popup.show();
            }
        });
        // Shows a hint telling the user to tap the map.
        Utility.Toast(this, getResources().getString(R.string.clickOnMap));
    }

    /**
     * Requests the map asynchronously. All interaction is wired up in nested callbacks: first
     * ready, then loaded. If neither location permission is granted, onMapReady returns early, so
     * no tap, click or drag listener is ever registered and the screen does not accept points.
     */
    private void initilizeMap() {

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                mGoogleMap = googleMap;
                // Changing map type
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                if (ActivityCompat.checkSelfPermission(AreaCalculatorActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AreaCalculatorActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without a location permission the map is left unconfigured
                    return;
                }
                // Shows the blue my-location dot. Only reached when at least one location
                // permission is granted.
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
                mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
                mGoogleMap.getUiSettings().setCompassEnabled(true);
                mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
                // The listeners below are installed only after the map tiles have finished
                // loading.
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        newPolygon = true;

                        // The permission is checked again before getLastLocation, whose call
                        // requires it.
                        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(AreaCalculatorActivity.this);
                        if (ActivityCompat.checkSelfPermission(AreaCalculatorActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(AreaCalculatorActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // Moves the camera to the last known position at zoom 18 when one exists.
                        // A null location, or a map cleared in onDestroy, leaves the camera where
                        // it is.
                        fusedLocationClient.getLastLocation()
                                .addOnSuccessListener(new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location1) {
                                        // Got last known location. In some rare situations this can be null.
                                        location = location1;
                                        if (location != null) {
                                            if (mGoogleMap != null) {
                                                LatLng latLng = new LatLng(
                                                        location.getLatitude(),
                                                        location.getLongitude()
                                                );

                                                // Creating a CameraUpdate for the location
                                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);

                                                // Updating the location of the Camera
                                                if (cameraUpdate != null) {
                                                    mGoogleMap.animateCamera(cameraUpdate);
                                                }
                                            }
                                        }
                                    }
                                });

                        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {

                                // A tap adds a vertex only when no marker is selected.
                                if (!isMarkerClick) {
                                    Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng));
                                    // The tag holds the position the marker had when it was last
                                    // recorded. updateMarkerLocation uses it to find the matching
                                    // entry in the vertex list.
                                    marker.setTag(latLng);

                                    // Runs only on the very first tap. It registers the lists
                                    // under the new marker's id before anything else reads
                                    // markerList or points.
                                    if (linesOfMarkers.size() == 0) {
                                        linesOfMarkers.put(marker.getId(), new ArrayList<>());
                                        markerList = new ArrayList<>();
                                        points = new ArrayList<>();
                                        linesOfMarkers.put(marker.getId(), markerList);
                                        polylines.put(marker.getId(), points);
                                        markerListKey = marker.getId();
                                    }
                                    // On the first tap both blocks run, and this one replaces the
                                    // lists just created with fresh ones under the same key. For
                                    // example, after one tap polylines holds one key whose list
                                    // has one point.
                                    if (newPolygon) {
                                        newPolygon = false;
                                        markerList = new ArrayList<>();
                                        points = new ArrayList<>();
                                        linesOfMarkers.put(marker.getId(), markerList);
                                        polylines.put(marker.getId(), points);
                                        markerListKey = marker.getId();
                                    }
                                    markerList.add(marker);
                                    points.add(latLng);
                                    // Records the shape this marker belongs to, so that a drag or
                                    // camera move can update the right vertex list.
                                    markerToList.put(marker.getId(), markerListKey);
                                    // Redraws the shape and its area after every added point. With
                                    // one or two points the polygon is degenerate, but it is still
                                    // drawn and measured.
                                    drawPolygon(markerListKey, points);
                                } else {
                                    // This tap only ends the selection started by a marker click;
                                    // no point is added.
                                    isMarkerClick = false;
                                    if (selectedMarker != null) {
                                        selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                        selectedMarker.setDraggable(false);
                                        mGoogleMap.setOnCameraMoveListener(null);
                                    }
                                }
                            }
                        });

                        mGoogleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                            @Override
                            public void onMarkerDragStart(Marker marker) {
                            }

                            @Override
                            public void onMarkerDragEnd(Marker marker) {
                                // The drag end and every drag step both rewrite the vertex and
                                // redraw, so the area follows the finger.
                                updateMarkerLocation(marker, true);
                            }

                            @Override
                            public void onMarkerDrag(Marker marker) {
                                updateMarkerLocation(marker, false);
                            }
                        });

                        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                selectedMarker = marker;

                                // Clicking toggles selection. A second click on a selected marker
                                // deselects it. A click on another marker while one is selected
                                // also flips the flag back to false.
                                isMarkerClick = !isMarkerClick;

                                if (isMarkerClick) {
                                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                                    // While selected, the marker follows the camera target, which
                                    // is the centre of the screen, so panning the map moves the
                                    // vertex.
                                    mGoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                                        @Override
                                        public void onCameraMove() {
                                            if (isMarkerClick) {
                                                CameraPosition cm = mGoogleMap.getCameraPosition();
                                                LatLng latLng = cm.target;

                                                marker.setPosition(latLng);
                                                updateMarkerLocation(marker, false);
                                            }
                                        }
                                    });
                                } else {
                                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                                    mGoogleMap.setOnCameraMoveListener(null);
                                }

                                marker.setDraggable(isMarkerClick);
                                // Returning false keeps the map's default click behaviour, which
                                // moves the camera to the marker and opens its info window if it
                                // has one.
                                return false;
                            }
                        });

                    }
                });
            }
        });

    }

    /**
     * Clears the whole map and redraws one draggable rose marker per point plus a polygon tagged
     * beta, styled by stylePolygon. This removes every other marker and polygon on the map as
     * well.
     */
    private void drawPolygon(List<LatLng> points) {
        if (polygon != null) {
            polygon.remove();
        }
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }

        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
        markerOptions.title(getResources().getString(R.string.start));
        markerOptions.draggable(true);
        // The same MarkerOptions object is reused; only its position changes on each pass.
        for (int i = 0; i < points.size(); i++) {
            markerOptions.position(points.get(i));
            mGoogleMap.addMarker(markerOptions);
        }
        if (points.size() > 1) {
            Utility.logCatMsg("Last Lat " + points.get(points.size() - 1).longitude);
        }
        // addAll keeps the order of the points; the polygon closes itself from the last point back
        // to the first.
        polygon = mGoogleMap.addPolygon(new PolygonOptions()
                .addAll(points));
        polygon.setTag("beta");
        stylePolygon(polygon);
    }

    /**
     * Writes the area from Utility.getArea between the area_label and mm_label strings.
     * Locale.ENGLISH makes the decimal separator a dot, so an area of 1234.567 is shown as
     * 1234.57.
     */
    private void setAreaLength(List<LatLng> points) {
        Double area = Utility.getArea(points);
        txtLocationName.setText(getString(R.string.area_label) + String.format(Locale.ENGLISH, "%.2f", area) + getString(R.string.mm_label));
    }

    /**
     * Home finishes the activity. The unit items store the chosen unit and then reformat the last
     * route distance. Clear and undo edit the current shape. Every item reports itself as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                finish();
                break;
            case R.id.action_feet:
                sharedPrefs.setDistanceSpeedUnit("Feet");
                // setDistance writes into the same text view as the area, so choosing a unit
                // replaces the area text with the distance.
                setDistance(distance);
                break;
            case R.id.action_kilometer:
                sharedPrefs.setDistanceSpeedUnit("Km");
                setDistance(distance);
                break;
            case R.id.action_meter:
                sharedPrefs.setDistanceSpeedUnit("Meter");
                setDistance(distance);
                break;
            case R.id.action_mile:
                sharedPrefs.setDistanceSpeedUnit("Mile");
                setDistance(distance);
                break;
            case R.id.action_yard:
                sharedPrefs.setDistanceSpeedUnit("Yard");
                setDistance(distance);
                break;
            case R.id.menu_clear:
                // Clearing empties the same list objects that are still registered in polylines
                // and linesOfMarkers, so later taps keep adding to that shape under its old key.
                if (points != null) {
                    points.clear();
                    // markerList must stay as long as points, or undo would remove the wrong marker.
                    markerList.clear();
                }
                if (mGoogleMap != null) {
                    // Removes every marker and polygon from the map, including the one referenced
                    // in the polygons map.
                    mGoogleMap.clear();

                }
                txtLocationName.setText("");
                break;
            case R.id.menu_undo:
                // Undo removes the newest marker from the map, then drops the last entry of both
                // lists, then redraws. For example, with three points the marker and point at
                // index 2 go, leaving a two-point shape. With no points left, the redraw empties
                // the area text.
                if (points != null && points.size() > 0) {

                    markerList.get(markerList.size() - 1).remove();
                    // Removes by index using the size of points. This works because markerList and
                    // points always grow and shrink together.
                    markerList.remove(points.size() - 1);

                    points.remove(points.size() - 1);
                    if (mGoogleMap != null) {
                        drawPolygon(markerListKey, points);
                    }
                }

                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        flagIsActivityRunning = false;
        // Clearing the map reference makes the location callback skip its camera update if it
        // arrives after the activity is gone.
        mGoogleMap = null;
        super.onDestroy();
    }

    /**
     * Uses the distance screen's menu but hides its menu_unit item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find_distance, menu);
        menu.findItem(R.id.menu_unit).setVisible(false);
        return true;
    }

    /**
     * Paid users get no ad and the ad container is never shown. Other users always get an ad
     * request. The container is shown only when a connection is detected, and the ad view is shown
     * once an ad has loaded.
     */
    private void bannerAdWork() {

        if (sharedPrefs.getAppUserType() == Const.PaidUser) {
            return;
        }

        LinearLayout adlayout = findViewById(R.id.adlayout);
        if (ConnectionDetector.isConnectingToInternet(this)) {
            adlayout.setVisibility(View.VISIBLE);
        }
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clears the map and the text, then draws the points as a red polyline with a rose start
     * marker and a green end marker, and shows the summed length. A single point gets only the
     * start marker, and an empty list draws nothing.
     */
    private void drawRoute(ArrayList<LatLng> points) {
        // The total is reset first, so the result is only the length of this route.
        distance = 0;
        mGoogleMap.clear();
        txtLocationName.setText("");

        if (points.size() > 1) {

            PolylineOptions lineOptions = new PolylineOptions();

            // Setting color for route
            lineOptions.color(Color.RED);

            // Setting width for route
            lineOptions.width(8);

            // Adding geo points on polyline
            lineOptions.addAll(points);

            mGoogleMap.addPolyline(lineOptions);

            //Adding markers start and end
            MarkerOptions startingPoint = new MarkerOptions();
            MarkerOptions endingPoint = new MarkerOptions();

            startingPoint.position(points.get(0));
            endingPoint.position(points.get(points.size() - 1));

            startingPoint.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            endingPoint.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

            startingPoint.title(getResources().getString(R.string.start));
            endingPoint.title(getResources().getString(R.string.end));


            // Adds up the straight segments between consecutive points. For A, B and C the total
            // is AB plus BC, in metres.
            for (int i = 0; i < points.size() - 1; i++) {
                distance += getDistance(points.get(i), points.get(i + 1));
            }
            mGoogleMap.addMarker(startingPoint);
            mGoogleMap.addMarker(endingPoint);

            setDistance(distance);
        } else if (points.size() == 1) {
            //Adding markers start
            MarkerOptions marker = new MarkerOptions();

            marker.position(points.get(0));
            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));

            mGoogleMap.addMarker(marker);
        }
    }

    /**
     * Wraps each LatLng in a Location with only latitude and longitude set, so distanceTo can give
     * the distance between them in metres.
     */
    float getDistance(LatLng latLngA, LatLng latLngB) {
        Location locationA = new Location("One");
        locationA.setLatitude(latLngA.latitude);
        locationA.setLongitude(latLngA.longitude);

        Location locationB = new Location("Two");
        locationB.setLatitude(latLngB.latitude);
        locationB.setLongitude(latLngB.longitude);

        return locationA.distanceTo(locationB);
    }

    /**
     * Converts a length in metres to the saved unit and shows it with two decimals. For 1500 m the
     * results are 1.50KM, 4921.26Feet, 0.93Mile or 1640.42Yard. Any unit value not listed falls
     * through to metres.
     */
    void setDistance(float distance) {
        String unit;
        float distanceToBeUpdated;
        switch (sharedPrefs.getDistanceSpeedUnit()) {
            case "Km":
                unit = "KM";
                distanceToBeUpdated = distance / 1000;
                break;
            case "Feet":
                unit = "Feet";
                distanceToBeUpdated = distance * 3.28084F;
                break;
            case "Mile":
                unit = "Mile";
                distanceToBeUpdated = distance * 0.000621F;
                break;
            case "Yard":
                unit = "Yard";
                distanceToBeUpdated = distance * 1.09361F;
                break;
            case "Meter":
            default:
                unit = "Meter";
                distanceToBeUpdated = distance;
                break;
        }

        // String.format without a locale uses the device default, so the decimal separator may be
        // a comma here, unlike in setAreaLength.
        txtLocationName.setText(String.format("%.2f", distanceToBeUpdated) + unit);
    }

    /**
     * Picks the stroke pattern and colours from the polygon's tag. alpha gives a green
     * gap-and-dash outline, beta gives an orange dot, gap, dash, gap outline, and any other tag,
     * including none, gives the defaults set at the top.
     */
    private void stylePolygon(Polygon polygon) {
        List<PatternItem> pattern = null;
        int strokeColor = 0xff000000;
        int fillColor = 0xffffffff;
        Dot DOT = new Dot();
        // Dash and gap lengths are in pixels.
        Dash DASH = new Dash(20);
        Gap GAP = new Gap(20);
        List<PatternItem> PATTERN_POLYGON_ALPHA = Arrays.asList(GAP, DASH);
        List<PatternItem> PATTERN_POLYGON_BETA = Arrays.asList(DOT, GAP, DASH, GAP);

        String type = "";
        if (polygon.getTag() != null) {
            type = polygon.getTag().toString();
        }

        switch (type) {
            case "alpha":
                // Apply a stroke pattern to render a dashed line, and define colors.
                pattern = PATTERN_POLYGON_ALPHA;
                strokeColor = 0xff388e3c;
                fillColor = 0xff81c784;
                break;
            case "beta":
                pattern = PATTERN_POLYGON_BETA;
                strokeColor = 0xfff57f17;
                fillColor = 0xfff9a825;
                break;
            default:
                // Unknown type: no stroke pattern, black stroke on white fill.
                break;
        }

        // A null pattern means a solid stroke.
        polygon.setStrokePattern(pattern);
        polygon.setStrokeWidth(8);
        polygon.setStrokeColor(strokeColor);
        polygon.setFillColor(fillColor);
    }

    /**
     * Replaces the old position of the marker in its shape's vertex list with the new one. The old
     * position is found by comparing the tag with each entry by value. If two vertices have the
     * same coordinates, indexOf returns the first one. The isDragEnd flag does not change the
     * result.
     */
    private void updateMarkerLocation(Marker marker, boolean isDragEnd) {
        List<LatLng> shapePoints = polylines.get(markerToList.get(marker.getId()));

        shapePoints.set(shapePoints.indexOf((LatLng) marker.getTag()), marker.getPosition());

        // Storing the new position in the tag lets the next drag step find this vertex again.
        marker.setTag(marker.getPosition());

        // Redraws the shape the marker belongs to, which may differ from the shape being built.
        drawPolygon(markerToList.get(marker.getId()), shapePoints);
    }

    /**
     * Replaces the drawn polygon for one shape key and refreshes the area text. An empty point
     * list leaves no polygon and an empty text view.
     */
    private void drawPolygon(String id, List<LatLng> points) {
        Polygon polygon = polygons.get(id);
        // The old polygon is removed first, so each shape appears only once on the map after a
        // redraw.
        if (polygon != null) {
            polygon.remove();
        }

        if (points.size() > 0) {

            PolygonOptions polygonOptions = new PolygonOptions();

            // Translucent blue fill (alpha 60 of 255) and a translucent red outline (alpha 100).
            polygonOptions.fillColor(Color.argb(60, 0, 0, 255));
            polygonOptions.strokeColor(Color.argb(100, 255, 0, 0));
            polygonOptions.strokeWidth(5);
            polygonOptions.addAll(points);

            Polygon m_polygon = mGoogleMap.addPolygon(polygonOptions);

            // Stores the new polygon so that the next redraw of this key can remove it.
            polygons.put(id, m_polygon);
            setAreaLength(points);
        } else {
            txtLocationName.setText("");
        }
    }
}
