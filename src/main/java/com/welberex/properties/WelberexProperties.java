/*
 * Loads key-value pairs from the welberex.properties asset into one static Properties object and
 * logs how many were read.
 */
package com.welberex.properties;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WelberexProperties
{
    private static final String TAG   = WelberexProperties.class.getSimpleName();
    private static final String ASSET = "welberex.properties";

    private static final Properties sProperties = new Properties();

    public static void loadProperties(Activity activity)
    {
        try
        {
            InputStream in = activity.getAssets().open(ASSET);
            try
            {
                // Loads into the same object each time, so repeated calls add or overwrite keys
                // and never remove them.
                sProperties.load(in);
            }
            finally
            {
                in.close();
            }
            Log.d(TAG, "Loaded " + sProperties.size() + " properties: " + sProperties.stringPropertyNames());
        }
        catch (IOException e)
        {
            // On failure the error is logged and previously loaded values stay.
            Log.e(TAG, "Could not load " + ASSET + ": " + e.getMessage());
        }
    }
}
