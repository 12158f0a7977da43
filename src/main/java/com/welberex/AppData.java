/*
 * Holds one process-wide PackFilesManager; Init must run first, since GetPackFilesManager returns
 * null until then.
 */
package com.welberex;

import android.content.Context;

public class AppData
{
    private static PackFilesManager sPackFilesManager = null;

    public static void Init(Context context)
    {
        sPackFilesManager = new PackFilesManager(context);
    }

    public static PackFilesManager GetPackFilesManager()
    {
        return sPackFilesManager;
    }
}
