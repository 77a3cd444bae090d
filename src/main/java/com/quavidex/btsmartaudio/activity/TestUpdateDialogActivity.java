/*
 * Shows an update offer built from an AppUpdateInfo passed in the "info" extra, and lets the user
 * cancel, start, or install it. A tv_done click hands updateInfo and a new UpdateDownloadListener
 * to b.a and switches the dialog to its progress bar and downloading tip. The listener's methods
 * move the bar, store the file path in apkPath, and finally show the install and close rows and
 * call installApk. installApk passes this activity and apkPath to b.a.
 */
package com.quavidex.btsmartaudio.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.b;
import com.baidu.autoupdatesdk.d;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.ui.ToastUtils;

import java.text.DecimalFormat;

public class TestUpdateDialogActivity extends BaseActivity implements View.OnClickListener {

    private AppUpdateInfo updateInfo;
    private String apkPath;

    @Bind(R.id.tv_tip)
    TextView tv_tip;
    @Bind(R.id.tv_size)
    TextView tv_size;
    @Bind(R.id.tv_title)
    TextView tv_title;

    @Bind(R.id.pb_update)
    ProgressBar pb_progress;
    @Bind(R.id.lay_tip)
    LinearLayout layTip;
    @Bind(R.id.lay_btn)
    LinearLayout LayBtn;
    @Bind(R.id.lay_progressbar)
    LinearLayout layProgress;
    @Bind(R.id.lay_close)
    LinearLayout layClose;
    @Bind(R.id.lay_install)
    LinearLayout layInstall;

    @Bind(R.id.img_close)
    ImageView imgClose;

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_testupdatedialog;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The starting intent must carry a Parcelable AppUpdateInfo under "info", because the size
        // line below reads it at once.
        updateInfo = getIntent().getParcelableExtra("info");
        // The bar uses a 0 to 100 scale for the values the listener passes to setProgress.
        pb_progress.setMax(100);
        DecimalFormat df = new DecimalFormat("#.00");
        // Divides f() by 2^20 = 1048576 and keeps two decimals, so 5242880 shows as 5.00MB. The
        // "#.00" pattern has no leading zero, so 524288 shows as .50MB.
        tv_size.setText(df.format(updateInfo.f() / (double) (1 << 20)) + "MB");
    }

    @OnClick({R.id.tv_cancel, R.id.tv_done, R.id.tv_install, R.id.img_close})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_done:
                b.a(this, updateInfo, new UpdateDownloadListener());
                // Swaps the choice buttons for the progress row and the downloading tip, with the
                // title hidden until the listener shows it again.
                LayBtn.setVisibility(View.GONE);
                layProgress.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                layTip.setVisibility(View.VISIBLE);
                tv_tip.setText(getResources().getString(R.string.tip_downloading));
                break;
            case R.id.img_close:
                finish();
                break;
            case R.id.tv_install:
                installApk();
                break;
        }
    }

    private void installApk() {
        // apkPath is still null until UpdateDownloadListener's a(String) has run.
        b.a(this, this.apkPath);
    }

    /**
     * Its methods null-check the bound views, because the ViewBinder's unbind sets those fields to
     * null.
     */
    private class UpdateDownloadListener implements d {

        @Override
        public void a() {

        }

        @Override
        public void a(String path) {
            // Kept for installApk, which both the listener and the tv_install button call.
            apkPath = path;
        }

        @Override
        public void a(Throwable throwable, String s) {
            ToastUtils.showToast(R.string.update_load_fail);
        }

        @Override
        public void a(int progress, long l, long l1) {
            // Skips the update once the bar field has been cleared. The progress is logged either
            // way.
            if (pb_progress != null) {
                pb_progress.setProgress(progress);
            }

            Log.e("baidu", progress + "");
        }

        @Override
        public void b() {
            // Shows the install and close rows in place of the downloading tip, and switches the
            // title to the downloaded text.
            if (layInstall != null) {
                layInstall.setVisibility(View.VISIBLE);
            }
            if (layTip != null) {
                layTip.setVisibility(View.GONE);
            }
            if (layClose != null) {
                layClose.setVisibility(View.VISIBLE);
            }

            if (tv_title != null) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(getResources().getString(R.string.tip_downloaded));
            }

            // Installs as soon as the rows are shown. The tv_install button calls the same method
            // for another try.
            installApk();
        }
    }
}
