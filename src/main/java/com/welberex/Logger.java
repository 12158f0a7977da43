/*
 * Writes a message to the Android log at debug level under a tag.
 */
package com.welberex;

import android.util.Log;

public class Logger
{
    public static void Debug(String tag, String message)
    {
        Log.d(tag, message);
    }
}
