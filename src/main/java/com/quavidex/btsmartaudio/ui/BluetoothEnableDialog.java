/*
 * Builds and shows a two-button prompt that reports the user's answer to the listener as an index.
 * The listener is called from the button click, after which the dialog closes itself, as
 * AlertDialog buttons do.
 */
package com.quavidex.btsmartaudio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quavidex.btsmartaudio.R;

/**
 * Asks to turn Bluetooth on. It shows itself when built; the caller keeps it and shows
 * {@link #dialog} again later. Choice 0 is "enable", choice 1 is "quit".
 */
public class BluetoothEnableDialog {
    public AlertDialog dialog;

    public interface DialogChoiceListener {
        void onChoice(int index);
    }

    public BluetoothEnableDialog(Activity activity, String msg, final DialogChoiceListener listener) {
        // A null or empty msg falls back to the bluetooth_off string. setCancelable(false) stops
        // back presses and outside touches from dismissing the dialog, so only a button closes it.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_ts)
                .setMessage(TextUtils.isEmpty(msg) ? activity.getString(R.string.bluetooth_off) : msg)
                .setCancelable(false)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onChoice(0);
                    }
                })
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onChoice(1);
                    }
                })
                .create();
        // Shown at once, so the activity must be able to show a window when this is built.
        dialog.show();
    }
}
