/*
 * Drives the app through Robolectric as a user would. A loop shows each screen that the previous
 * one started. Where a screen starts nothing by itself, the loop clicks the ids in GO_ON in order,
 * answers any permission request as granted and checks again. When no further screen starts, the
 * last activity is taken as the main screen and each id in TILES is clicked there, showing
 * whatever it opens. latest drains the queue of started intents, so each check sees only what the
 * last step started.
 */
package com.telrorix.apps.digital.gps.speedometer.offline;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the app's tour under Robolectric (README). Starts the launcher activity that the
 * manifest names as a first-time user, follows the screens it opens (pressing each screen's
 * button that goes on, granting what it asks), then opens each tile of the main screen. Prints each
 * screen's visible text and saves a PNG of it to target/tour/. Run: mvn -B test -Dtest=AppTour
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {
    /**
     * Ids are named as strings and resolved at run time, so a name the layout lacks is skipped
     * rather than failing to compile.
     */
    private static final String[] GO_ON = {"getStarted", "btnPermission"};
    private static final String[] TILES = {"digimeterLayoutOne", "digitalmeterViewTwoLayout",
            "InclinometerViewLayout", "MapViewLayout", "trackingHistoryLayout", "gpsCoordinateLayout",
            "findDistanceActivity", "findAreaLayout", "settingLayout", "upGradeToPremiumLayout", "chatlayout"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts saved screenshots so that the files sort in the order the screens were shown.
     */
    private int shot = 0;

    @Test
    public void tour() throws Exception {
        ShadowChoreographer.setPaused(true); // the main screen's pulsing star would keep the looper busy
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the app's sounds
        // With GPS reported on, a screen that checks it goes on instead of asking the user to turn
        // it on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The loop ends when a screen starts nothing with an explicit component, even after its
        // buttons have been tried.
        while (next != null && next.getComponent() != null) {
            ActivityController<? extends Activity> controller = show(next);
            activity = controller.get();
            next = latest(activity);
            // Buttons are tried only while the screen has not moved on, and the first button that
            // starts a screen ends the search.
            for (int i = 0; next == null && i < GO_ON.length; i++) {
                View button = find(activity, GO_ON[i]);
                if (button == null) continue;
                button.performClick();
                String asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                        : shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
                if (asked != null) {
                    // A notification request is granted on its own; any other request is answered
                    // by granting both location permissions, whatever was asked.
                    shadowOf(app).grantPermissions(asked.equals(Manifest.permission.POST_NOTIFICATIONS)
                            ? new String[]{asked}
                            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                    // The result reports only the first permission asked, with 0, which is
                    // PackageManager.PERMISSION_GRANTED.
                    activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                            new String[]{asked}, new int[]{0});
                    controller.pause().resume(); // back from the system dialog
                }
                next = latest(activity);
            }
        }
        if (activity == null) return;
        for (String tile : TILES) {
            // Every tile is clicked on the last screen of the first phase; a tile that opens a
            // screen does not move the tour to that screen.
            View view = find(activity, tile);
            if (view == null) continue;
            view.performClick();
            // Lets work posted by the click run before its started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = latest(activity);
            if (opened != null && opened.getComponent() != null) {
                try {
                    show(opened);
                } catch (RuntimeException e) {
                    System.out.println("== " + opened.getComponent().getShortClassName() + " failed: " + e);
                }
            }
        }
    }

    private ActivityController<? extends Activity> show(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible before its text is
        // read.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + cls.getSimpleName() + "\n" + text);
        // with the choreographer paused no frame lays the window out: do it here at the screen's size
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/tour");
        dir.mkdirs();
        // The counter is incremented before use, so the first file name starts with 01- followed
        // by the activity's simple class name.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, cls.getSimpleName())))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return controller;
    }

    /** The screen started last (Robolectric hands the newest out first), as the user sees it on top. */
    private Intent latest(Activity activity) {
        // The whole queue is drained, so later calls see only intents started after this one.
        // Intents without a component, such as implicit ones, are skipped.
        Intent last = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (last == null && i.getComponent() != null) last = i;
        }
        return last;
    }

    private View find(Activity activity, String idName) {
        // getIdentifier returns 0 for a name with no id resource; that case gives null, just like
        // a view missing from the screen.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private void collect(View view, StringBuilder text) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so none of that subtree's text
        // is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
