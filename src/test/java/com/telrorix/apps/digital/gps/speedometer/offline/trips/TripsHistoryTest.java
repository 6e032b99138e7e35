/*
 * Drives TrackingInfoActivity under Robolectric against a trip history seeded as Gson JSON in
 * SharedPrefs. Each test builds the activity, lays out its RecyclerView at a fixed size so row
 * holders exist, and then reads or clicks views inside those rows. The list always starts with a
 * demo row ahead of the saved trips. The tests cover unit conversion in rows, opening
 * HistoryMapActivity through the Singleton model, and deleting through a row's popup menu with the
 * change saved to prefs. They also check that a native ad row appears only for free users, and
 * only once an ad arrives.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.HistoryMapActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.TrackingInfoActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.model.GpsSpeedometerModel;
import com.telrorix.apps.digital.gps.speedometer.offline.model.TrackingLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;

/** The trip history list: demo + saved trips, replay, delete, ads for free users only. */
@RunWith(RobolectricTestRunner.class)
public class TripsHistoryTest {
    /**
     * The same prefs store the activity reads, so a test may change units or user type here before
     * it builds the activity.
     */
    private SharedPrefs prefs;

    @Before
    public void setUp() {
        prefs = new SharedPrefs(RuntimeEnvironment.getApplication());
        // Paid by default, so no ad request is made unless a test switches the user to free.
        prefs.setAppUserType(Const.PaidUser);
        // Cleared so that a loader left over from an earlier test isn't taken for one made by this
        // test.
        AdLoader.lastRequested = null;
        // 10 m/s max, 5 m/s average, 2.5 km, saved while the unit was km/h
        GpsSpeedometerModel trip = trip("Tracking#1", 10, 5, 2500);
        trip.setCurrentSpeedUnit(Singleton.KMPH);
        // Stored as a JSON array of two trips; only the first has a saved speed unit.
        prefs.setHistoryList(new Gson().toJson(Arrays.asList(trip, trip("Tracking#2", 20, 8, 900))));
    }

    /**
     * Builds a trip with a fixed ten-minute time and two location points made from its own speeds
     * and distance.
     */
    private static GpsSpeedometerModel trip(String name, double max, double avg, float metres) {
        GpsSpeedometerModel m = new GpsSpeedometerModel();
        m.setTrackingName(name);
        m.setMaxSpeed(max);
        m.setAvgSpeed(avg);
        m.setDistance(metres);
        m.setTimeExecution("00:10:00");
        m.setmLocationArrayList(new ArrayList<>(Arrays.asList(
                new TrackingLocation(0, 33.98, 73.03, max, 0, 0), new TrackingLocation(0, 33.99, 73.03, avg, 0, metres))));
        return m;
    }

    /**
     * Measures and lays out the list at 480 by 2000 pixels. Without this layout pass no view
     * holders are bound, and row() would find none.
     */
    private static RecyclerView list(TrackingInfoActivity a) {
        RecyclerView rv = a.findViewById(R.id.trackingRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // Throws NullPointerException when the position has not been laid out, which fails the
        // test at that point.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDemoAndSavedTripsInChosenUnits() {
        prefs.setCoveredDistanceSpeedUnit(Singleton.Miles);
        TrackingInfoActivity a = Robolectric.buildActivity(TrackingInfoActivity.class).setup().get();
        RecyclerView rv = list(a);
        // One demo row plus the two saved trips.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.demoTracking), text(row(rv, 0), R.id.trackingName));
        // The demo trip offers no menu.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.menuImageView).getVisibility());
        View saved = row(rv, 1);
        assertEquals("Tracking#1", text(saved, R.id.trackingName));
        assertEquals(View.VISIBLE, saved.findViewById(R.id.menuImageView).getVisibility());
        RecyclerView.ViewHolder demo = rv.findViewHolderForAdapterPosition(0);
        // Binding the demo's holder to a saved trip must show the menu again, so binding has to
        // set the visibility in both cases instead of only hiding it.
        rv.getAdapter().onBindViewHolder(demo, 1);   // the demo row's holder recycled for a saved trip
        assertEquals(View.VISIBLE, demo.itemView.findViewById(R.id.menuImageView).getVisibility());
        // 2500 m is about 1.553 miles, which is shown to one decimal as 1.6.
        assertEquals("1.6 Miles", text(saved, R.id.distance));           // 2500 m
        String speeds = text(saved, R.id.maxSpeed);
        // Speeds stay in the trip's saved km/h even though miles were chosen for distance: 10 m/s
        // × 3.6 = 36 and 5 m/s × 3.6 = 18.
        assertTrue(speeds, speeds.contains("36 KMPH") && speeds.contains("18 KMPH"));
        assertTrue(text(saved, R.id.time).endsWith("00:10:00"));
        // This only holds because setUp made the user paid.
        assertNull("paid users make no ad request", AdLoader.lastRequested);
    }

    @Test
    public void rowOpensReplayWithItsStats() {
        prefs.setSpeedUnit(Singleton.MPH);
        TrackingInfoActivity a = Robolectric.buildActivity(TrackingInfoActivity.class).setup().get();
        // Row 1 is the first saved trip, since the demo row sits at position 0.
        row(list(a), 1).findViewById(R.id.dataLayout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HistoryMapActivity.class.getName(), next.getComponent().getClassName());
        // The chosen trip is handed over in the Singleton, which the replay screen built next
        // reads.
        assertEquals("Tracking#1", Singleton.getInstance().getGpsSpeedometerModel().getTrackingName());

        HistoryMapActivity replay = Robolectric.buildActivity(HistoryMapActivity.class, next).setup().get();
        // Converted into the unit the trip was saved in, which the label names, not today's MPH.
        assertEquals("36 KMPH", replay.maxSpeedTv.getText().toString());
        assertEquals("18 KMPH", replay.avgSpeedTv.getText().toString());
        // 2500 m is shown as 2.5 kilometres.
        assertEquals("Distance 2.5 KM", replay.distanceTv.getText().toString());
        assertEquals("Time 00:10:00", replay.durationTv.getText().toString());
    }

    @Test
    public void deleteRemovesSavedTripForGood() {
        TrackingInfoActivity a = Robolectric.buildActivity(TrackingInfoActivity.class).setup().get();
        RecyclerView rv = list(a);
        row(rv, 0).findViewById(R.id.menuLayout).performClick();
        // Clicking the demo row's menu area must open no popup at all.
        assertNull("the demo trip has no menu", ShadowPopupMenu.getLatestPopupMenu());

        row(rv, 1).findViewById(R.id.menuLayout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the popup's delete item directly through its click listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.deleteTracking));
        // The adapter drops the row at once, leaving the demo row plus one trip.
        assertEquals(2, rv.getAdapter().getItemCount());

        // A fresh activity reads prefs again, which proves the deletion was written back; the
        // remaining trip moves up to row 1.
        TrackingInfoActivity reopened = Robolectric.buildActivity(TrackingInfoActivity.class).setup().get();
        RecyclerView rv2 = list(reopened);
        assertEquals(2, rv2.getAdapter().getItemCount());
        assertEquals("Tracking#2", text(row(rv2, 1), R.id.trackingName));
        // The stored JSON array now holds only the other trip.
        assertEquals(1, new Gson().fromJson(prefs.getHistoryList(), GpsSpeedometerModel[].class).length);
    }

    @Test
    public void freeUserGetsNativeAdMixedIn() {
        // For a free user, the activity is expected to build a native ad loader during setup.
        prefs.setAppUserType(Const.FreeUser);
        TrackingInfoActivity a = Robolectric.buildActivity(TrackingInfoActivity.class).setup().get();
        AdLoader loader = AdLoader.lastRequested;
        // The loader must use the native ad unit id from resources.
        assertEquals(a.getString(R.string.admob_native_advance_id), loader.getAdUnitId());
        // A minimal ad with a headline, a body, no icon and a call to action.
        NativeAd ad = new NativeAd() {
            public String getHeadline() { return "Ad headline"; }
            public String getBody() { return "Ad body"; }
            public Image getIcon() { return null; }
            public String getCallToAction() { return "Open"; }
        };
        // Delivering the ad through the loader's listener is what adds the ad row. The list is
        // laid out only afterwards, so the new row gets a holder.
        loader.getNativeAdLoadedListener().onNativeAdLoaded(ad);
        RecyclerView rv = list(a);
        // The list holds the demo row, two trips and the ad, which lands last at position 3.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Ad headline", text(row(rv, 3), R.id.native_ad_headline));
    }
}
