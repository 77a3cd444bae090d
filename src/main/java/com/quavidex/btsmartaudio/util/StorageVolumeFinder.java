/*
 * Lists mounted, writable storage volumes by calling StorageManager's getVolumeList, and each
 * volume's getPath, isRemovable and getVolumeState, through reflection. Each volume path becomes a
 * StorageDevice. It is kept only if the folder exists, is a directory and is writable, and its
 * state reports mounted. A reflection failure in the outer try ends the scan, and the devices
 * found up to then are returned.
 */
package com.quavidex.btsmartaudio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.storage.StorageManager;

import com.quavidex.btsmartaudio.util.storage.StorageDevice;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumeFinder {

    @SuppressLint("NewApi")
    public static List<StorageDevice> listVolumes(Context ctx) {
        ArrayList<StorageDevice> devices = new ArrayList<>();

        StorageManager storageManager =
                (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
        try {

            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);
            if( volumes != null )
            {
            for (int i = 0; i < volumes.length; i++) {
                Object storageVolumeElement = volumes[i];

                Method getPath = storageVolumeElement.getClass().getMethod("getPath");
                String path = (String) getPath.invoke(storageVolumeElement);
                StorageDevice dev = new StorageDevice(path);

                // ignore if not exists or not writable
                File pathFile = new File(dev.path);
                // Checked before the state lookup, so unusable paths skip the remaining reflective
                // calls.
                if (!pathFile.exists() || !pathFile.isDirectory() || !pathFile.canWrite()) {
                    continue;
                }

                Method isRemovable = storageVolumeElement.getClass().getMethod("isRemovable");


                // A failing state lookup is only printed; dev.state keeps whatever StorageDevice
                // set, and isMounted decides from that.
                try {
                    Method getState = StorageManager.class.getMethod("getVolumeState", String.class);

                    dev.state = (String) getState.invoke(storageManager, dev.path);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dev.isMounted()) {
                    // The removable flag is read only for volumes that are kept.
                    dev.isRemoveable = (Boolean) isRemovable.invoke(storageVolumeElement);
                    devices.add(dev);
                }



            }
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Only shrinks the list's capacity; an empty list is returned when nothing qualifies or
        // getVolumeList gives null.
        devices.trimToSize();
        return devices;
    }

}
