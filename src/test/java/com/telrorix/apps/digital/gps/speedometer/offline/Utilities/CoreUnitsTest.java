/*
 * Checks under Robolectric that stored metres per second and metres convert to each unit with the
 * expected factor and rounding. It also checks that Utility.getArea returns square metres and that
 * generating the FCM key without Firebase stores no token.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Singleton's conversions from stored metres per second and metres to the chosen units; Utility's area and token. */
@RunWith(RobolectricTestRunner.class)
public class CoreUnitsTest {
    private final Singleton singleton = Singleton.getInstance();

    @Test
    public void speedFromMetresPerSecond() {
        // Factors traced with 10 m/s: 3.6 gives 36 km/h, 2.24 gives 22.4 mph and 1.943856 gives
        // 19.43856 knots.
        assertEquals(36.0, singleton.getSelectedSpeedUnitSpeed(Singleton.KMPH, 10), 1e-9);
        assertEquals(22.4, singleton.getSelectedSpeedUnitSpeed(Singleton.MPH, 10), 1e-9);
        assertEquals(19.43856, singleton.getSelectedSpeedUnitSpeed(Singleton.KNOT, 10), 1e-9);
        // An unknown unit counts as km/h, like GpsService's default multiplier.
        assertEquals(36.0, singleton.getSelectedSpeedUnitSpeed("?", 10), 1e-9);
        // The string form rounds to a whole number: 36.62 × 3.6 = 131.832 shows as "132", and
        // 36.62 × 2.24 = 82.0288 shows as "82".
        assertEquals("132", singleton.getSelectedUnitSpeed(Singleton.KMPH, 36.62));
        assertEquals("82", singleton.getSelectedUnitSpeed(Singleton.MPH, 36.62));
    }

    @Test
    public void distanceFromMetres() {
        assertEquals("5 KM", singleton.getSelectedUnitSpeedDistance(Singleton.KM, 5000));
        // Distances keep one decimal and drop a trailing zero. 1609 m is 1.609 km, shown as "1.6";
        // 5000 m is about 3.107 miles, shown as "3.1"; and 5000 m in km shows as "5", not "5.0".
        assertEquals("1.6 KM", singleton.getSelectedUnitSpeedDistance(Singleton.KM, 1609));
        assertEquals("3.1 Miles", singleton.getSelectedUnitSpeedDistance(Singleton.Miles, 5000));
        assertEquals("0 KM", singleton.getSelectedUnitSpeedDistance(Singleton.KM, 0));
    }

    @Test
    public void areaOfPointsOnTheEarthInSquareMetres() {
        // 0.001 degree square at the equator: about 111.3 m by 110.6 m.
        double area = Utility.getArea(Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.001),
                new LatLng(0.001, 0.001), new LatLng(0.001, 0)));
        // The tolerance of 60 accepts 12304 to 12424 m², which covers both 111.2 m squared (about
        // 12364) and 111.3 × 110.6 (about 12310).
        assertEquals(12364, area, 60);
    }

    @Test
    public void fcmKeyWithoutFirebaseStoresNothingAndDoesNotThrow() {
        // No Google Play services here, so MainApplication leaves Firebase off and no server is asked.
        Utility.generateFCMKey(RuntimeEnvironment.getApplication());
        assertNull(new SharedPrefs(RuntimeEnvironment.getApplication()).getFCMSToken());
    }
}
