/*
 * Opens a progress dialog as soon as it is built and closes it on release.
 */
package com.quavidex.btsmartaudio.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.quavidex.btsmartaudio.R;

/**
 * "Please wait" shown while the audio editor loads its file; release() takes it down.
 */
public class PlaybackHelper {
    private ProgressDialog progressDialog;

    public PlaybackHelper(Context context) {
        // The dialog is indeterminate, has an empty title and shows at once.
        progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.pleasewait), true);
    }

    public void release() {
        // Checked so that repeated calls, or a call after another dismissal, do nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
