/*
 * Two-button prompt using the activity_open_dialog layout. Done closes it with result 10002.
 * Cancel or back first call the application's FinishActivity and then close without a result. An
 * event-bus check can also close it.
 */
package com.quavidex.btsmartaudio.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import butterknife.OnClick;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.util.AppConstants;

public class OpenDialogActivity extends BaseActivity {
    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_dialog;
    }

    /**
     * No setup: unlike OpenClearDialogActivity, this screen leaves the layout's labels unchanged.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Fires on press, not release.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                BTAudioAplication.getInstance().FinishActivity();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_done})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_cancel:
                BTAudioAplication.getInstance().FinishActivity();
                finish();
                break;
            case R.id.tv_done:
                // Only this button sets a result; cancel and back finish with the default
                // cancelled result.
                setResult(10002);
                finish();
                break;
        }
    }

    /**
     * Lets the base class handle the event first, then checks it against
     * ACTION_BLUETOOTHADAPTER_STATE_ON to decide whether to close.
     */
    @Override
    public void getEventBus(EventBusMessage event) {
        super.getEventBus(event);
        if (AppConstants.ACTION_BLUETOOTHADAPTER_STATE_ON == event.message) {
            finish();
        }
    }
}
