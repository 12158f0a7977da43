/*
 * Stores the referrer extra of a received broadcast in the user-details preferences and reads it
 * back; a broadcast without that extra changes nothing.
 */
package com.welberex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer that the store hands over at install.
 */
public class ReferralReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null)
        {
            // commit writes synchronously, so the value is saved before onReceive returns.
            context.getSharedPreferences(BaseGameActivity.USER_DETAILS_PREFERENCES_ID, Context.MODE_PRIVATE).edit()
                .putString(BaseGameActivity.REFERRER_PREFERENCES_VALUE_ID, referrer).commit();
        }
    }

    /**
     * Returns an empty string when no referrer was stored.
     */
    public static String Referrer(Context context)
    {
        return context.getSharedPreferences(BaseGameActivity.USER_DETAILS_PREFERENCES_ID, Context.MODE_PRIVATE)
            .getString(BaseGameActivity.REFERRER_PREFERENCES_VALUE_ID, "");
    }
}
