/*
 * Resolves the storage root, which is external storage when it is mounted and the download cache
 * directory otherwise, and creates a Download directory under it.
 */
package com.telrolin.brtest.brtest;

import android.os.Environment;

import java.io.File;

public class StoragePaths
{
    public static final String TAG = StoragePaths.class.getSimpleName();

    public static String getDownloadDir()
    {
        final String dirName = "/Download";
        File dir = new File(getStorageRoot() + dirName);
        // mkdir creates only the final directory; the path is returned whether or not it now
        // exists.
        if (!dir.exists())
            dir.mkdir();
        return getStorageRoot() + dirName;
    }

    public static String getStorageRoot()
    {
        String state = Environment.getExternalStorageState();
        // Without mounted external storage the download cache directory is used.
        if(state.equals(Environment.MEDIA_MOUNTED))
        {
            File f = Environment.getExternalStorageDirectory();
            return f.toString();
        }
        else
        {
            File f = Environment.getDownloadCacheDirectory();
            return f.toString();
        }
    }
}
