/*
 * Chooses the resolution and texture format for the game's data and maps download URLs to files in
 * a data folder under the app's external files directory. SetUpGLExtensionsString and
 * SetUpAndCheckResolutions must run before GetTexturesType, ResValuesManager.getUrls or
 * IsDataReady, because the URLs are built from both choices. IsNeedFile and IsDataReady only test
 * whether the local file exists, never its size or content.
 */
package com.welberex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.DisplayMetrics;

import com.azakh.zge.AssetsFileDescriptorData;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The game's data on the device: the resolution and texture format it needs, and where it lies.
 */
public class PackFilesManager
{
    private final Context mContext;
    private String        mGLExtensions  = "";
    private String        mResolution    = "";
    private String        mDisplayResolution = "";

    public PackFilesManager(Context context)
    {
        mContext = context;
    }

    public void SetUpGLExtensionsString(String glExtensions)
    {
        // Lowercased with Locale.US, and type names are matched as given, so they must be
        // lowercase to match; null becomes empty, which matches nothing.
        mGLExtensions = glExtensions == null ? "" : glExtensions.toLowerCase(Locale.US);
    }

    /**
     * The 1-based index of the first texture_compression_types name that is part of a GL
     * extension; one past the last when none is.
     */
    public int GetTexturesType()
    {
        String[] types = mContext.getResources().getStringArray(R.array.texture_compression_types);
        for (int i = 0; i < types.length; i++)
        {
            // Substring match in array order, so earlier names win: with names a then b and both
            // present, 1 is returned.
            if (mGLExtensions.contains(types[i]))
                return i + 1;
        }
        return types.length + 1;
    }

    /**
     * Takes the largest shipped resolution that fits the display held in landscape. When none fits
     * the user is told and false is returned.
     */
    public boolean SetUpAndCheckResolutions(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Normalised to landscape: a 1080x1920 portrait display gives width 1920, height 1080 and
        // the string 1920x1080.
        int width  = Math.max(metrics.widthPixels, metrics.heightPixels);
        int height = Math.min(metrics.widthPixels, metrics.heightPixels);
        mDisplayResolution = width + "x" + height;
        // Cleared first, so after a failed check GetResolution returns an empty string.
        mResolution = "";

        // Takes the first entry in array order that fits, so the array's order decides which
        // fitting size is chosen; entries must be WxH or parseInt throws.
        for (String resolution : activity.getResources().getStringArray(R.array.supported_resolutions))
        {
            String[] size = resolution.split("x");
            if (Integer.parseInt(size[0]) <= width && Integer.parseInt(size[1]) <= height)
            {
                mResolution = resolution;
                return true;
            }
        }

        new AlertDialog.Builder(activity)
            .setTitle(R.string.app_name)
            .setMessage(R.string.UnsupportedResolution)
            .show();
        return false;
    }

    public String GetResolution()
    {
        return mResolution;
    }

    public String GetDisplayResolutionString()
    {
        return mDisplayResolution;
    }

    private File GetDataFolder()
    {
        return new File(mContext.getExternalFilesDir(null), "data");
    }

    public void PrepareDataDirectory()
    {
        GetDataFolder().mkdirs();
    }

    /** The file in the data folder that the URL's file is saved as. */
    public File GetLocalFile(String url)
    {
        // Keeps the text after the last '/': .../1280x720/b/level.dat maps to data/level.dat; a
        // URL without '/' is used whole.
        return new File(GetDataFolder(), url.substring(url.lastIndexOf('/') + 1));
    }

    public boolean IsNeedFile(String url)
    {
        return !GetLocalFile(url).exists();
    }

    public boolean IsDataReady()
    {
        // Rebuilds the URL list on each call, so it reflects the current resolution and texture
        // type.
        for (String url : ResValuesManager.getUrls(mContext, this))
        {
            if (IsNeedFile(url))
                return false;
        }
        return true;
    }

    public String GetDataSDFolderForUpdatableResources()
    {
        // The trailing separator lets callers append a file name directly.
        return new File(mContext.getExternalFilesDir(null), "updatable").getAbsolutePath() + "/";
    }

    public String GetActualLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public AssetsFileDescriptorData GetAssetsFileDescriptorData(String name)
    {
        try
        {
            AssetFileDescriptor descriptor = mContext.getAssets().openFd(name);
            return new AssetsFileDescriptorData(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        }
        catch (IOException e)
        {
            // null when the asset is missing or cannot be opened as a descriptor, as with assets
            // stored compressed.
            return null;
        }
    }
}
