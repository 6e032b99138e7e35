/*
 * Shows the privacy policy screen with a link and a get-started button. The button records that
 * the policy was accepted and opens the first screen still needed, in order: notification
 * permission, location permission, then MainActivity. It then closes itself.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;

public class PrivacyPolicyActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape uses its own layout, which must also hold getStarted and linkTextView.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_privacy_policy);
        } else {
            setContentView(R.layout.activity_privacy_policy_land);
        }
        findViewById(R.id.getStarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before any routing, so it is set whichever screen opens next.
                new SharedPrefs(PrivacyPolicyActivity.this).setPrivacyPolicyLinkChecked(true);
                if (!hasNotificationPermission()){
                    startActivity(new Intent(PrivacyPolicyActivity.this,NotificationPermissionActivity.class));
                }
                else if (!hasPermissions(PrivacyPolicyActivity.this, PERMISSIONS)) {
                    startActivity(new Intent(getBaseContext(), PermissionActivity.class));
                } else {
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                }

                finish();

            }
        });
        TextView linkTextView=findViewById(R.id.linkTextView);
        // The label is underlined through HTML so that it reads as a link.
        linkTextView.setText(Html.fromHtml("<p><u>"+getResources().getString(R.string.privacyPolicyTermsAndConditions)+"</u></p>"));
        linkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address comes from a string resource and opens in whatever app handles
                // ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacyPolicyLink))));
            }
        });
    }


}
