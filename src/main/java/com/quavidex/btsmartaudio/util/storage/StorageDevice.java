/*
 * Holds the path, mount state and removable flag of one storage volume. isMounted compares the
 * state with the mounted constant.
 */
package com.quavidex.btsmartaudio.util.storage;

import android.os.Environment;

/**
 * One storage volume found by StorageVolumeFinder: its path, its state and whether it can be
 * removed.
 */
public class StorageDevice {
    public String path;
    public String state;
    public boolean isRemoveable;

    public StorageDevice(String path) {
        this.path = path;
    }

    public boolean isMounted() {
        // Calling equals on the constant makes a null state count as not mounted.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
