/*
 * Settings screen where the user turns on the speed notification, the speed alarm and the start
 * sound, and picks speed units, a distance unit, a speed limit, a font and a text color. Each
 * control saves its choice to SharedPrefs when it changes. The notification and alarm switches
 * also set flags on the Singleton instance and start GpsService in the foreground if it is not
 * already running. Listeners are attached before the saved values are loaded into those two
 * switches, so a saved value that differs from the switch's current state runs the listener and
 * its permission and GPS checks. An intent whose extra "alarm" equals "clicked" offers a dialog
 * that turns the alarm off, both at creation and through onNewIntent.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.ConnectionDetector;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.adapter.FontsTextAdapter;
import com.telrorix.apps.digital.gps.speedometer.offline.colorPickerWork.ColorPicker;
import com.telrorix.apps.digital.gps.speedometer.offline.services.GpsService;

public class SettingActivity extends BaseActivity {

    SwitchCompat notificationTB, alaramTB;
    SwitchCompat startSoundToggle;
    /**
     * Persistent store that each switch, spinner and picker here reads its starting value from and
     * writes its changes to.
     */
    SharedPrefs prefs;
    Spinner speedSpinner, speed_unit_spinner, coveredDistanceSpeedSnitSpinner, speed_limit_spinner;
    /**
     * In-memory flags that the notification and alarm switches set together with prefs.
     */
    Singleton singleton;
    TextView textDialogUnit, textSpeedAlaram, textStartAppSound, textNotification, speedAlarmLimit, textFont, speedTextColor;
    ImageView fontColor;
    private RewardedAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_settings);
        singleton = Singleton.getInstance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationTB = findViewById(R.id.notificationToggle);
        alaramTB = findViewById(R.id.speedAlaramToggle);
        startSoundToggle = findViewById(R.id.startSoundToggle);
        prefs = new SharedPrefs(SettingActivity.this);
        textDialogUnit = findViewById(R.id.textDialogUnit);
        textSpeedAlaram = findViewById(R.id.textSpeedAlaram);
        textStartAppSound = findViewById(R.id.textStartAppSound);
        textNotification = findViewById(R.id.textNotification);
        speedAlarmLimit = findViewById(R.id.speedAlarmLimit);
        textFont = findViewById(R.id.textFont);
        speedTextColor = findViewById(R.id.speedTextColor);
        fontColor = findViewById(R.id.fontTextColor);

        setFontsList();
        // Free users see only the locked label, and the color swatch's click handler below sends
        // them to the subscription screen instead of the picker.
        if(prefs.getAppUserType()==Const.FreeUser){
            speedTextColor.setText(Html.fromHtml(getResources().getString(R.string.textColorLockedUpgradeToPremium)));
        }


        notificationTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isNotificationOn) {
                if (isNotificationOn) {

                    // Without both location permissions the switch is forced back off. With them,
                    // the service is started only when GPS is on and the service is not already
                    // running.
                    if (hasPermissions(SettingActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        if (checkGps()) {
                            if (!Utility.isMyServiceRunning(SettingActivity.this, GpsService.class)) {
                                // Set before the service is started; it is set again below in
                                // every case that reaches the end of the method.
                                singleton.setShowSpeedInNotification(isNotificationOn);
                                ContextCompat.startForegroundService(SettingActivity.this, new Intent(SettingActivity.this, GpsService.class));

                            }
                        }
                    } else {
                        // setChecked(false) from inside this listener does not run it again, so
                        // false is stored here and the ON this call came with is not.
                        notificationTB.setChecked(false);
                        prefs.setSpeedInNotification(false);
                        return;
                    }
                }

                // Reached when switching off, and when switching on with permissions granted. That
                // includes the case where checkGps() returned false, so ON is then saved without
                // starting the service.
                singleton.setShowSpeedInNotification(isNotificationOn);
                prefs.setSpeedInNotification(isNotificationOn);
            }
        });

        //Initialize notification switchbutton value
        notificationTB.setChecked(singleton.isShowSpeedInNotification());
        // Set before its listener is attached below, so this initial value from the Singleton
        // neither runs the alarm listener nor touches prefs.
        alaramTB.setChecked(singleton.isSpeedAlaramEnable());

        // Same permission and GPS steps as the notification switch, except that turning the alarm
        // off also stops any beep.
        alaramTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isSpeedAlaramOn) {
                if (isSpeedAlaramOn) {

                    if (hasPermissions(SettingActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (checkGps()) {
                            if (!Utility.isMyServiceRunning(SettingActivity.this, GpsService.class)) {
                                ContextCompat.startForegroundService(SettingActivity.this, new Intent(SettingActivity.this, GpsService.class));

                            }

                            // Saved here as soon as GPS is on; the same value is saved again at
                            // the end of the method.
                            prefs.setSpeedAlarm(isSpeedAlaramOn);
                        }
                    } else {
                        // setChecked(false) from inside this listener does not run it again, so
                        // false is stored here and the ON this call came with is not.
                        alaramTB.setChecked(false);
                        prefs.setSpeedAlarm(false);
                        return;
                    }
                }

                // As with the notification switch, this is also reached when permissions are
                // granted but GPS is off, so the alarm is still enabled in memory and in prefs.
                singleton.setSpeedAlaramEnable(isSpeedAlaramOn);

                // Only the off case stops the beep, so switching the alarm off silences it right
                // away.
                if (!singleton.isSpeedAlaramEnable()) {
                    GpsService.stopBeep();
                }


                prefs.setSpeedAlarm(isSpeedAlaramOn);
            }
        });

        // Runs after the alarm listener is attached, so the dialog's Off button goes through that
        // listener. It runs before the saved values below are loaded into the switches.
        TurnOffSpeedAlarmDialog();


        // The notification and alarm switches already have listeners, so loading a value that
        // differs from their current state runs them; with permissions missing, a saved ON turns
        // back to OFF. startSoundToggle is set before its listener is attached, so loading it
        // saves nothing.
        notificationTB.setChecked(prefs.isSpeedInNotification());
        alaramTB.setChecked(prefs.isSpeedAlarmActive());
        startSoundToggle.setChecked(prefs.isStartAppSound());

        startSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isStartAppSound) {
                prefs.setStartAppSound(isStartAppSound);
            }
        });


        singleton.setShowTracking(true);


        speedSpinner = findViewById(R.id.speed_spinner);
        speed_unit_spinner = findViewById(R.id.speed_unit_spinner);
        coveredDistanceSpeedSnitSpinner = findViewById(R.id.coveredDistanceSpeedSnitSpinner);
        speed_limit_spinner = findViewById(R.id.speed_limit_spinner);

        // Both speed spinners share this array but each gets its own adapter. The selection is
        // restored by matching the saved string, so a saved unit that is not one of these three
        // gives position -1.
        CharSequence[] speeds = {singleton.KMPH, singleton.MPH, singleton.KNOT};
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, speeds);
        speedSpinner.setAdapter(adapter);
        // Set before the listener is attached, but a Spinner reports its first selection after
        // layout, so the listener still writes the restored value back once.
        speedSpinner.setSelection(adapter.getPosition(prefs.getSpeedLimitUnit()));
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // The text shown is what gets saved, so the saved unit always equals one of the
                // Singleton strings, which the restore above looks up.
                prefs.setSpeedLimitUnit(item.toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<CharSequence> speedUnitArrayAdaptor = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, speeds);
        speed_unit_spinner.setAdapter(speedUnitArrayAdaptor);
        // Restored by string in the same way as the speed-limit unit spinner, but from a separate
        // preference.
        speed_unit_spinner.setSelection(speedUnitArrayAdaptor.getPosition(prefs.getSpeedUnit()));
        speed_unit_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                        String selectedUnit = adapterView.getItemAtPosition(i).toString();
                prefs.setSpeedUnit(selectedUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Distance offers only two units, restored by string from their own preference.
        CharSequence[] coveredDistanceUnit = {singleton.KM, singleton.Miles};
        ArrayAdapter<CharSequence> coveredDistanceUnitArrayAdaptor = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,coveredDistanceUnit);
        coveredDistanceSpeedSnitSpinner.setAdapter(coveredDistanceUnitArrayAdaptor);
        coveredDistanceSpeedSnitSpinner.setSelection(coveredDistanceUnitArrayAdaptor.getPosition(prefs.getCoveredDistanceSpeedUnit()));
        coveredDistanceSpeedSnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                String selectedUnit = adapterView.getItemAtPosition(i).toString();
                prefs.setCoveredDistanceSpeedUnit(selectedUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The entries come from a string resource while the saved limit is an int, so the limit is
        // turned into text to find its position: a saved 80 looks up "80".
        String[] speedLimitArray = getResources().getStringArray(R.array.speed_limit);
        ArrayAdapter<String> speedLimitSpinerAdaptor = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, speedLimitArray);
        speed_limit_spinner.setAdapter(speedLimitSpinerAdaptor);
        speed_limit_spinner.setSelection(speedLimitSpinerAdaptor.getPosition("" + prefs.getSpeedLimit()));
        speed_limit_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Reverses that lookup: each entry must parse as an integer, or parseInt throws
                // NumberFormatException.
                Integer selectedItem = Integer.parseInt(adapterView.getItemAtPosition(i).toString());
                prefs.setSpeedLimit(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        textFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontsAlertDialog();

            }
        });

        fontColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap target is the color swatch, not the label. Free users are sent to the
                // subscription screen, which in turn needs a connection.
                if (prefs.getAppUserType() == Const.FreeUser) {
                    launchRemoveAdBySubscriptionActivity();
                } else {
                    coloredAlertDialog();
                }

            }
        });

        // Restores the saved tint and font. prefs.getFont() is an index into fontsList, the same
        // list whose grid positions the font dialog saves, so it must stay within the list's size.
        int color = prefs.getColor();
        fontColor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        textFont.setTypeface(fontsList.get(prefs.getFont()));

    }

    /**
     * Asks whether to watch a video ad. Watch goes on only with a connection and shows a toast
     * otherwise; No only closes the dialog.
     */
    private void rewardedVideoAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle("Unlock this Feature")
                .setMessage("You can unlock this feature by watching video Ad")
                .setPositiveButton("Watch Video AD", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (isConnectingToInternet()) {
                            loadRewardedVideoAd();
                        } else {
                            Utility.Toast(SettingActivity.this, "No Internet Connection, Turn On Your InterNet And Try Agin.");
                        }
                    }
                })
                .setNegativeButton("No,Thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }


    int adCounter = 0;

    /**
     * Starts the foreground service again when the notification switch is on, permissions are
     * granted and the service is not running. Unlike the switch listener, no GPS check is made
     * here.
     */
    @Override
    protected void onResume() {

        if (notificationTB.isChecked()) {
            if (hasPermissions(SettingActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (!Utility.isMyServiceRunning(SettingActivity.this, GpsService.class)) {

                    singleton.setShowSpeedInNotification(true);
                    ContextCompat.startForegroundService(SettingActivity.this, new Intent(SettingActivity.this, GpsService.class));

                }
            }

        }

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog only when the intent has extras, the alarm is enabled in the Singleton and
     * the extra "alarm" is exactly "clicked"; in every other case it does nothing.
     */
    private void TurnOffSpeedAlarmDialog() {
        if (getIntent().getExtras() != null) {
            if (singleton.isSpeedAlaramEnable()) {
                String value = getIntent().getExtras().getString("alarm");
                if (value != null) {
                    if (value.equals("clicked")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        // Not cancelable, so back or a tap outside cannot dismiss it; the user
                        // must choose one of the two buttons.
                        builder.setTitle(getResources().getString(R.string.SpeedAlarm))
                                .setMessage(getResources().getString(R.string.doYouWantToTurnOffSpeedAlarm))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.off), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Goes through the alarm switch listener, which disables
                                        // the alarm in the Singleton, stops the beep and saves
                                        // false. If the switch is already off, no listener runs.
                                        alaramTB.setChecked(false);
                                        // Only the in-memory notification flag is cleared; the
                                        // notification switch and its saved preference keep their
                                        // values.
                                        singleton.setShowSpeedInNotification(false);

                                    }
                                });
                        builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        // Create the AlertDialog object and show it
                        builder.create().show();
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The dialog reads getIntent(), so the alarm notification's intent is made current first.
        setIntent(intent);
        TurnOffSpeedAlarmDialog();
        super.onNewIntent(intent);
    }

    private void coloredAlertDialog() {
        ColorPicker colorPicker = new ColorPicker(SettingActivity.this);
        colorPicker.setRoundColorButton(true);
        colorPicker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
            @Override
            public void setOnFastChooseColorListener(int position, int color) {
                Utility.logCatMsg("setOnFastChooseColorListener");
                // A color of 0 is ignored, so the saved color and the swatch keep their previous
                // value.
                if (color != 0) {

                    prefs.setColor(color);
                    fontColor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }

            }

            @Override
            public void onCancel() {

            }
        });
        colorPicker.show();
    }


    /**
     * Shows a grid of fonts in a dialog. The tapped position is saved as the font index and
     * applied to the label at once.
     */
    private void fontsAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // Inflated without a parent because the dialog supplies its own window.
        View view = inflater.inflate(R.layout.fonts_background_alert_layout, null);
        GridView gridView = view.findViewById(R.id.grid_view);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background leaves only the inflated layout's own background
        // visible. getWindow() is called after create() so that a window exists.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();


        // The adapter is built on fontsList, so grid positions match the indices that
        // fontsList.get() uses.
        FontsTextAdapter adapter = new FontsTextAdapter(SettingActivity.this, fontsList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                prefs.setFont(i);
                textFont.setTypeface(fontsList.get(i));
                // Closes the dialog after a single choice.
                dialog.cancel();
            }
        });
    }



    private void loadRewardedVideoAd() {

        final ProgressDialog pDialog = new ProgressDialog(SettingActivity.this);
        pDialog.setMessage(getResources().getString(R.string.pleaseWaitVideoAdLoading));
        pDialog.setCancelable(false);
        pDialog.show();

    }

    /**
     * Opens the subscription screen only with a connection; otherwise a toast says there is none.
     */
    void launchRemoveAdBySubscriptionActivity() {
        if (ConnectionDetector.isConnectingToInternet(SettingActivity.this)) {
            startActivity(new Intent(SettingActivity.this, RemoveAdBySubscriptionActivity.class));
        } else {
            Utility.Toast(SettingActivity.this, getResources().getString(R.string.noInterNetConnection));
        }
    }
}
