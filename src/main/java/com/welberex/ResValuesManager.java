/*
 * Looks up string resources by name and builds the data file URLs from the download address,
 * PackFilesManager's resolution and texture format, and the file list.
 */
package com.welberex;

import android.content.Context;

public class ResValuesManager
{
    /** The string resource of that name, "" when there is none. */
    public static String getStringValue(Context context, String name)
    {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name.
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The address of each data file: the download address, the resolution, the texture format and
     * the file name.
     */
    public static String[] getUrls(Context context, PackFilesManager packFilesManager)
    {
        String[] types = context.getResources().getStringArray(R.array.texture_compression_types);
        int type = packFilesManager.GetTexturesType();
        // Turns the 1-based type back into an index; with names a, b, type 2 gives b, and type 3,
        // meaning none matched, gives pvr.
        String format = type <= types.length ? types[type - 1] : "pvr";
        String base = context.getString(R.string.download_url) + packFilesManager.GetResolution() + "/" + format + "/";

        String[] files = context.getResources().getStringArray(R.array.download_files);
        String[] urls = new String[files.length];
        for (int i = 0; i < files.length; i++)
            urls[i] = base + files[i];
        return urls;
    }
}
