/*
 * Static helpers for device state: network connectivity through ConnectivityManager, the Bluetooth
 * adapter and whether it is on through BluetoothManager, and dp-to-pixel conversion from the
 * display density. isNetworkConnected and dp2px use the application singleton; the Bluetooth
 * helpers use the Context passed in.
 */
package com.quavidex.btsmartaudio.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavidex.btsmartaudio.BTAudioAplication;

public class DeviceUtils {

    private static String TAG = DeviceUtils.class.getSimpleName();

    /**
     * 需要权限<br>
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
     **/

    public static boolean isNetworkConnected() {
        // Uses the application context from the singleton, so callers need no Context.
        ConnectivityManager connectivityManager = (ConnectivityManager) BTAudioAplication.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network; a network that is still connecting counts
        // as connected.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 获取蓝牙适配器
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    /**
     * 蓝牙开启状态
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bAdapter = bluetoothManager.getAdapter();
        // A null adapter, as on a device without Bluetooth, yields false.
        return bAdapter != null && bAdapter.isEnabled();
    }

    /**
     * dp转换成px
     */
    public static int dp2px(float dpVal) {
        final float scale = BTAudioAplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 10 dp at density
        // 1.5 gives 15.5, truncated to 15; 3 dp at density 2.75 gives 8.75, truncated to 8.
        return (int) (dpVal * scale + 0.5f);
    }
}
