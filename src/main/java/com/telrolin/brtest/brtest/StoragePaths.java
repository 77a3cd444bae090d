package com.telrolin.brtest.brtest;

import android.os.Environment;

import java.io.File;

public class StoragePaths
{
    public static final String TAG = StoragePaths.class.getSimpleName();

    /**
     * Creates Download under the storage root if it is absent. The path is returned whether or not
     * mkdir succeeded.
     */
    public static String getDownloadDir()
    {
        final String dirName = "/Download";
        File dir = new File(getStorageRoot() + dirName);
        if (!dir.exists())
            dir.mkdir();
        return getStorageRoot() + dirName;
    }

    public static String getStorageRoot()
    {
        String state = Environment.getExternalStorageState();
        // "mounted" matches Environment.MEDIA_MOUNTED. Otherwise the download cache directory is
        // used.
        if(state.equals("mounted"))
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
