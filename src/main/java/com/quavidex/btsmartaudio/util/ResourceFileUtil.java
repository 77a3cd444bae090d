/*
 * Builds the absolute path root/folderName/fileName and creates the folders it needs before
 * returning the path. For example, ("lyrics", null) with root /sdcard returns "/sdcard/lyrics/"
 * and creates that directory.
 */
package com.quavidex.btsmartaudio.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quavidex.btsmartaudio.util.storage.StorageDevice;

import java.io.File;
import java.util.List;

public class ResourceFileUtil {

    /**
     * Static and shared by all callers, and it is never reset once set.
     */
    private static String currentRootDir = null;

    public static String getResourcePath(Context context, String folderName, String fileName) {
        // The root is the first non-removable volume, cached after it is found; the search repeats
        // on each call until one is found, and meanwhile the primary external storage serves.
        if (currentRootDir == null) {
            final List<StorageDevice> list = StorageVolumeFinder.listVolumes(context);
            for (int i = 0; i < list.size(); i++) {
                StorageDevice device = list.get(i);
                if (!device.isRemoveable) {
                    currentRootDir = device.path;
                    break;
                }
            }
        }
        // A null name becomes empty, so the path ends with a separator and names the folder
        // itself.
        fileName = fileName == null ? "" : fileName;
        // String concatenation turns a null folderName into the literal "null" segment.
        String filePath = (currentRootDir == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : currentRootDir) + File.separator + folderName + File.separator + fileName;
        Log.e("ResourceFileUtil", "filePath: " + filePath);
        File file = new File(filePath);
        // When a file name is given, only its parent directories are created and the file itself
        // is not.
        if (!"".equals(fileName)) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        } else {
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return filePath;

    }
}
