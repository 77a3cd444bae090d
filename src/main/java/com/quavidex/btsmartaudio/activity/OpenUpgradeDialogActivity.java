/*
 * Shows a title-less firmware upgrade confirmation whose texts depend on an int extra. The caller
 * sets that extra to a string resource id or to 3. initData fills the bound views and then
 * replaces the cancel button's layout params. Done returns result code 10006 and closes the
 * dialog. Cancel and back close it without setting a result.
 */
package com.quavidex.btsmartaudio.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;

public class OpenUpgradeDialogActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;                   // 标题
    @Bind(R.id.tv_sectitle)
    TextView tvSecTitle;            // 副标题
    @Bind(R.id.tv_cancel)
    TextView tvCancel;
    @Bind(R.id.tv_done)
    TextView tvDone;
    @Bind(R.id.textView4)
    TextView tv_sureq;

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_dialog;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setUpgradeTexts();
    }

    private void setUpgradeTexts() {
        // The extra defaults to R.string.pro_download, so an intent without it shows the download
        // prompt. Example: the value R.string.pro_instanll picks the install texts, and 3 picks
        // the up-to-date message.
        int upgradeMode = getIntent().getIntExtra("upgradeName", R.string.pro_download);
        tvTitle.setText(R.string.pro_title);
        tvSecTitle.setVisibility(View.VISIBLE);
        tvCancel.setText(R.string.dialog_cancle);
        if (upgradeMode == R.string.pro_download) {
            tvSecTitle.setText("检测最新固件版本：ABC123\n是否下载？");
            tvDone.setText(R.string.pro_stardownload);
        }
        if (upgradeMode == R.string.pro_instanll) {
            tvSecTitle.setText("新固件：ABC123已经下载完成\n是否安装？");
            tvDone.setText(R.string.pro_starinstanll);
        }
        // Mode 3 relabels cancel with check_ok and centres it and the subtitle. It hides both the
        // done view and textView4.
        if (upgradeMode == 3) {
            tvCancel.setText(R.string.check_ok);
            tvSecTitle.setText(R.string.pro_isnews);
            tvSecTitle.setGravity(Gravity.CENTER);
            tvCancel.setGravity(Gravity.CENTER);
            tvDone.setVisibility(View.GONE);
            tv_sureq.setVisibility(View.GONE);
        }
        // WRAP_CONTENT for width and height, with weight 1.5. This replaces whatever params the
        // layout gave the cancel button.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.5f);
        tvCancel.setLayoutParams(layoutParam);
    }

    /**
     * 监听返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only ACTION_DOWN finishes. The event still goes to super afterwards, so the base
                // handling runs too.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_done})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_done:
                // Result code 10006 marks a confirm, and no data intent is attached. Cancel sets
                // nothing, so the caller gets the default canceled result.
                setResult(10006);
                finish();
                break;
        }
    }
}
