/*
 * Checks the map tools screens without a ready map by writing their private fields and calling
 * their private methods through reflection, then reading the views. The distance test sets the
 * stored length and point list and drives the toolbar menu; the area test calls Utility.getArea
 * directly and inspects the menu; the coordinates tests feed a shadow Geocoder or LocationManager
 * and poll the main looper until text appears.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.AreaCalculatorActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.ChooseLocationActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.DistanceFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Distance finder, area calculator and GPS coordinates screens. The map itself never becomes ready
 * under Robolectric, so points are put where the map's tap listener puts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MapToolsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void distanceFinderShowsTheLengthInTheChosenUnitAndUndoAndClearWork() throws Exception {
        DistanceFinderActivity activity = Robolectric.buildActivity(DistanceFinderActivity.class).setup().get();
        TextView length = activity.findViewById(R.id.text_view_place_name);
        set(activity, "distanceInMeter", 1500f);
        // The test keeps this list, so undo and clear can be checked on the very object the
        // activity holds.
        ArrayList<LatLng> points = new ArrayList<>(Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.01), new LatLng(0.01, 0.01)));
        set(activity, "locationList", points);

        shadowOf(activity).clickMenuItem(R.id.action_kilometer);
        assertEquals("1.50KM", length.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_mile);
        assertEquals("0.93Mile", length.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_feet);
        assertEquals("4921.26Feet", length.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_meter);
        assertEquals("1500.00Meter", length.getText().toString());

        // Undo drops the last point, 3 points to 2, leaving (0, 0.01) at the end.
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        assertEquals(2, points.size());
        assertEquals(new LatLng(0, 0.01), points.get(1));

        shadowOf(activity).clickMenuItem(R.id.menu_clear);
        assertTrue(points.isEmpty());
        assertEquals("", length.getText().toString());
        // a cleared route has no length left to show in another unit
        shadowOf(activity).clickMenuItem(R.id.action_kilometer);
        // 0.00 shows that clear zeroed the stored length as well as the text.
        assertEquals("0.00KM", length.getText().toString());
    }

    @Test
    public void areaIsTheSphericalAreaOfThePolygonInSquareMetres() throws Exception {
        List<LatLng> square = Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.001), new LatLng(0.001, 0.001), new LatLng(0.001, 0));
        // Sides of 0.001 degree at the equator are about 111.2 m, so the square is about 111.2² ≈
        // 12364 m², checked to within 5 m²; two points enclose nothing and give exactly 0.
        assertEquals(12364.0, Utility.getArea(square), 5.0);
        assertEquals(0.0, Utility.getArea(square.subList(0, 2)), 0.0);

        // units do not apply to an area: the area screen hides the unit submenu
        AreaCalculatorActivity activity = Robolectric.buildActivity(AreaCalculatorActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(!toolbar.getMenu().findItem(R.id.menu_unit).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_undo).isVisible());

        // clear empties the markers with the points, so undo after new taps takes the newest
        set(activity, "points", new ArrayList<>(square));
        set(activity, "markerList", new ArrayList<>(Arrays.asList(null, null, null, null)));
        shadowOf(activity).clickMenuItem(R.id.menu_clear);
        assertTrue(((List<?>) get(activity, "markerList")).isEmpty());
    }

    @Test
    public void coordinatesScreenShowsTheTappedPlaceAndItsAddress() throws Exception {
        ChooseLocationActivity activity = Robolectric.buildActivity(ChooseLocationActivity.class).setup().get();
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "1 Harbour Road");
        address.setAddressLine(1, "Portsmouth");
        // Shadow.extract on the activity's own geocoder field lets the test choose the addresses
        // it returns.
        ShadowGeocoder geocoder = Shadow.extract(get(activity, "geocoder"));
        geocoder.setFromLocation(Collections.singletonList(address));

        tap(activity, new LatLng(50.8, -1.09));
        // Latitude then longitude, six decimals each; the progress bar stays visible until the
        // address arrives.
        assertEquals("50.800000, -1.090000", text(activity, R.id.text_view_place_coordinates));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_place).getVisibility());
        assertEquals("1 Harbour Road, Portsmouth", waitForAddress(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_place).getVisibility());

        // An empty result makes the screen show the addressNotFound string.
        geocoder.setFromLocation(Collections.<Address>emptyList());
        tap(activity, new LatLng(0, -30));
        assertEquals(app.getString(R.string.addressNotFound), waitForAddress(activity));
    }

    @Test
    public void coordinatesScreenStartsAtTheDevicesLastKnownLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.858);
        fix.setLongitude(2.2945);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // the fused provider fails here (no Play services): the screen falls back to LocationManager
        ChooseLocationActivity activity = Robolectric.buildActivity(ChooseLocationActivity.class).setup().get();
        // Up to 250 polls 20 ms apart, about 5 seconds, until the coordinates text is filled.
        for (int i = 0; i < 250 && text(activity, R.id.text_view_place_coordinates).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("48.858000, 2.294500", text(activity, R.id.text_view_place_coordinates));
    }

    /**
     * Invokes the private showPlace(LatLng) by reflection; renaming it or changing its parameter
     * makes getDeclaredMethod throw NoSuchMethodException.
     */
    private static void tap(ChooseLocationActivity activity, LatLng place) throws Exception {
        Method showPlace = ChooseLocationActivity.class.getDeclaredMethod("showPlace", LatLng.class);
        showPlace.setAccessible(true);
        showPlace.invoke(activity, place);
    }

    /**
     * Sleeps 10 ms of real time and runs the main looper, up to 200 rounds or about 2 seconds,
     * until the name view has text; on time-out it returns the text as it stands, possibly empty,
     * so the caller's assertion shows what was there.
     */
    private static String waitForAddress(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && text(activity, R.id.text_view_place_name).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text(activity, R.id.text_view_place_name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField looks only at the target's runtime class, so a field declared in a
     * superclass gives NoSuchFieldException; set has the same limit and also fails on a value of
     * the wrong type.
     */
    private static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
