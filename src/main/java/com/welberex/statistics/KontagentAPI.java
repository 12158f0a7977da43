/*
 * Gives the install a random UUID, saved in the Kontagent preferences on the first call and
 * returned unchanged afterwards.
 */
package com.welberex.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.welberex.platform.AwPlatform;

import java.util.UUID;

public class KontagentAPI
{
    private static final String PREFERENCES_ID = "Kontagent";
    private static final String USER_ID        = "UserID";

    /** This install's id: made on the first call and kept. */
    public static String UserID()
    {
        // Requires AwPlatform.setAppContext to have run; with a null context this call throws.
        SharedPreferences preferences = AwPlatform.getAppContext().getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);
        String id = preferences.getString(USER_ID, null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            // commit saves synchronously before the id is returned.
            preferences.edit().putString(USER_ID, id).commit();
        }
        return id;
    }
}
