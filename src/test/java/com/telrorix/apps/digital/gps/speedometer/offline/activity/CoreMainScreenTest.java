/*
 * Tests MainActivity under Robolectric with location granted and GPS on. clickOpens clicks a view,
 * lets the main looper run and reads the intent the click started, and the media provider records
 * each sound source in played. Dialogs are read through ShadowAlertDialog, which keeps the latest
 * one across activities, so tests that build the screen more than once reset it between builds.
 * Preference flags set by one build, such as the about tip and the counts, carry over to the next
 * build within a test.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The main screen: tiles and drawer items open their screens, about dialog, start sound. */
@RunWith(RobolectricTestRunner.class)
public class CoreMainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the media info provider each time a data source is set on a MediaPlayer, so its
     * size counts the start sounds.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        // MainActivity's rating star pulses for ever: unpaused frames would keep idle() busy.
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    @After
    public void tearDown() {
        // The provider captures this test's list; clearing static state keeps it from being called
        // in later tests.
        ShadowMediaPlayer.resetStaticState();
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String clickOpens(MainActivity main, int viewId) {
        main.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // null means the click started nothing with an explicit component, for example when a
        // dialog is shown instead.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /**
     * Order matters here. The first tile is checked before the inclinometer tile sets the shared
     * Singleton flag, and both tiles open the same speed screen, told apart by that flag.
     */
    @Test
    public void tilesAndDrawerOpenTheirScreens() {
        MainActivity main = main();
        assertEquals(DigitalSpeedActivity.class.getName(), clickOpens(main, R.id.digimeterLayoutOne));
        assertFalse(Singleton.getInstance().isInclinometer());
        assertEquals(DigitalSpeedActivity.class.getName(), clickOpens(main, R.id.InclinometerViewLayout));
        assertTrue(Singleton.getInstance().isInclinometer());
        assertEquals(SpeedTextOnlyActivity.class.getName(), clickOpens(main, R.id.digitalmeterViewTwoLayout));
        assertEquals(TrackingInfoActivity.class.getName(), clickOpens(main, R.id.trackingHistoryLayout));
        assertEquals(SettingActivity.class.getName(), clickOpens(main, R.id.settingLayout));

        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Drawer items are handled by calling onNavigationItemSelected directly, without opening
        // the drawer.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.rate_us));
        // Rate us opens this package's store page through an implicit intent, so the check
        // compares its data.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void meterTileWithGpsOffAsksToTurnItOn() {
        MainActivity main = main();
        // Robolectric keeps provider state per LocationManager: switch off the screen's own.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, the tile starts no screen and shows a dialog with the gpsIsOff message
        // instead.
        assertNull(clickOpens(main, R.id.digimeterLayoutOne));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.gpsIsOff), shadowOf(dialog).getMessage());
    }

    /**
     * On the first build the about dialog shows, the tip is marked as seen and one sound plays. On
     * the second build, with the start sound off, no dialog appears because the tip was seen, and
     * played stays at 1.
     */
    @Test
    public void aboutDialogOnFirstStartOnlyAndStartSoundAsSet() {
        main();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(new SharedPrefs(app).isAboutAppTip());
        assertEquals(1, played.size());

        ShadowAlertDialog.reset();
        new SharedPrefs(app).setStartAppSound(false);
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, played.size());
    }

    @Test
    public void rateUsOnEveryThirdLaunchUntilRatedThriceAndExitDialogFromTheNotification() {
        SharedPrefs prefs = new SharedPrefs(app);
        prefs.setAboutAppTip(true);
        boolean[] shown = new boolean[3];
        // With the tip already seen, the only dialog on a plain launch is the rate-us dialog,
        // which is expected on the third launch alone.
        for (int launch = 0; launch < 3; launch++) {
            ShadowAlertDialog.reset();
            main();
            shown[launch] = ShadowAlertDialog.getLatestAlertDialog() != null;
        }
        assertEquals("[false, false, true]", java.util.Arrays.toString(shown)); // the count starts at 1
        int rated = prefs.getRateClickCount();
        // The rate-now button inside the dialog's custom view adds one to the stored rate count.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.RateNow).performClick();
        assertEquals(rated + 1, prefs.getRateClickCount());
        // At a rate count of 3, no rate-us dialog appears, even with the launch count also set.
        prefs.setRateClickCount(3);
        prefs.setCount(6);
        ShadowAlertDialog.reset();
        main();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity fromNotification = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("isFromNotification", true)).setup().get();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(exit).getView().findViewById(R.id.exitBtn).performClick();
        assertFalse(exit.isShowing());
        assertTrue(fromNotification.isFinishing());
    }
}
