// Stand-in for the LeadBolt install-tracking SDK, which this build cannot have: it only logs.
package com.leadbolt;

import android.content.Context;
import android.util.Log;

public class AppTracker
{
    public static void trackInstall(Context context)
    {
        Log.i("LeadBolt", "install tracked: " + context.getPackageName());
    }
}
