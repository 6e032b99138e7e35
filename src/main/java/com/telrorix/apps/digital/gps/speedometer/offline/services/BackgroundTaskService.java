/*
 * Runs queued background work through JobIntentService, and its one handled action sends the
 * stored user id and messaging token to the server. A caller builds an Intent with
 * ACTION_UPDATE_FCM_ID and passes it to enqueueWork, which schedules it under JOB_ID. onHandleWork
 * then receives it off the main thread and ignores any other action. The upload is a Volley PUT
 * added to MainApplication's shared request queue, so onHandleWork returns before any response
 * arrives, and the outcome is only logged.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Utility;
import com.telrorix.apps.digital.gps.speedometer.offline.languageWork.MainApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BackgroundTaskService extends JobIntentService {

    /**
     * Every enqueueWork call for this service class must use this same job id.
     */
    static final int JOB_ID = 1000;
    public static String ACTION_UPDATE_FCM_ID = "updateFCM";

    public BackgroundTaskService() {
    }

    @Override
    public void onCreate() {
        Utility.logCatMsg("onCreate BackgroundTaskService");
        super.onCreate();
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, BackgroundTaskService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        // With the constant first, a null action simply matches nothing instead of throwing.
        if (ACTION_UPDATE_FCM_ID.equals(action)) {
            updateFCMOnServer();
        }
    }

    @Override
    public void onDestroy() {
        Utility.logCatMsg("onDestroy BackgroundTaskService");
        super.onDestroy();
    }

    @Override
    public boolean onStopCurrentWork() {
        Utility.logCatMsg("onStopCurrentWork BackgroundTaskService");
        // This returns the superclass decision on whether interrupted work should be retried.
        return super.onStopCurrentWork();
    }

    public void updateFCMOnServer() {
        // The path is joined with no separator, so a baseUrl of base/ gives base/updateFcm.php.
        String url = getString(R.string.baseUrl) + "updateFcm.php";
        Utility.logCatMsg("Request Url " + url);
        SharedPrefs prefs = new SharedPrefs(this);


        // The request body carries two keys: "id" holds the saved user id and "fcmId" holds the
        // saved token.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", prefs.getUserId());
        map.put("fcmId", prefs.getFCMSToken());


        JSONObject params = new JSONObject(map);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Utility.logCatMsg("response : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        ((MainApplication) getApplication()).getRequestQueue()
                .add(jsonObjectRequest);
    }

}
