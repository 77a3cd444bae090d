/*
 * Process-wide state holder reached through the static getInstance. The constructor publishes the
 * instance, and onCreate starts the playback service as the process comes up. Activities register
 * and unregister themselves in a list that FinishActivity uses to close them all. Network requests
 * all go through one Volley queue created on first use.
 */
package com.quavidex.btsmartaudio;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quavidex.btsmartaudio.base.DeviceScanBean;
import com.quavidex.btsmartaudio.service.PlayService;

import java.util.ArrayList;

/**
 * The application: holds the open activities, the current music source index, the connected
 * device and the Volley queue, and starts PlayService.
 */
public class BTAudioAplication extends Application {
    private static BTAudioAplication instance;
    /**
     * True until MainActivity has run its one update check.
     */
    public static boolean UPDATE_IS_UPDATE = true;

    /**
     * A list, so an activity added twice is held twice, and each remove drops only one entry.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();
    private int musicIndex;
    private BluetoothDevice mDevice;
    private DeviceScanBean bluetoothDeviceDevice;
    private RequestQueue requestQueue;

    public BTAudioAplication() {
        // Set here, not in onCreate, because AppConstants and BroadcastActions read it in their
        // static initialisers.
        instance = this;
    }

    public static BTAudioAplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started from onCreate, so the service runs as soon as the process starts, before any
        // activity.
        startService(new Intent(this, PlayService.class));
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void FinishActivity() {
        // Loops over a copy, so a removeActivity during finish() cannot break the iteration; clear
        // then empties the list whatever was removed.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public int getMusicIndex() {
        return musicIndex;
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }

    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    public void setmDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    public DeviceScanBean getBluetoothDeviceDevice() {
        return bluetoothDeviceDevice;
    }

    public void setBluetoothDeviceDevice(DeviceScanBean bluetoothDeviceDevice) {
        this.bluetoothDeviceDevice = bluetoothDeviceDevice;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null) {
            // Created lazily with the application context, so the queue is not tied to any
            // activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        request.setTag(tag);
        requestQueue.add(request);
    }
}
