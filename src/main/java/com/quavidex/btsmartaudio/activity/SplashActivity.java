/*
 * Shows the app version on a splash screen, then opens MainActivity 1.5 seconds later once every
 * permission in PERMISSIONS is granted. Each onResume checks the permissions: if any is missing it
 * requests all of them, otherwise it posts message 1000 to mHandler, and onPause removes that
 * message. The permission result either posts the same message or clears resumeCheckEnabled and
 * shows a help dialog. While the flag is false, the next onResume only sets it back to true. The
 * dialog offers quitting or opening this app's settings page.
 */
package com.quavidex.btsmartaudio.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import butterknife.Bind;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.ConvertUtils;

public class SplashActivity extends BaseActivity {

    /**
     * All five are requested together under request code 0, and a single denied entry is enough to
     * lead to the help dialog.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO};

    @Bind(R.id.version)
    TextView mVersion;

    /**
     * Cleared after a failed request so that the resume which follows does not at once request
     * again on top of the help dialog. That onResume sets it back to true.
     */
    private boolean resumeCheckEnabled = true;

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setDarkStatusBar(true);
        // The label is the version name with a leading V, for example a version name of 1.2 shows
        // as V1.2.
        mVersion.setText("V" + ConvertUtils.getVersionName(this));
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1000, as posted by scheduleMainActivity, leads to MainActivity. Any other
            // message is passed on unchanged.
            switch (msg.what) {
                case 1000:
                    enterMainActivity();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A check here runs on every return to the foreground, so granting the permissions in
        // settings and coming back leads on to MainActivity.
        if (resumeCheckEnabled) {
            if (hasMissingPermission(PERMISSIONS)) {
                requestPermissions(PERMISSIONS);
            } else {
                scheduleMainActivity();
            }
        } else {
            resumeCheckEnabled = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts the wait again, so leaving the splash never opens MainActivity later.
        mHandler.removeMessages(1000);
    }

    private void scheduleMainActivity() {
        // Removing any pending 1000 first keeps at most one queued. A second resume or permission
        // result before it fires therefore cannot start MainActivity twice.
        mHandler.removeMessages(1000);
        // A 1500 ms delay keeps the splash on screen before the switch.
        mHandler.sendEmptyMessageDelayed(1000, 1500);
    }

    private void enterMainActivity() {
        startMainActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults counts as all granted here, because allPermissionsGranted finds no
        // denied entry in it.
        if (requestCode == 0 && allPermissionsGranted(grantResults)) {
            resumeCheckEnabled = true;
            scheduleMainActivity();
        } else {
            resumeCheckEnabled = false;
            showPermissionDialog();
        }
    }

    /**
     * Returns true for an empty array, since only an explicit PERMISSION_DENIED entry makes it
     * false.
     */
    private boolean allPermissionsGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * 判断是否缺少权限
     *
     * @param permissions permissions
     * @return Boolean
     */
    public boolean hasMissingPermission(String... permissions) {
        // Stops at the first denied permission. An empty argument list yields false.
        boolean result = false;
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    private void requestPermissions(String... permissions) {
        // Request code 0 is the only code onRequestPermissionsResult treats as a possible success.
        ActivityCompat.requestPermissions(this, permissions, 0);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaving for settings pauses this activity. On return, onResume either checks the
                // permissions again or, if resumeCheckEnabled is still false, only resets it.
                openAppSettings();
            }
        });
        // Not cancelable, so back or an outside touch cannot dismiss it, and the user must pick
        // quit or settings.
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName())); // 根据包名打开对应的设置界面
        startActivity(intent);
    }

}
