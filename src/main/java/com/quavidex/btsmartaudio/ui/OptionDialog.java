/*
 * Builds a fixed two-button alert and shows it at once. The positive button calls the listener
 * with 1 and the negative with 0. The built dialog stays in the public field so the caller can
 * show it again with the same listener.
 */
package com.quavidex.btsmartaudio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quavidex.btsmartaudio.R;

/**
 * Confirm / cancel dialog. It shows itself when built; the caller shows {@link #dialog} again
 * later. Confirm reports 1, cancel reports 0.
 */
public class OptionDialog {
    /**
     * Set once in the constructor; showing it again reuses the same texts and listener.
     */
    public AlertDialog dialog;

    public interface OptionListener {
        void onSelect(int which);
    }

    public OptionDialog(Activity activity, final OptionListener listener) {
        // Dismissing without a button, for example by pressing Back, calls the listener with
        // neither value.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_ts)
                .setMessage(R.string.redio_music_issave_system)
                .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onSelect(1);
                    }
                })
                .setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onSelect(0);
                    }
                })
                .create();
        dialog.show();
    }
}
