/*
 * Confirmation screen for clearing the playlist. It labels its title, cancel and clear buttons.
 * Clear closes it with result 10008, while cancel or back close it without setting a result.
 * MusicPlaylistActivity starts it with request 10007 and clears its list only on that result.
 */
package com.quavidex.btsmartaudio.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;

public class OpenClearDialogActivity extends BaseActivity {

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_cancel)
    TextView tvCancel;
    @Bind(R.id.tv_done)
    TextView tvDone;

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
        setDialogTexts();
    }

    private void setDialogTexts() {
        tvTitle.setText(R.string.dialog_title);
        tvCancel.setText(R.string.dialog_cancle);
        tvDone = (TextView) findViewById(R.id.tv_done);
        tvDone.setText(R.string.dialog_clear);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes on key press without setting a result.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_done})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Cancel finishes without setResult, so the caller receives Activity.RESULT_CANCELED.
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_done:
                // 10008 must match the code MusicPlaylistActivity.onActivityResult checks; any
                // other value leaves the playlist unchanged.
                setResult(10008);
                finish();
                break;
        }
    }


}
