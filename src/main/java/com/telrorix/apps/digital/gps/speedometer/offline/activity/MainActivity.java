/*
 * Serves as the home screen. Its tiles and navigation drawer open the meter, inclinometer, map,
 * distance, area, history, settings, chat and subscription screens, and some tile taps show a
 * full-screen interstitial ad first. A connectivity receiver, registered in onCreate and removed
 * in onDestroy, starts the network location service and reloads ads when the device is online. A
 * message receiver, held from onResume to onPause, refreshes the unread-chat badge from the local
 * database. Tracking results are read from static GpsService fields and stored as a Gson JSON list
 * in SharedPrefs. Chat data comes from Volley GET requests against a base URL held in resources.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.ChatActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.ContactUsActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.DatabaseHelper;
import com.telrorix.apps.digital.gps.speedometer.offline.chatwork.ModelMsg;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.LanguageSwitcher;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.MainApplication;
import com.telrorix.apps.digital.gps.speedometer.offline.model.GpsSpeedometerModel;
import com.telrorix.apps.digital.gps.speedometer.offline.nativetemplates.TemplateView;
import com.telrorix.apps.digital.gps.speedometer.offline.recevier.GpsLocationReceiver;
import com.telrorix.apps.digital.gps.speedometer.offline.services.GpsService;
import com.telrorix.apps.digital.gps.speedometer.offline.services.NetworkBaseGpsService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    boolean isActivityRunning = true;
    TextView savtrackingTextview;
    CoordinatorLayout coordinateLayout;
    /**
     * Starts at 1, and each counted tile tap increments it before the checks. Trace: the first tap
     * makes it 2, so there is no ad but a new load starts. The second tap makes it 3, which shows
     * the held ad. Taps three and four make it 4 and 5, with a load on 4. The fifth tap makes it
     * 6, which shows an ad and loads again.
     */
    int adCounter = 1;
    Intent intent;
    /**
     * Null until a load succeeds. It is set back to null when the ad is shown or a load fails, so
     * a non-null value means a loaded ad that has not been shown yet.
     */
    InterstitialAd mInterstitialAd;
    /**
     * The screen still to open. The ad's dismiss callback reads this field, so it must be assigned
     * before an ad can be passed on.
     */
    Intent targetActivity;
    ImageView rattingStar;
    Animation zoomin, zoomout;
    TextView infoText;
    SharedPrefs prefs;
    LanguageSwitcher languageSwitcher;
    /**
     * Chooses, in the ad dismiss callback, between a plain startActivity and
     * checkAndLunchActivity. Every assignment in this class sets it to false.
     */
    boolean isSimpleActivity = false;
    /**
     * While true, each zoom animation starts the other when it ends. onStop clears it, which ends
     * the loop at the next animation end.
     */
    boolean isAnimationRun = true;
    /**
     * Fires on each connectivity broadcast but does nothing unless the device is connected.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectionDetector.isConnectingToInternet(context)) {
                if (hasPermissions(MainActivity.this, PERMISSIONS) && checkGps()) {
                    // The network location service starts only when permissions are granted, GPS
                    // is on, GpsService has no last location and that service isn't already
                    // running. This keeps repeated broadcasts from starting it again. Any
                    // exception from the start call is swallowed.
                    if ((GpsService.lastlocation == null) && !isServiceRunning(NetworkBaseGpsService.class)) {
                        try {
                            ContextCompat.startForegroundService(MainActivity.this, new Intent(MainActivity.this, NetworkBaseGpsService.class));
                        } catch (Exception e) {
                        }
                    }
                }
                // Only onNativeAdLoaded makes the template visible. A GONE template therefore
                // means no native ad has been shown in it yet, so only then is a reload tried.
                TemplateView template = findViewById(R.id.my_template);
                if (template.getVisibility() == View.GONE) {
                    loadNativeAd();
                }
                // A new load is asked for only when no ad is held, so an unshown loaded ad is not
                // replaced.
                if (mInterstitialAd == null) {
                    requestInterstitial();
                }
            }
        }
    };
    NavigationView mNavigationView;
    DrawerLayout drawer;
    Singleton singleton;
    /**
     * Registered in onResume and unregistered in onPause. Each broadcast recounts unseen messages
     * for the badge.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkMessageCounter();
        }
    };

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app-open flag set here is cleared again in onDestroy.
        singleton = Singleton.getInstance();
        prefs = new SharedPrefs(this);
        singleton.setAppOpen(true);
        GpsLocationReceiver.RemoveNotification(MainActivity.this);

        setContentView(R.layout.activity_main);
        // Keeps the display awake while this screen exists. onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.intent = new Intent(MainActivity.this, GpsService.class);
        // Loading starts at creation so an ad may already be held by the second counted tap, when
        // the counter first reaches 3.
        requestInterstitial();
        coordinateLayout = findViewById(R.id.coordinateLayout);
        rattingStar = findViewById(R.id.rattingStar);
        infoText = findViewById(R.id.infoText);
        initAnimation();
        setMessageForAboveOreoDevice();
        mNavigationView = findViewById(R.id.nav_view);
        savtrackingTextview = findViewById(R.id.savtrackingTextview);
        mNavigationView.setNavigationItemSelectedListener(this);
        findViewById(R.id.settingLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                targetActivity = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(targetActivity);
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        setSupportActionBar(toolbar);

        // A launch from the notification shows the exit dialog instead of the rate prompt. Every
        // other launch, including one with a null intent, goes through RateUsDialog's own checks.
        if (getIntent() != null) {
            boolean isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
            if (isFromNotification) {
                checkNotificationIntent();
            } else {
                RateUsDialog();
            }
        } else {
            RateUsDialog();
        }
        // The about-app dialog opens on launch for as long as isAboutAppTip() returns false.
        if(!prefs.isAboutAppTip()){
            infoDialog("","");
        }

        // The first three meter tiles and the map tile share one pattern. Each bumps adCounter,
        // passes the held ad when the new value is a multiple of 3 and otherwise passes none, then
        // starts a fresh load when the value is even.
        findViewById(R.id.digimeterLayoutOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSimpleActivity = false;
                // This tile and the inclinometer tile open the same DigitalSpeedActivity. The
                // singleton flag set before the launch is what tells the two apart.
                singleton.setInclinometer(false);
                adCounter++;
                targetActivity = new Intent(MainActivity.this, DigitalSpeedActivity.class);
                // Both conditions are needed. On a multiple of 3 with no ad loaded, the launch
                // goes ahead without one and that ad turn is lost.
                if (adCounter % 3 == 0 && mInterstitialAd != null) {
                    checkAndLunchActivity(targetActivity, mInterstitialAd);
                } else {
                    checkAndLunchActivity(targetActivity, null);
                }
                if (adCounter % 2 == 0) {
                    requestInterstitial();
                }
            }
        });
        findViewById(R.id.digitalmeterViewTwoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSimpleActivity = false;
                adCounter++;
                // This tile leaves the inclinometer flag unchanged, so the flag keeps whatever the
                // last tile or drawer item set.
                targetActivity = new Intent(MainActivity.this, SpeedTextOnlyActivity.class);
                if (adCounter % 3 == 0 && mInterstitialAd != null) {
                    checkAndLunchActivity(targetActivity, mInterstitialAd);
                } else {
                    checkAndLunchActivity(targetActivity, null);
                }
                if (adCounter % 2 == 0) {
                    requestInterstitial();
                }
            }
        });

        findViewById(R.id.InclinometerViewLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSimpleActivity = false;
                singleton.setInclinometer(true);
                adCounter++;
                targetActivity = new Intent(MainActivity.this, DigitalSpeedActivity.class);
                if (adCounter % 3 == 0 && mInterstitialAd != null) {
                    checkAndLunchActivity(targetActivity, mInterstitialAd);
                } else {
                    checkAndLunchActivity(targetActivity, null);
                }
                if (adCounter % 2 == 0) {
                    requestInterstitial();
                }
            }
        });

        findViewById(R.id.MapViewLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSimpleActivity = false;
                // The connectivity check comes before the counter, so offline taps only show a
                // toast and do not shift the ad schedule.
                if (isConnectingToInternet()) {
                    adCounter++;
                    targetActivity = new Intent(MainActivity.this, MapActivity.class);
                    if (adCounter % 3 == 0 && mInterstitialAd != null) {
                        checkAndLunchActivity(targetActivity, mInterstitialAd);
                    } else {
                        checkAndLunchActivity(targetActivity, null);
                    }
                    if (adCounter % 2 == 0) {
                        requestInterstitial();
                    }
                } else {
                    Utility.Toast(MainActivity.this, getResources().getString(R.string.internetConnectionRequiredForThisFeature));
                }
            }
        });

        findViewById(R.id.trackingHistoryLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking history and settings open directly and never touch the ad counter.
                targetActivity = new Intent(MainActivity.this, TrackingInfoActivity.class);
                startActivity(targetActivity);
            }
        });

        findViewById(R.id.navigationDrwer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        findViewById(R.id.rateUsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUsClick();
            }
        });

        findViewById(R.id.gpsCoordinateLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinate, distance and area screens need a connection, checked on each
                // tap. They bypass the ad counter.
                if (ConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, ChooseLocationActivity.class));
                } else {
                    Utility.Toast(MainActivity.this, getResources().getString(R.string.internetConnectionRequiredForThisFeature));
                }
            }
        });

        findViewById(R.id.moreAppsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreAppsClick();
            }
        });
        findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPolicyClick();
            }
        });
        findViewById(R.id.findDistanceActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, DistanceFinderActivity.class));
                } else {
                    Utility.Toast(MainActivity.this, getResources().getString(R.string.internetConnectionRequiredForThisFeature));
                }
            }
        });
        findViewById(R.id.findAreaLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, AreaCalculatorActivity.class));
                } else {
                    Utility.Toast(MainActivity.this, getResources().getString(R.string.internetConnectionRequiredForThisFeature));
                }
            }
        });
        findViewById(R.id.upGradeToPremiumLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The premium screen uses the general no-connection message rather than the
                // feature-specific one.
                if (ConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                    startActivity(new Intent(MainActivity.this, RemoveAdBySubscriptionActivity.class));
                } else {
                    Utility.Toast(MainActivity.this, getResources().getString(R.string.noInterNetConnection));
                }
            }
        });
        savtrackingTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same view saves or starts tracking, depending on whether GpsService runs
                // now. onResume and SaveTrackingData keep its label in step with that state.
                if (isServiceRunning(GpsService.class)) {
                    SaveTrackingData();
                } else {
                    checkAndLunchActivity(new Intent(MainActivity.this, DigitalSpeedActivity.class), null);
                }
            }
        });
        findViewById(R.id.chatlayout).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                // With a stored user id, the admin details are fetched (online only) before chat
                // opens. Without one, ContactUsActivity opens whatever the connection state.
                if (prefs.getUserId() != null) {
                    if (ConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                        getAdminDetail();
                    } else {
                        Utility.Toast(MainActivity.this, getResources().getString(R.string.noInterNetConnection));
                    }
                } else {
                    startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
                }
            }
        });


        findViewById(R.id.aboutAppLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog("","");
            }
        });

        //To check internet connection and receiver internet signal
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        Utility.logCatMsg("on Destroy Counter "+prefs.getOnDestroyCounter());
        // The counter is logged and then reset to zero on every creation of this screen.
        prefs.setOnDestroyCounter(0);
        // New messages are fetched only for a known user while online. The response fills the
        // local table and updates the badge.
        if (prefs.getUserId() != null && (ConnectionDetector.isConnectingToInternet(MainActivity.this))) {
            checkForNewMessages();
        }
        // If this load doesn't put an ad in the template, the connectivity receiver tries again on
        // a later broadcast.
        loadNativeAd();
        // Settings' "start app sound" switch.
        if (prefs.isStartAppSound()) {
            startEngineSound();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is recomputed on each resume from whether GpsService is running, since that
        // may have changed while another screen was in front.
        if (isServiceRunning(GpsService.class)) {
            savtrackingTextview.setText(getResources().getString(R.string.saveTrackingWithNewLine));
        } else {
            savtrackingTextview.setText(getResources().getString(R.string.startTrackingWithNewLine));
        }
        // From API 34 a runtime-registered receiver must state whether it is exported. Older
        // versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(messageReceiver, new IntentFilter(Const.MESSAGE_RECEIVER), RECEIVER_EXPORTED);
        } else {
            registerReceiver(messageReceiver, new IntentFilter(Const.MESSAGE_RECEIVER));
        }
        // Broadcasts sent while paused are not received, so the badge is recounted once on every
        // resume.
        checkMessageCounter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume. Each onPause follows an onResume, so the receiver
        // is always registered at this point.
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onDestroy() {
        // Services are stopped, the keep-awake flag is cleared, the app-open flag is reset and the
        // connectivity receiver from onCreate is unregistered.
        super.onDestroy();
        stopServicesAndRemoveNotification();
        isActivityRunning = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        singleton.setAppOpen(false);
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press and only closes.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            // With no tracking service running, back simply finishes. With it running, the save
            // dialog appears only when the singleton's show-tracking flag is set; otherwise the
            // screen finishes.
            if (!isServiceRunning(GpsService.class)) {
                finish();
                return;
            }
            if(singleton.isShowTracking()){
                SaveTrackingCustomAlertDialog();
            }else {
                singleton.setShowTracking(false);
                finish();
            }
        }
    }

    /**
     * Each call starts a new asynchronous load. A later success overwrites mInterstitialAd and
     * attaches its own callbacks.
     */
    private void inItInterstitialAd() {

        InterstitialAd.load(this, getString(R.string.interstitial_id_admob), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // After the ad closes, the pending screen opens. The else branch passes no
                        // ad to checkAndLunchActivity, so it cannot chain into a second ad.
                        if (isSimpleActivity) {
                            startActivity(targetActivity);
                        } else {
                            checkAndLunchActivity(targetActivity, null);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // An interstitial can be shown only once, so the reference is dropped as
                        // soon as it appears. The counter logic then sees no ad until a new load
                        // succeeds.
                        mInterstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Only free users who are online trigger a load. Otherwise mInterstitialAd keeps whatever it
     * held.
     */
    private void requestInterstitial() {
        if (prefs.getAppUserType() == Const.FreeUser && ConnectionDetector.isConnectingToInternet(this)) {
            inItInterstitialAd();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Marks the tapped item as checked. The method returns true for every item, so the drawer
        // shows it as selected.
        menuItem.setChecked(true);
        switch (menuItem.getItemId()) {
            case R.id.nav_settings:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            case R.id.nav_how_to_use: {
                infoDialog("","");
                break;
            }
            case R.id.share_app: {
                shareAppClick();
                break;
            }
            case R.id.rate_us: {
                rateUsClick();
                break;
            }
            case R.id.more_apps: {
                moreAppsClick();
                break;
            }
            case R.id.privacy_policy: {
                privacyPolicyClick();
                break;
            }
            case R.id.change_screen_orienation: {
                // Flips the requested orientation based on the current configuration, so repeated
                // taps alternate between portrait and landscape.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
            case R.id.track_info: {
                startActivity(new Intent(MainActivity.this, TrackingInfoActivity.class));
                break;
            }
            // The drawer has two language entries: one opens a dialog from the application's
            // switcher, the other opens a full screen.
            case R.id.nav_language: {
                MainApplication.languageSwitcher.showChangeLanguageDialog(this);
                break;
            }
            case R.id.navChangeLanguage: {
                startActivity(new Intent(MainActivity.this, ChangeAppLanguageActivity.class));
                break;
            }
            case R.id.large_digital_meter: {
                startActivity(new Intent(MainActivity.this, SpeedTextOnlyActivity.class));
                break;
            }
            case R.id.nav_digital_meter: {
                singleton.setInclinometer(false);
                startActivity(new Intent(MainActivity.this, DigitalSpeedActivity.class));
                break;
            }
            case R.id.nav_inclometer_meter: {
                singleton.setInclinometer(true);
                startActivity(new Intent(MainActivity.this, DigitalSpeedActivity.class));
                break;
            }
            case R.id.navUpgradeToPremium:
                startActivity(new Intent(MainActivity.this, RemoveAdBySubscriptionActivity.class));
                break;
        }
        // The drawer closes after any item, including ids that match no case.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    public void SaveTrackingCustomAlertDialog() {
        // The dialog is inflated with a null parent, so its layout parameters come from the dialog
        // window set up below.
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        TextView description = view.findViewById(R.id.description);
        Button saveButton = view.findViewById(R.id.save);
        Button rateNowButton = view.findViewById(R.id.RateNow);
        Button dontSaveButton = view.findViewById(R.id.dontSave);
        Button runInBackgroundButton = view.findViewById(R.id.runInBackground);
        // From Android O the description text is replaced and the run-in-background button is
        // hidden, leaving save, don't-save, cancel and rate-now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            description.setText(getResources().getString(R.string.doYouWantToSaveTracking));
            runInBackgroundButton.setVisibility(View.GONE);
        }
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // The transparent window background leaves only the inflated layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                    // When the service is running, it is stopped with speed-in-notification turned
                    // off and the screen is finished. Any exception in this handler also ends in
                    // finish().
                    if (isServiceRunning(GpsService.class)) {
                        singleton.setShowSpeedInNotification(false);
                        stopService(new Intent(MainActivity.this, GpsService.class));
                        finish();
                    }
                    // After the check: SaveTrackingData stops the service, so the check would fail.
                    SaveTrackingData();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dontSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tracking data is cleared before the service stops, so nothing from this
                    // session is stored.
                    GpsService.clearTracking();
                    alertDialog.dismiss();
                    if (isServiceRunning(GpsService.class)) {
                        singleton.setShowSpeedInNotification(false);
                        stopService(new Intent(MainActivity.this, GpsService.class));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
        runInBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the activity and does not stop GpsService itself.
                alertDialog.dismiss();
                finish();
            }
        });
        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rating flow but leaves the dialog open.
                rateUsClick();
            }
        });
    }

    private void SaveTrackingData() {
        // Starts empty, so a null or empty stored history still yields a one-item list after the
        // append.
        ArrayList<GpsSpeedometerModel> list = new ArrayList<GpsSpeedometerModel>();
        String historyListString = "";
        if (prefs.getHistoryList() != null && !prefs.getHistoryList().equals("")) {
            historyListString = prefs.getHistoryList();
            Gson gson = new Gson();
            // The TypeToken subclass keeps the generic element type, so Gson builds
            // GpsSpeedometerModel objects rather than untyped maps.
            Type type = new TypeToken<List<GpsSpeedometerModel>>() {
            }.getType();
            list = gson.fromJson(historyListString, type);
        }
        // One record is built from GpsService's static values and the current unit. For example, a
        // stored list of two trips becomes three, and the whole list is written back as one JSON
        // string.
        GpsSpeedometerModel gpsSpeedometerModel = new GpsSpeedometerModel();
        gpsSpeedometerModel.setAvgSpeed(GpsService.avgSpeedWithOutMultiplier);
        gpsSpeedometerModel.setMaxSpeed(GpsService.maxSpeedWithOutMultiplier);
        gpsSpeedometerModel.setDate(Utility.getCurrentDate());
        gpsSpeedometerModel.setDistance(GpsService.distanceInMeter);
        gpsSpeedometerModel.setTimeExecution(GpsService.totalTimeResult);
        gpsSpeedometerModel.setCurrentSpeedUnit(prefs.getSpeedUnit());
        gpsSpeedometerModel.setTrackingName("Tracking#" + Utility.getCurrentTime());
        // The location list is attached only when it exists, so a record can be saved without a
        // path.
        if (GpsService.mLocationArrayList != null) {
            gpsSpeedometerModel.setmLocationArrayList(GpsService.mLocationArrayList);
        }
        list.add(gpsSpeedometerModel);
        Gson gson = new Gson();
        String jsonText = gson.toJson(list);
        prefs.setHistoryList(jsonText);
        Utility.Toast(MainActivity.this, getResources().getString(R.string.trackingSaved));
        // The record has already been serialized and stored by this point, so clearing the
        // service's tracking data doesn't affect what was saved.
        GpsService.clearTracking();
        savtrackingTextview.setText(getResources().getString(R.string.startTrackingNewLine));
        stopService(new Intent(MainActivity.this, GpsService.class));
    }

    private void RateUsDialog() {
        // While offline the prompt neither shows nor advances its launch count.
        if (!ConnectionDetector.isConnectingToInternet(this)) {
            return;
        }
        // After three rate-now taps the prompt is never shown again.
        if (prefs.getRateClickCount() >= 3) {
            return;
        }
        // The count rises on every online launch that reaches this point, and the dialog shows
        // when it is a multiple of 3. From 0 it shows, skips at 1 and 2, and shows again at 3.
        if (prefs.getCount() % 3 == 0) {
            View view = getLayoutInflater().inflate(R.layout.rate_us_dialog_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            Button rateNowButton = view.findViewById(R.id.RateNow);
            final AlertDialog alertDialog = builder.create();
            rateNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each rate-now tap adds one toward the limit of three checked above.
                    prefs.setRateClickCount(prefs.getRateClickCount() + 1);
                    rateUsClick();
                    alertDialog.dismiss();
                }
            });
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();
            prefs.setCount(prefs.getCount() + 1);
        } else {
            prefs.setCount(prefs.getCount() + 1);
        }
    }

    private void startEngineSound() {
        try {
            MediaPlayer mMediaPlayer = new MediaPlayer();
            // openFd gives an offset and length inside the package file. Both are passed on so the
            // player reads only this asset's bytes.
            AssetFileDescriptor descriptor = getAssets().openFd("sound/start_sound.mp3");
            long start = descriptor.getStartOffset();
            long end = descriptor.getLength();
            mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), start, end);
            // The descriptor can be closed once setDataSource returns, and prepare() runs
            // synchronously on this thread.
            descriptor.close();
            mMediaPlayer.prepare();
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
            // On completion the player resets and releases itself, since no field keeps a
            // reference to it.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.reset();
                    player.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void checkNotificationIntent() {
        View view = getLayoutInflater().inflate(R.layout.exit_from_notification_dialog_layout, null);
        Button exitButton = view.findViewById(R.id.exitBtn);
        LinearLayout cancel = view.findViewById(R.id.cancel);
        // The dialog can't be cancelled by back or an outside tap; the user must choose exit or
        // cancel.
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setView(view).setCancelable(false).create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopServicesAndRemoveNotification();
                // GpsService is also stopped here explicitly, after the general service shutdown,
                // if it is still running.
                if (isServiceRunning(GpsService.class)) {
                    stopService(new Intent(MainActivity.this, GpsService.class));
                }
                alertDialog.dismiss();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void initAnimation() {

        zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomout = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        // The two listeners start each other's animation, so the star pulses in and out while
        // isAnimationRun stays true.
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAnimationRun)
                    rattingStar.startAnimation(zoomout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        zoomout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAnimationRun)
                    rattingStar.startAnimation(zoomin);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rattingStar.startAnimation(zoomin);
    }

    @Override
    protected void onStop() {
        // Clearing the flag lets the running zoom finish without queuing the next one.
        isAnimationRun = false;
        super.onStop();
    }

    private void setMessageForAboveOreoDevice() {
        TextView infoText = findViewById(R.id.infoText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Legacy HTML mode turns the resource's markup into styled text. Tapping it opens the
            // longer explanation in infoDialog.
            infoText.setText(HtmlCompat.fromHtml(getResources().getString(R.string.speedometerNotWorkingTitleMessage), HtmlCompat.FROM_HTML_MODE_LEGACY));
            infoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoDialog(getResources().getString(R.string.speedometerNotWorking), getResources().getString(R.string.speedometerAlertMessageForAboveOreoDevices));
                }
            });
        } else {
            // Before Android O the notice is hidden entirely.
            infoText.setVisibility(View.GONE);
        }
    }

    private void getAdminDetail() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
        progressDialog.show();
        // Non-cancelable, so the only way it closes is a dismiss call in one of the response paths
        // below.
        progressDialog.setCancelable(false);
        // Spaces in the base URL are percent-encoded, because Volley does not encode them itself.
        final String url = (getString(R.string.baseUrl) + "getAdminDetail.php").replace(" ", "%20");
        Utility.logCatMsg("Request Url " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Utility.logCatMsg("getAdminDetail Response " + response.toString());

                    // When the error flag is true, the message is only logged and chat does not
                    // open. The progress dialog still closes after the try block.
                    if (response.getBoolean("error")) {
                        Utility.logCatMsg("message " + response.get("message"));
                    } else {
                        JSONObject jsonObject = response.getJSONObject("result");
                        String userId = jsonObject.getString("id");
                        String userName = jsonObject.getString("name");
                        String fcmId = jsonObject.getString("fcmId");
                        Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                        intent.putExtra("receiverId", userId);
                        intent.putExtra("receiverName", userName);
                        intent.putExtra("receiverFcmId", fcmId);
                        // The chat id is turned into a string by concatenation, whatever type
                        // getChatId returns.
                        intent.putExtra("chatId", "" + prefs.getChatId());
                        startActivity(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.Toast(MainActivity.this, getResources().getString(R.string.errorOccuredTryAgain));
                    Utility.logCatMsg("Error occurred at getAdminDetail " + e.getMessage());
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.logCatMsg("Error " + error.getMessage());
                progressDialog.dismiss();
            }
        });
        ((MainApplication) getApplication()).getRequestQueue().add(request);
    }

    private void checkForNewMessages() {
        /*
         send chat id and lastSeenMsgId.
         It will return if there is any msg coming else blank
         */

        String url = (getString(R.string.baseUrl) + "checkNewMessages.php?chatId=" + prefs.getChatId() +
                "&msgId=" + prefs.getLastSeenMsgId()).replace(" ", "%20");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The helper is created once per response and reused for every insert in the loop.
                DatabaseHelper databaseHelper = new DatabaseHelper(MainActivity.this);
                try {
                    Utility.logCatMsg("checkNew Message for user Response " + response.toString());
                    if (response.getBoolean("error")) {
                        Utility.logCatMsg("message " + response.get("message"));
                        // On a server error flag, the badge is still recounted from what the local
                        // table already holds.
                        checkMessageCounter();
                    } else {
                        JSONArray jsonArray = response.getJSONArray("result");
                        // Each message is stored locally and lastSeenMsgId moves to its id, so the
                        // next request starts after it. If parsing fails partway, the earlier
                        // messages stay stored and the marker points at the last one saved.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            String userId = temp.getString("userId");
                            String chatId = temp.getString("chatId");
                            String msgId = temp.getString("msgId");
                            String fcmId = temp.getString("userFCMID");
                            String name = temp.getString("userName");
                            String msg = temp.getString("message");
                            String msgType = temp.getString("msgType");
                            String appName = temp.getString("appName");
                            String createdOn = temp.getString("createdOn");

                            // Adding chat msg to local SQLite table
                            ModelMsg dbMessage = new ModelMsg(0, msgId, chatId, "0", createdOn, msg, msgType, userId, prefs.getUserId());
                            databaseHelper.insertIntoTblMsg(dbMessage);
                            prefs.setLastSeenMsgId(msgId);
                            // The badge is recounted after each insert, not once after the loop.
                            checkMessageCounter();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utility.Toast(MainActivity.this, getResources().getString(R.string.errorOccuredTryAgain));
                    Utility.logCatMsg("Error occurred at checkNewMessageForUsers " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.logCatMsg("Error " + error.getMessage());
            }
        });
        ((MainApplication) getApplication()).getRequestQueue().add(request);
    }

    void checkMessageCounter() {
        // Without a user id the badge is left untouched.
        if (prefs.getUserId() != null) {
            TextView messageCounterTv = findViewById(R.id.messageCounterTv);
            int counter = new DatabaseHelper(MainActivity.this).getUnSeenMsgCount(prefs.getUserId());
            // The badge is hidden first and shown again only for a positive count, so zero unseen
            // messages leaves it hidden.
            messageCounterTv.setVisibility(View.GONE);
            if (counter > 0) {
                messageCounterTv.setText("" + counter);
                messageCounterTv.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void loadNativeAd() {
        // The loader is built on every call, but a load request is sent only for free users who
        // are online.
        AdLoader adLoader = new AdLoader.Builder(this, this.getResources().getString(R.string.admob_native_advance_id))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        TemplateView template = findViewById(R.id.my_template);
                        template.setNativeAd(ad);
                        template.setVisibility(View.VISIBLE);
                    }
                }).build();

        if ((prefs.getAppUserType() == Const.FreeUser) && (ConnectionDetector.isConnectingToInternet(this))) {
            // The ad container becomes visible before any ad arrives. The template inside becomes
            // visible only when onNativeAdLoaded receives one.
            findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
            adLoader.loadAd(new AdRequest.Builder().build());
        }

    }

}
