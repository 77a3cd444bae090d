/*
 * Shows a short toast from a string resource using the application instance, so callers need no
 * Activity or Context.
 */
package com.quavidex.btsmartaudio.ui;

import android.widget.Toast;

import com.quavidex.btsmartaudio.BTAudioAplication;

/**
 * Short toasts shown on the application context, so they can be called from anywhere.
 */
public class ToastUtils {

    public static void showToast(int resId) {
        Toast.makeText(BTAudioAplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
