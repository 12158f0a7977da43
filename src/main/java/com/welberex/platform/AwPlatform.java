/*
 * Static holder for a Context; getAppContext returns null until setAppContext has been called, and
 * KontagentAPI relies on it.
 */
package com.welberex.platform;

import android.content.Context;

/**
 * Keeps the application context for helpers that are given none.
 */
public class AwPlatform
{
    private static Context sAppContext = null;

    public static void setAppContext(Context context)
    {
        sAppContext = context;
    }

    public static Context getAppContext()
    {
        return sAppContext;
    }
}
