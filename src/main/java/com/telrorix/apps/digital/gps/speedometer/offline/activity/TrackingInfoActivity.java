/*
 * Lists the demo trip first and the saved trips after it, with native ads placed between them for
 * free users who are online. The history is read once from prefs as JSON in onCreate. Ads arrive
 * later through AdLoader's callback and are inserted into the same list the adapter shows. Row
 * taps come back from RecyclerViewAdapter through onClickCalled and onMenuOptionClickCalled. A
 * deletion changes both the in-memory lists and the stored JSON.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.DemoUtility;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.model.GpsSpeedometerModel;
import com.telrorix.apps.digital.gps.speedometer.offline.nativeAdInRecyclerView.RecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the demo trip and the saved trips (the JSON history in prefs), with native ads mixed in
 * for free users. A row opens its replay; a saved trip's row menu deletes it.
 */
public class TrackingInfoActivity extends BaseActivity {

    // One native ad is asked for, and placed, per this many rows.
    private static final int AD_SPACING = 4;

    SharedPrefs prefs;
    /**
     * Only the saved trips; this list is what deleteTracking writes back to prefs.
     */
    List<GpsSpeedometerModel> historyList = new ArrayList<>();
    /**
     * What the adapter shows: the demo model at 0, then the trips, with NativeAd objects mixed in.
     */
    List<Object> recyclerViewItems = new ArrayList<>();
    RecyclerViewAdapter adapter;
    /**
     * Index where the next loaded ad goes; each placed ad moves it forward.
     */
    int nextAdPosition = AD_SPACING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_info);
        prefs = new SharedPrefs(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tripsHistoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String historyListString = prefs.getHistoryList();
        // A null or empty history string leaves historyList empty, so only the demo row is shown.
        if (historyListString != null && !historyListString.equals("")) {
            historyList = new Gson().fromJson(historyListString, new TypeToken<List<GpsSpeedometerModel>>() {
            }.getType());
        }
        // The demo trip is always the first row and is never written to prefs.
        recyclerViewItems.add(DemoUtility.Tracking(this));
        recyclerViewItems.addAll(historyList);

        RecyclerView recyclerView = findViewById(R.id.trackingRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerViewAdapter(this, recyclerViewItems, this);
        recyclerView.setAdapter(adapter);
        loadNativeAds();
    }

    /**
     * Free users who are online get one ad request per AD_SPACING rows; paid and new users none.
     */
    private void loadNativeAds() {
        if (prefs.getAppUserType() != Const.FreeUser || !ConnectionDetector.isConnectingToInternet(this)) {
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_advance_id))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // The ad goes at nextAdPosition, or at the end if the list is shorter. For
                        // 10 rows (demo plus 9 trips): the first ad goes at 4, the next position
                        // becomes 9 and the list has 11 rows. The second ad goes at 9, leaving 12
                        // rows. The third goes at min(14, 12) = 12, the end.
                        int position = Math.min(nextAdPosition, recyclerViewItems.size());
                        recyclerViewItems.add(position, ad);
                        // The +1 counts the ad's own slot, so exactly AD_SPACING content rows lie
                        // between two ads (rows 5–8 between ads at 4 and 9).
                        nextAdPosition = position + AD_SPACING + 1;
                        // Rows below shift, and the adapter fixes a row's position when binding it.
                        adapter.notifyItemInserted(position);
                        adapter.notifyItemRangeChanged(position, recyclerViewItems.size() - position);
                    }
                }).build();
        // Counts the rows before any ad has arrived: 10 rows send requests at i = 0, 4 and 8,
        // three in all.
        for (int i = 0; i < recyclerViewItems.size(); i += AD_SPACING) {
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The Singleton carries the chosen trip to HistoryMapActivity, which reads it from there.
     */
    public void onClickCalled(GpsSpeedometerModel gpsSpeedometerModel) {
        Singleton.getInstance().setGpsSpeedometerModel(gpsSpeedometerModel);
        startActivity(new Intent(this, HistoryMapActivity.class));
    }

    public void onMenuOptionClickCalled(final GpsSpeedometerModel gpsSpeedometerModel, View view, int position) {
        // Only saved trips have a menu; the demo trip is not in the history.
        if (!historyList.contains(gpsSpeedometerModel)) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.menu_tracking_row);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.deleteTracking) {
                    deleteTracking(gpsSpeedometerModel);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void deleteTracking(GpsSpeedometerModel gpsSpeedometerModel) {
        // remove drops the first trip equal to this one, and the whole remaining list is stored
        // again as JSON so the deletion survives a restart.
        historyList.remove(gpsSpeedometerModel);
        prefs.setHistoryList(new Gson().toJson(historyList));
        // Searched in recyclerViewItems rather than historyList, because inserted ads shift the
        // row index.
        int index = recyclerViewItems.indexOf(gpsSpeedometerModel);
        recyclerViewItems.remove(index);
        adapter.notifyItemRemoved(index);
        // Rows below shift up one, so they are rebound with their new positions.
        adapter.notifyItemRangeChanged(index, recyclerViewItems.size() - index);
    }
}
