/*
 * Runs as a foreground service that reads the accelerometer and magnetometer, turns their readings
 * into two tilt angles in degrees, and broadcasts them with flags telling whether each angle is
 * past a limit stored in SharedPrefs. onCreate posts the notification, reads the stored
 * "disporient" value and builds a SensorThread whose constructor registers the sensor listener.
 * From then on each sensor event computes the orientation, smooths roll and pitch through per-axis
 * SensorFilter instances and sends the result through UpdateBoradCastIntent. The static bSwapSens
 * flag, set through setSwap, decides which smoothed value feeds which angle, and onDestroy
 * unregisters the listener through setRunning(false).
 */
package com.telrorix.apps.digital.gps.speedometer.offline.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Singleton;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.activity.MainActivity;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.MainApplication;

import java.util.Arrays;

public class ServiceSensor extends Service {

    private SensorThread threadSensor=null;
    private SharedPreferences prf;
    /**
     * Read once in onCreate: 1 adds 90 degrees to the angle taken from roll, 3 subtracts 90, and
     * any other value leaves it as is. A later change to the preference is not seen until the
     * service is created again.
     */
    private int dsp;
    SharedPrefs prefs;
    Intent boardCastIntent;
    Singleton singleton;
    /**
     * Static, so it is shared by every instance and survives the service. The listener reads it on
     * every event, so a change made through setSwap applies from the next reading.
     */
    public static boolean bSwapSens=false;


    @Override
    public void onCreate() {
        super.onCreate();
        singleton = Singleton.getInstance();
        // showNotification also calls startForeground, so the service enters the foreground before
        // sensors are registered below.
        showNotification();
        prf = PreferenceManager.getDefaultSharedPreferences(this);
        prefs = new SharedPrefs(ServiceSensor.this);
        dsp =prf.getInt("disporient", 0);
        // The first argument is ignored by the constructor, and building the thread already
        // registers the listener, before start() is called.
        threadSensor= new ServiceSensor.SensorThread(null, getBaseContext());
        threadSensor.setRunning(true);
        threadSensor.start();
        // Listener callbacks registered without a Handler run on the main thread, which is busy in
        // onCreate here, so this intent exists before the first event is handled.
        boardCastIntent = new Intent(singleton.getGPS_SENSOR_BROADCAST_ACTION());


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

            // Each start request posts the notification again under the same id 1, so it replaces
            // the one shown rather than adding another.
            showNotification();


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; clients start the service instead.
        return null;
    }
    @Override
    public void onDestroy()
    {
        // A failure while leaving the foreground is only logged, so the listener is still
        // unregistered below.
        try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceSensor.this.stopForeground(true);
                }
                ServiceSensor.this.stopSelf();

        }
        catch (Exception ex)
        {
            Utility.logCatMsg("error "+ex.getMessage());
        }
        // Unregisters both sensors; setRunning(false) is also what makes any event still queued
        // return without broadcasting.
        threadSensor.setRunning(false);
        super.onDestroy();

    }
    public static void setSwap(boolean _bSwapSens)
    {
        bSwapSens=_bSwapSens;
    }

    /**
     * Holds the sensor registration and the matrices and filters used per event. The work happens
     * in SensorListener callbacks, not in this thread's own code.
     */
    public class SensorThread extends Thread{
        private Context cnt;
        private SensorManager sm;
        private Sensor ac;
        private Sensor mg;
        private SensorEventListener sl;
        private float[] rotMxI;
        private float[] rotMiO;
        private float[] inclMx;
        private float[] accVal;
        private float[] magVal;
        private float[] ornVal;
        private SensorFilter sfl;
        private SensorFilter sfb;
        protected float angleX;
        protected float angleY;
        private boolean mRunning;
        /**
         * Arrays of 16 hold 4x4 matrices, a size getRotationMatrix accepts; the three-element
         * arrays hold x, y, z readings and the orientation angles.
         */
        public SensorThread(Object mang, Context c){
            cnt = c;
            rotMxI = new float[16];
            rotMiO = new float[16];
            inclMx = new float[16];
            accVal = new float[3];
            magVal = new float[3];
            ornVal = new float[3];
            // Each filter takes the value at index 6 of an 11-sample sorted window, then averages
            // the last 30 of those. The azimuth filter uses 15, 8 and 60.
            sfl = new SensorFilter(11,6,30,0.01f);
            sfb = new SensorFilter(11,6,30,0.01f);
            sfc = new SensorFilter(15,8,60,0.01f);
            sm = (SensorManager)cnt.getSystemService(SENSOR_SERVICE);
            ac = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mg = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sl = new SensorListener();
            sm.registerListener(sl, ac, SensorManager.SENSOR_DELAY_GAME);
            sm.registerListener(sl, mg, SensorManager.SENSOR_DELAY_GAME);
        }
        /**
         * Passing false unregisters both sensors; passing true only sets the flag and registers
         * nothing.
         */
        public void setRunning(boolean running){
            this.mRunning = running;

            if(!mRunning){
                sm.unregisterListener(sl, ac);
                sm.unregisterListener(sl, mg);
            }
        }
        class SensorListener implements SensorEventListener{
            public void onAccuracyChanged(Sensor sensor, int accuracy){
            }
            public void onSensorChanged(SensorEvent event){
                try {
                    if (mRunning) {

                        // An event carries only one sensor's values, so the other array keeps its
                        // last reading (zeros until its first event), and the matrix is built from
                        // the latest pair.
                        loadNewSensorData(event);
                        SensorManager.getRotationMatrix(rotMxI, inclMx, accVal, magVal);

                        // Swapping Y for Z measures pitch against the device held upright with the
                        // screen facing the user instead of lying flat.
                        SensorManager.remapCoordinateSystem(rotMxI, SensorManager.AXIS_X,
                                SensorManager.AXIS_Z, rotMiO);
                        // Fills azimuth, pitch and roll in radians at indices 0, 1 and 2; the
                        // filters return degrees.
                        SensorManager.getOrientation(rotMiO, ornVal);
                        float balance = (float) sfb.getFilteredVal(ornVal[2]);
                        float slope = (float) sfl.getFilteredVal(ornVal[1]);
                        sfc.getFilteredVal(ornVal[0]);
                        // Unswapped, roll drives angleX and negated pitch drives angleY; for
                        // example dsp 1 with a roll of 10 degrees gives angleX 100.
                        if (!bSwapSens) {

                            angleX = balance;
                            angleY = -slope;


                            switch (dsp) {
                                case 1:
                                    angleX += 90.0f;
                                    break;
                                case 3:
                                    angleX -= 90.0f;
                                    break;
                            }
                        } else {
                            angleX = -slope;
                            angleY = balance;


                            switch (dsp) {
                                case 1:
                                    angleY += 90.0f;
                                    break;
                                case 3:
                                    angleY -= 90.0f;
                                    break;
                            }
                        }
                        // Applied after either branch, so in landscape angleY gets 90 more
                        // whatever bSwapSens is.
                        if(getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE)
                            angleY += 90.0f;


                        // The limits are strict: with a side angle of 30, angleX -35 sets
                        // stopAngleX, while exactly 30 does not.
                        boolean stopAngleX=false,stopAngleY=false;
                        if(angleX>prefs.getSideAngle() || angleX<-prefs.getSideAngle())
                        {
                            stopAngleX=true;
                        }
                        if(angleY>prefs.getBackAngle() || angleY<-prefs.getBackAngle())
                        {
                            stopAngleY=true;
                        }
                        UpdateBoradCastIntent(angleX,angleY,stopAngleX,stopAngleY);
                    }
                }
                catch (Exception ex)
                {
                    // Any failure drops only this event; the next event starts the calculation
                    // again.
                    ex.printStackTrace();
                }
            }

            private void loadNewSensorData(SensorEvent event){
                final int type = event.sensor.getType();
                if(type == Sensor.TYPE_ACCELEROMETER){
                    // Copied so the stored reading stays independent of the event object's values
                    // array.
                    accVal = event.values.clone();
                }
                if(type == Sensor.TYPE_MAGNETIC_FIELD){
                    magVal = event.values.clone();
                }
            }
        }
    }
    /**
     * Outer-class field that stays null until a SensorThread constructor fills it.
     */
    public SensorFilter sfc;

    /**
     * Smooths one angle in three steps: a median over a sliding window, a moving average of those
     * medians, then conversion from radians to degrees. Both windows start as zeros, so early
     * output leans toward 0; with rank 6 of 11, a steady 0.3 rad input gives 0 until five of those
     * values fill the window, then the average climbs over 30 calls.
     */
    public class SensorFilter{
        private float[] arrIn;
        private float[] arrOut;
        private float[] arrAvr;
        private double ret;
        private float k;
        private int r;
        public SensorFilter(int meadInArrSize, int meadianRank, int aver, float koeff){
            k = koeff;
            r = meadianRank;
            arrIn = new float[meadInArrSize];
            arrOut = new float[meadInArrSize];
            arrAvr = new float[aver];
        }
        /**
         * arrIn keeps arrival order; arrOut is rebuilt from it on each call because sorting would
         * destroy that order.
         */
        public double getFilteredVal(float in){
            //shake array
            for(int i = 0; i < arrIn.length-1; i++){
                arrIn[i] = arrIn[i+1];
                arrOut[i] = arrIn[i+1];
            }
            //put new value
            arrIn[arrIn.length-1] = in;
            arrOut[arrIn.length-1] = in;

            //meadian
            Arrays.sort(arrOut);
            double median = arrOut[r];
            // The weights k and 1-k add up to 1, so ret equals the median.
            ret = median*k + median*(1-k);

            //getting aver
            float aver = 0;
            //shake array
            for(int i = 0; i < arrAvr.length-1; i++){
                arrAvr[i] = arrAvr[i+1];
                aver += arrAvr[i];
            }

            arrAvr[arrAvr.length-1] = (float) ret;
            ret = (float) (aver + ret) / arrAvr.length;

            ret = Math.toDegrees(ret);

            return ret;
        }
    }

    /**
     * Reuses one Intent, so each broadcast overwrites the four extras from the previous event; the
     * extra keys come from Singleton.
     */
    private void UpdateBoradCastIntent(float angleX, float angleY,boolean stopAngleX, boolean stopAngleY)
    {



        this.boardCastIntent.putExtra(singleton.getBI_Sensor_AngleX(),angleX);
        this.boardCastIntent.putExtra(singleton.getBI_Sensor_AngleY(),angleY);
        this.boardCastIntent.putExtra(singleton.getBI_Sensor_StopAngleX(),stopAngleX);
        this.boardCastIntent.putExtra(singleton.getBI_Sensor_StopAngleY(),stopAngleY);
        sendBroadcast(boardCastIntent);

    }

    /**
     * Builds an ongoing, silent notification that opens MainActivity with the isFromNotification
     * extra, and puts the service in the foreground under it. Android M and later get an immutable
     * PendingIntent; older versions use FLAG_UPDATE_CURRENT.
     */
    public void showNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("isFromNotification", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_IMMUTABLE
            );
        }
        else{
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }

        String contentTitle = getResources().getString(R.string.speedomterIsRunningClickHereToStop);
        String contentText = getResources().getString(R.string.calculatingSpeedPleaseWait);


        // From Android O the channel's importance, not setPriority, decides how the notification
        // is shown; defaults 0 and a null sound keep it silent on older versions.
        Notification notification = new NotificationCompat.Builder(this,MainApplication.CHANNEL_ID_SENSOR)
                .setSmallIcon(R.drawable.app_icon)
                .setOngoing(true)
                .setDefaults(0)
                .setSound(null)
                .setPriority(Notification.PRIORITY_LOW)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(contentTitle)
                .setContentText(contentText).setAutoCancel(false).build();
        notification.defaults = 0;
        // Id 1 is fixed, so every call updates the same notification.
        ServiceSensor.this.startForeground(1,notification);

    }
}
