/*
 * Reads eight boolean flags from the application meta-data into static fields when Init runs, and
 * exposes each through a getter. All getters return false before Init and for any key that is
 * absent, because Bundle.getBoolean defaults to false, also when the stored value is not a
 * boolean.
 */
package com.welberex;

import android.content.Context;
import android.os.Bundle;

/**
 * The build's feature flags, read once from the application's meta-data; an absent flag is off.
 */
public class SupportedFeaturesHelper
{
    private static boolean sAutorotate;
    private static boolean sAmazon;
    private static boolean sApkExpansions;
    private static boolean sFlurryReportFromEngine;
    private static boolean sKontagent;
    private static boolean sLeadBolt;
    private static boolean sGettingReferrer;
    private static boolean sWelberexProperties;

    public static void Init(Context context)
    {
        Bundle metadata = BaseGameActivity.GetAppMetadata(context);
        // Missing meta-data is replaced by an empty Bundle so every flag reads as false instead of
        // failing.
        if (metadata == null)
            metadata = new Bundle();
        sAutorotate             = metadata.getBoolean("AutorotateSupported");
        sAmazon                 = metadata.getBoolean("AmazonVersion");
        sApkExpansions          = metadata.getBoolean("ApkExpansionsSupported");
        sFlurryReportFromEngine = metadata.getBoolean("FlurryReportFromEngineEnabled");
        sKontagent              = metadata.getBoolean("KontagentEnabled");
        sLeadBolt               = metadata.getBoolean("LeadBoltSupported");
        sGettingReferrer        = metadata.getBoolean("GettingReferrerEnabled");
        sWelberexProperties     = metadata.getBoolean("WelberexPropertiesEnabled");
    }

    /**
     * Each getter returns the value cached by the last Init call, without reading the meta-data
     * again.
     */
    public static boolean isAutorotateSupported()            { return sAutorotate; }
    public static boolean isAmazonVersion()                  { return sAmazon; }
    public static boolean isApkExpansionsSupported()         { return sApkExpansions; }
    public static boolean isFlurryReportFromEngineEnabled()  { return sFlurryReportFromEngine; }
    public static boolean isKontagentEnabled()               { return sKontagent; }
    public static boolean isLeadBoltSupported()              { return sLeadBolt; }
    public static boolean isGettingReferrerEnabled()         { return sGettingReferrer; }
    public static boolean isWelberexPropertiesEnabled()      { return sWelberexProperties; }
}
