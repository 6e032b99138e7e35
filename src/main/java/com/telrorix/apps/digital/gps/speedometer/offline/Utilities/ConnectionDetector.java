/*
 * Reports, from the system connectivity service, whether an active network exists and is connected
 * or still connecting. It does not check that the internet can actually be reached.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    /** True when the active network is connected or connecting. */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the device is treated as offline instead of failing.
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
