/*
 * Shows a two-item list with a cancel button as soon as it is built. Picking an item starts one of
 * two activities from the given activity; cancel only closes the list.
 */
package com.quavidex.btsmartaudio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.OpenUpgradeDialogActivity;
import com.telrolin.brtest.brtest.BROtaMainActivity;

/**
 * Upgrade choices from the side menu: the firmware upgrade prompt, or the OTA tool. Shows itself
 * when built.
 */
public class UpgradeDialog {

    public UpgradeDialog(final Activity activity) {
        String[] items = {activity.getString(R.string.pro_title), activity.getString(R.string.pro_ota)};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the pro_title item and opens OpenUpgradeDialogActivity; any
                        // other index opens BROtaMainActivity.
                        Class<?> target = which == 0 ? OpenUpgradeDialogActivity.class : BROtaMainActivity.class;
                        activity.startActivity(new Intent(activity, target));
                    }
                })
                .setNegativeButton(R.string.dialog_cancle, null)
                .show();
    }
}
