/*
 * Shows saved tracking sessions mixed with native ads in one RecyclerView. The item list holds
 * GpsSpeedometerModel and NativeAd objects. getItemViewType picks the ad type by instanceof,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder either fills a session row
 * or hands the NativeAd to the ad template. Distance and speeds are converted at bind time by
 * Singleton, using the units stored in SharedPrefs. Taps on a row's data area and on its menu area
 * go back to TrackingInfoActivity.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.nativeAdInRecyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.TrackingInfoActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.model.GpsSpeedometerModel;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Held by reference and not copied. Any element that is not a NativeAd is cast to
     * GpsSpeedometerModel during bind, so other types would throw ClassCastException.
     */
    private List<Object> mRecyclerViewItems;
    private TrackingInfoActivity activity;
    SharedPrefs prefs;
    Singleton singleton;

    /**
     * Only equality between these two ids matters. getItemViewType returns one of them and both
     * create and bind branch on it.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;

    public RecyclerViewAdapter(Context context,
                               List<Object> recyclerViewItems, TrackingInfoActivity activity) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
        this.activity = activity;
        prefs = new SharedPrefs(mContext);
        singleton = Singleton.getInstance();
    }


    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }


    @Override
    public int getItemViewType(int position) {
        // For example, the items [session, ad, session] give the view types 0, 1, 0.
        if (mRecyclerViewItems.get(position) instanceof NativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return MENU_ITEM_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            View unifiedNativeLayoutView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.ad_unified_for_recyclerview,
                    parent, false);
            return new SmallNativeAdViewHolder(unifiedNativeLayoutView);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tracking_info_row, parent, false);
            return new MenuItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Branching on the same getItemViewType result keeps each cast matched to the holder class
        // that onCreateViewHolder made for that type.
        if (getItemViewType(position) != UNIFIED_NATIVE_AD_VIEW_TYPE){
            MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            GpsSpeedometerModel gpsSpeedometerModel = (GpsSpeedometerModel) mRecyclerViewItems.get(position);
            menuItemHolder.trackingName.setText(gpsSpeedometerModel.getTrackingName());
           // Singleton returns the distance already formatted, so no unit is appended here, unlike
           // the speed text below.
           String dis =  Singleton.getInstance().getSelectedUnitSpeedDistance(prefs.getCoveredDistanceSpeedUnit(),gpsSpeedometerModel.getDistance());
            menuItemHolder.distance.setText(dis);
            menuItemHolder.time.setText(mContext.getResources().getString(R.string.trackingDuration) +gpsSpeedometerModel.getTimeExecution());

// The text reads as the MaxSpeed label followed directly by the converted max and the unit, then
// the AvgSpeed label, a space, the converted average and the unit. Both speeds use
// prefs.getSpeedUnit() for converting and for labelling.
String maxAndAvgSpeed = mContext.getResources().getString(R.string.MaxSpeed) +singleton.getSelectedUnitSpeed(prefs.getSpeedUnit(),gpsSpeedometerModel.getMaxSpeed()) +" "+ prefs.getSpeedUnit()
        +" "+mContext.getResources().getString(R.string.AvgSpeed) +" "+singleton.getSelectedUnitSpeed(prefs.getSpeedUnit(),gpsSpeedometerModel.getAvgSpeed())+ " "+prefs.getSpeedUnit();

            menuItemHolder.max.setText(maxAndAvgSpeed);
            // The demo row is found by comparing its name with the localized demoTracking string.
            // That row hides the menu icon and shows its name in color9.
            if (gpsSpeedometerModel.getTrackingName().equals(mContext.getResources().getString(R.string.demoTracking))){
                menuItemHolder.trackingName.setText(mContext.getResources().getString(R.string.demoTracking));
                menuItemHolder.imageView.setVisibility(View.GONE);
                menuItemHolder.trackingName.setTextColor(mContext.getResources().getColor(R.color.color9));
            } else {
                // A holder recycled from the demo row gets its menu and the layout's colour back.
                menuItemHolder.imageView.setVisibility(View.VISIBLE);
                menuItemHolder.trackingName.setTextColor(mContext.getResources().getColor(R.color.darkBlue));
            }

            // The listener captures the position the row had when it was bound, not when it is
            // tapped.
            menuItemHolder.dataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Past the end of the list, fall back to the previous item
                    if (position >= mRecyclerViewItems.size()){
                       // Falling back needs a previous index and a non-empty list. For example,
                       // with size 3 and a captured position of 3, the listener opens item 2.
                       if (position > 0 && mRecyclerViewItems.size() > 0){
                           activity.onClickCalled((GpsSpeedometerModel) mRecyclerViewItems.get(position - 1));
                       }
                    } else {
                        activity.onClickCalled((GpsSpeedometerModel) mRecyclerViewItems.get(position));
                    }

                }
            });

            menuItemHolder.menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // An index or cast exception from the captured position is caught and printed,
                   // so the tap has no effect instead of crashing the app.
                   try {

                       activity.onMenuOptionClickCalled((GpsSpeedometerModel) mRecyclerViewItems.get(position), v,position);
                   }
                   catch (Exception e){
                       e.printStackTrace();
                   }

                }
            });

        }




        else {
            NativeAd nativeAd =
                    (NativeAd) mRecyclerViewItems.get(position);

            SmallNativeAdViewHolder adHolder = (SmallNativeAdViewHolder) holder;

            // Puts the ad's content into the TemplateView that the holder found once when it was
            // created.
            adHolder.getAdView().setNativeAd(nativeAd);
        }


    }

    /**
     * Looks up the views of tracking_info_row once per holder, so each bind only sets their text,
     * colour, visibility and click listeners.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private TextView trackingName;
        private TextView distance;
        private TextView time;
        private TextView max;
       private ImageView imageView;
       /**
        * dataLayout takes the tap that opens the session, and menuLayout takes the tap that opens
        * the options menu.
        */
       private LinearLayout dataLayout,menuLayout;

        MenuItemViewHolder(View view) {
            super(view);
            trackingName = view.findViewById(R.id.trackingName);
            distance = view.findViewById(R.id.distance);
            time = view.findViewById(R.id.time);
            max = view.findViewById(R.id.maxSpeed);
            imageView = view.findViewById(R.id.menuImageView);
            menuLayout = view.findViewById(R.id.menuLayout);
            dataLayout = view.findViewById(R.id.dataLayout);

        }
    }
}
