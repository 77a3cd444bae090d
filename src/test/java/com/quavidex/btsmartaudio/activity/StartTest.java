package com.quavidex.btsmartaudio.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher screen, its permissions, and the way on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedPermissionsOpenMainAfterTheDelay() {
        SplashActivity splash = AppRun.splash().get();
        assertEquals("V1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        AppRun.idle(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppRun.idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheDelayOpensNothing() {
        ActivityController<SplashActivity> splash = AppRun.splash();
        AppRun.idle(1000);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        AppRun.idle(1000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void aRefusedPermissionShowsTheHelpDialog() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppRun.PERMISSIONS);
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertArrayEquals(AppRun.PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        splash.onRequestPermissionsResult(0, AppRun.PERMISSIONS,
                new int[]{0, 0, 0, 0, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(1);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle(1);
        assertTrue(splash.isFinishing());
        AppRun.idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
