/*
 * Callback for a click on a view at a given adapter position.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import android.view.View;

public interface ClickListener{
       public void onPositionClicked(View view, int position);
   }
