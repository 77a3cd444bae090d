/*
 * Progress screen for an open or close setting. It derives whichType and a label from the "tag" or
 * "whichType" extras, shows the label, and fills its progress bar from
 * ACTION_SPP_BT_PROMPT_ID_PROGRESS events. When progress reaches 100 it returns whichType with
 * result code 1 and closes.
 */
package com.quavidex.btsmartaudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.util.AppConstants;

import org.greenrobot.eventbus.EventBus;

public class OpenSelectDialogActivity extends BaseActivity {
    @Bind(R.id.open_close_music_type)
    TextView mOpenCloseMusicType;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;
    private int tagStringRes;
    private int whichType;

    @Override
    protected boolean isTitleHidden() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_select_dialog;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        tagStringRes = getIntent().getIntExtra("tag", 0);
        whichType = getIntent().getIntExtra("whichType", 0);
        // A non-zero tag takes priority: open_device gives whichType 1, and any other string id,
        // e.g. close_device, gives 2. Without a tag, whichType 1, 2 or 3 picks open_device,
        // close_device or open_close_device. Any other value leaves tagStringRes at 0, which
        // getString cannot resolve.
        if (tagStringRes != 0) {
            if (R.string.open_device == tagStringRes) {
                whichType = 1;
            } else {
                whichType = 2;
            }
        } else {
            if (whichType == 1) {
                tagStringRes = R.string.open_device;
            } else if (whichType == 2) {
                tagStringRes = R.string.close_device;
            } else if (whichType == 3) {
                tagStringRes = R.string.open_close_device;
            }
        }
        mOpenCloseMusicType.setText(getString(R.string.redio_isseting_music, getString(tagStringRes)));

        // A header's choice ("tag") uploads nothing, so it reports full progress after one second;
        // an upload reports its own.
        if (getIntent().hasExtra("tag"))
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventBusMessage(AppConstants.ACTION_SPP_BT_PROMPT_ID_PROGRESS, 100));
            }
        }, 1000);

    }

    @Override
    public void getEventBus(EventBusMessage event) {
        super.getEventBus(event);
        String action = event.message;
        if (AppConstants.ACTION_SPP_BT_PROMPT_ID_PROGRESS.equals(action)) {
            // event.value must be an Integer for this action, or the cast throws.
            int progress = (Integer) event.value;
            mProgressBar.setProgress(progress);
            // Any value of 100 or more ends the screen, so a larger final value also finishes it.
            if (progress >= 100) {

                Intent result = new Intent();
                result.putExtra("whichType", whichType);
                setResult(1, result);
                finish();
            }

        }
    }

}
