/*
 * Replays the start-up screens under Robolectric. launch() builds SplashActivity from the
 * manifest's launcher intent and returns the intent the splash starts. Each test then builds the
 * next screen from that intent by hand, clicks its button, and grants or denies permissions
 * through the shadow application. Progress lives in SharedPrefs and in the granted permissions, so
 * launching again shows which step the app picks next. Before each test, GPS is turned on and
 * frames are paused.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The launcher as a first-time user: consent, notification and location permission, main screen. */
@RunWith(RobolectricTestRunner.class)
public class CoreFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void gpsOn() {
        // MainActivity's rating star pulses for ever: unpaused frames would keep idle() busy.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // the start sound
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the whole sequence up to resume; by then the splash must have chosen its
        // next screen and called finish.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        assertTrue(splash.get().isFinishing());
        // Returns the first started intent the queue hands out, which is the screen the splash
        // picked.
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> expected, Intent intent) {
        // Compares class names because the started intent carries its component as a name.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /**
     * The full first run goes through consent, notification permission and location permission to
     * the main screen. A second launch then goes straight to the main screen because all three
     * steps are recorded.
     */
    @Test
    public void firstRunGoesThroughConsentAndPermissionsThenSecondRunStraightToMain() {
        Intent next = launch();
        assertOpens(PrivacyPolicyActivity.class, next);

        Activity consent = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        consent.findViewById(R.id.getStarted).performClick();
        // Clicking get started both stores the consent and starts the next screen.
        assertTrue(new SharedPrefs(app).isPrivacyPolicyLinkChecked());
        next = shadowOf(consent).getNextStartedActivity();
        assertOpens(NotificationPermissionActivity.class, next);

        Activity notification = Robolectric.buildActivity(NotificationPermissionActivity.class, next).setup().get();
        notification.findViewById(R.id.btnPermission).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(notification).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted in the shadow first and onRequestPermissionsResult is called
        // after, matching a real dialog that closes with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notification.onRequestPermissionsResult(shadowOf(notification).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        next = shadowOf(notification).getNextStartedActivity();
        assertOpens(PermissionActivity.class, next);

        ActivityController<PermissionActivity> location = Robolectric.buildActivity(PermissionActivity.class, next).setup();
        location.get().findViewById(R.id.btnPermission).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(location.get()).getLastRequestedPermission().requestedPermissions[0]);
        // No result callback is delivered here: the screen notices the grant on resume, which is
        // how it goes on after returning from the system dialog or from settings.
        shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        location.pause().resume(); // back from the system dialog
        next = shadowOf(location.get()).getNextStartedActivity();
        assertOpens(MainActivity.class, next);
        Robolectric.buildActivity(MainActivity.class, next).setup();

        // On the second launch, consent and both permissions are stored, so the splash goes
        // straight to the main screen.
        assertOpens(MainActivity.class, launch());
    }

    @Test
    public void locationScreenGoesOnWithApproximateLocationAndOffersSettingsOnceAndroidStopsAsking() {
        ActivityController<PermissionActivity> location = Robolectric.buildActivity(PermissionActivity.class).setup();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // While Android would still show a rationale, a denial makes the screen ask again. This is
        // seen as one ACTION_REQUEST_PERMISSIONS intent, with nothing else started.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        location.get().findViewById(R.id.btnPermission).performClick();
        location.get().onRequestPermissionsResult(34, BaseActivity.PERMISSIONS, denied);   // first denial: ask again
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(location.get()).getNextStartedActivity().getAction());
        assertNull(shadowOf(location.get()).getNextStartedActivity());
        // a second denial: Android answers at once from now on, and only the settings can grant
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        location.get().onRequestPermissionsResult(34, BaseActivity.PERMISSIONS, denied);
        // Once Android stops showing the rationale, the screen opens the app's details page in
        // system settings instead, with data of package: plus the package name.
        Intent settings = shadowOf(location.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);   // approximate only
        // Coarse location alone is enough: on resume the screen goes on to the main screen without
        // fine location.
        location.pause().resume();
        assertOpens(MainActivity.class, shadowOf(location.get()).getNextStartedActivity());
    }

    /**
     * With consent stored but nothing granted, the splash picks notification permission; once that
     * is granted, location permission comes next.
     */
    @Test
    public void laterRunGoesToTheFirstMissingStep() {
        new SharedPrefs(app).setPrivacyPolicyLinkChecked(true);
        assertOpens(NotificationPermissionActivity.class, launch());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertOpens(PermissionActivity.class, launch());
    }

    @Test
    public void storedLanguageAppliesToEveryScreen() {
        // A locale code stored before the screens are built is applied to their configuration;
        // French is checked on two screens of the start-up flow.
        new SharedPrefs(app).setAppLocalizationCode("fr");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PrivacyPolicyActivity.class, PermissionActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }
}
