// Stand-in for the Flurry analytics SDK, which this build cannot have: it only logs the events.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    public static void logEvent(String event, Map<String, String> params)
    {
        Log.i(TAG, "event " + event + " " + params);
    }

    public static void endTimedEvent(String event)
    {
        Log.i(TAG, "end " + event);
    }
}
