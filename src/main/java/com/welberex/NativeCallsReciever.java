/*
 * Lazily creates one shared instance; each Instance call overwrites its stored activity, so the
 * most recent caller's activity is the one kept.
 */
package com.welberex;

/**
 * Holds the running activity for the calls the native engine makes.
 */
public class NativeCallsReciever
{
    private static NativeCallsReciever sInstance = null;

    private BaseGameActivity mActivity = null;

    public static NativeCallsReciever Instance(BaseGameActivity activity)
    {
        if (sInstance == null)
            sInstance = new NativeCallsReciever();
        sInstance.mActivity = activity;
        return sInstance;
    }
}
