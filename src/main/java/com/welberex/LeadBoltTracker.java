/*
 * Reports this app's install to LeadBolt's AppTracker for the given activity.
 */
package com.welberex;

import android.app.Activity;

import com.leadbolt.AppTracker;

public class LeadBoltTracker
{
    public static void TrackApp(Activity activity)
    {
        AppTracker.trackInstall(activity);
    }
}
