/*
 * Shows a two-button dialog screen. Cancel closes it with no result set, while done sets result
 * code 10004 before closing, so a caller that started it for a result receives that code.
 */
package com.quavidex.btsmartaudio.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;

public class TwsFailDialogActivity extends BaseActivity {

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_twsfail_dialog;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @OnClick({R.id.tv_cancel, R.id.tv_done})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_done:
                setResult(10004);
                finish();
                break;
        }
    }
}
