/*
 * Builds the app's audio cache folder under Android/data/<package name> on external storage,
 * creating it when it is missing.
 */
package com.quavidex.btsmartaudio.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ExternalCacheDir {

    private static final String EXTERNAL_AUDIO_CACHE_DIR = "audio";
    private static final String tag = ExternalCacheDir.class.getSimpleName();

    public static File getCacheDir(Context context) {
        return getOrCreateDir(context, EXTERNAL_AUDIO_CACHE_DIR);
    }

    private static File getOrCreateDir(Context context, String child) {
        final File baseDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        final File cacheDir = new File(new File(baseDir, context.getPackageName()), child);

        // Returns null only when the folder is missing and mkdirs fails. A newly made folder gets
        // an empty .nomedia file so that media scanners skip it; failing to create that file is
        // only logged, and the folder is still returned.
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Log.w(tag, "Unable to create external cache directory");
                return null;
            }
            try {
                new File(cacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.e(tag, "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return cacheDir;
    }
}
