/*
 * getModuleUpdates downloads content.xml from the more-games address into the updatable-resources
 * folder on a worker thread, then reports the byte count to the given action on that same thread.
 * startMoreGamesModule opens a page of the same address in whatever app handles the view intent.
 * stopServiceConnection ends a running fetch and suppresses the callback.
 */
package com.welberex.moregames.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.welberex.AppData;
import com.welberex.R;
import com.welberex.SupportedFeaturesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Fetches the more-games content into the updatable-resources folder and opens the more-games
 * pages.
 */
public class NewContentHelper
{
    private static final String TAG          = NewContentHelper.class.getSimpleName();
    private static final String CONTENT_FILE = "content.xml";
    private static final int    DATA_UPDATED = 0;

    private final Activity             mActivity;
    /**
     * Volatile so stopServiceConnection, called from another thread, sees the connection the
     * worker opened.
     */
    private volatile HttpURLConnection mConnection = null;
    private volatile boolean           mStopped    = false;

    public NewContentHelper(Activity activity)
    {
        mActivity = activity;
    }

    private String getAddress()
    {
        // The Amazon flag must be loaded by SupportedFeaturesHelper.Init first, or the other
        // address is used.
        return mActivity.getString(SupportedFeaturesHelper.isAmazonVersion() ? R.string.more_games_url_amazon : R.string.more_games_url);
    }

    public void getModuleUpdates(final MoreGamesAction action)
    {
        final String address = getAddress() + CONTENT_FILE;
        final File target = new File(AppData.GetPackFilesManager().GetDataSDFolderForUpdatableResources(), CONTENT_FILE);
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    mConnection = (HttpURLConnection) new URL(address).openConnection();
                    if (mConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + mConnection.getResponseCode());

                    // Creates the folder tree if absent; the file is overwritten in place.
                    target.getParentFile().mkdirs();
                    int size = 0;
                    InputStream in = mConnection.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    try
                    {
                        byte[] buffer = new byte[8192];
                        // size totals the bytes written, e.g. reads of 8192 and 1000 give 9192.
                        for (int n; (n = in.read(buffer)) > 0; size += n)
                            out.write(buffer, 0, n);
                    }
                    finally
                    {
                        out.close();
                        in.close();
                    }
                    // After a stop the callback is skipped even if the copy completed.
                    if (!mStopped)
                        action.processNewData(DATA_UPDATED, size);
                }
                catch (IOException e)
                {
                    // Failures are only logged; the action is not called.
                    Log.e(TAG, "More-games content not fetched: " + e.getMessage());
                }
            }
        }).start();
    }

    public void startMoreGamesModule(LaunchEnum forWhat)
    {
        // Locale.US keeps lowercasing independent of the device language; MORE_GAMES gives
        // more_games.html.
        Uri page = Uri.parse(getAddress() + forWhat.name().toLowerCase(Locale.US) + ".html");
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

    public void stopServiceConnection()
    {
        mStopped = true;
        // mConnection stays null until getModuleUpdates has opened one.
        if (mConnection != null)
            mConnection.disconnect();
    }
}
