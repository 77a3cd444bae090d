/*
 * Keeps one shared HeadsetManager, created by init with a Context. On creation it asks the
 * Bluetooth adapter which of the A2DP, headset and health profiles is connected, and requests a
 * proxy for the first one found in that order. When the proxy arrives, headsetConnected becomes
 * true if the proxy lists any connected device. It becomes false when the profile service
 * disconnects. Each init call replaces the instance and checks the profiles again.
 */
package com.quavidex.btsmartaudio.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.util.List;

/**
 * Tracks whether a Bluetooth audio profile proxy reports connected devices.
 */
public class HeadsetManager {

    private Context context;
    /**
     * Assigned only by init.
     */
    private static HeadsetManager instance;
    private AudioManager audioManager;

    private static final String TAG = HeadsetManager.class.getSimpleName();

    private HeadsetListener headsetListener;

    public static void init(Context context) {
        instance = new HeadsetManager(context);
    }

    private HeadsetManager(Context context) {
        if (audioManager == null) {

            synchronized (HeadsetManager.class) {

                if (audioManager == null) {

                    this.context = context;
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Runs after context is stored, because it reads context to reach the
                    // Bluetooth service and to request the proxy.
                    connectHeadsetProxy();
                }
            }
        }
    }

    /**
     * Written only from serviceListener callbacks; stays false until a proxy reports at least one
     * connected device.
     */
    private boolean headsetConnected = false;

    /**
     * Passed to getProfileProxy; the framework calls it back once the requested profile service is
     * bound or unbound.
     */
    private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            if (proxy != null) {

                List<BluetoothDevice> devices = proxy.getConnectedDevices();

                if (devices != null) {

                    if (devices != null && devices.size() > 0) {

                        // One connected device is enough; an empty list leaves the flag unchanged.
                        headsetConnected = true;
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Losing the service clears the flag, whichever profile it was.
            headsetConnected = false;
        }
    };


    @SuppressLint("NewApi")
    private void connectHeadsetProxy() {

        BluetoothAdapter adapter = null;

        // On API levels below 18 the adapter stays null and the method returns without requesting
        // a proxy.
        if (Build.VERSION.SDK_INT >= 18) {
            adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        }
        // A device without Bluetooth has no adapter: no proxy is requested.
        if (adapter == null)
            return;

        // Each call returns a BluetoothProfile STATE_* value for that profile.
        int a2dp = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int hfp = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        int health = adapter.getProfileConnectionState(BluetoothProfile.HEALTH);

        // -1 means no profile is connected. Example: A2DP disconnected and headset connected
        // selects BluetoothProfile.HEADSET.
        int use = -1;

        // The first connected profile, in this order, is the one whose proxy is requested.
        if (a2dp == BluetoothProfile.STATE_CONNECTED) {
            use = BluetoothProfile.A2DP;
        } else if (hfp == BluetoothProfile.STATE_CONNECTED) {
            use = BluetoothProfile.HEADSET;
        } else if (health == BluetoothProfile.STATE_CONNECTED) {
            use = BluetoothProfile.HEALTH;
        }

        // When nothing is connected, no proxy is requested and headsetConnected stays false.
        if (use != -1)
            adapter.getProfileProxy(context, serviceListener, use);
    }

    public void setOnHeadsetReceiverListener(HeadsetListener listener) {
        this.headsetListener = listener;
    }


    public interface HeadsetListener {


    }
}
