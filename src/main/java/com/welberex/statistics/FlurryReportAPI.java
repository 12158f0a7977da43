/*
 * Sends named events with one parameter to FlurryAgent; the overloads turn resource ids or a
 * download state into that event, key and value.
 */
package com.welberex.statistics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.welberex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the game's events to Flurry.
 */
public class FlurryReportAPI
{
    public enum DownloadEventValue
    {
        SCREEN_SHOWN, REQUESTED, CANCELED, FAILED
    }

    public static void ReportEvent(String event, String param, String value)
    {
        Map<String, String> params = new HashMap<String, String>();
        // Each event carries exactly one key-value pair.
        params.put(param, value);
        FlurryAgent.logEvent(event, params);
    }

    public static void ReportEvent(Context context, int eventId, int paramId, String value)
    {
        ReportEvent(context.getString(eventId), context.getString(paramId), value);
    }

    public static void ReportDownloadEvent(Context context, DownloadEventValue value, String error)
    {
        // The enum name becomes the key: FAILED with error timeout sends FAILED=timeout; a null
        // error becomes an empty string.
        ReportEvent(context.getString(R.string.DownloadEvent), value.name(), error == null ? "" : error);
    }

    public static void EndTimedEvent(String event)
    {
        FlurryAgent.endTimedEvent(event);
    }
}
