/*
 * Dialog with two modes. It either offers open, close and sometime choices, or, when started with
 * a "tag" string id, shows a timed setting-in-progress message. A choice sets resultType and
 * promptId, returns them with result code 3 and closes. In the tag flow a runnable animates dots
 * every 500 ms, sets the result from tick 9 and closes at tick 12. A KEY_IS_SAVE extra swaps in a
 * save-notice title and cancel text.
 */
package com.quavidex.btsmartaudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.util.AppConstants;

public class OpenRedioDialogActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_cancel)
    TextView tvCancel;
    @Bind(R.id.lay_setting)
    RelativeLayout laySet;

    Handler handler = new Handler();
    @Bind(R.id.lin_cover)
    LinearLayout lin_cover;

    /**
     * Label used in the progress text; overwritten by the "tag" extra, which is 0 when that extra
     * is absent.
     */
    private int deviceStringRes = R.string.open_device;
    /**
     * Sent back as "whichType": 0 cancel, 1 open, 2 close, 3 sometime.
     */
    private int resultType = 0;
    private int saveFlag;
    private byte promptId;
    // Animates the "setting" text with dots and reports success after nine ticks
    Runnable progressRunnable = new Runnable() {
        private int dotIndex;
        private int tick;
        String[] dots = new String[]{".", "..", "..."};

        @Override
        public void run() {
            // Trace: run 1 at 500 ms shows "..", then "..." and "." in turn. Runs 9 to 12 show the
            // success text and resend the result. Run 12, at 6 s, finishes the screen, and a
            // thirteenth run returns without reposting.
            if (tick >= 12)
                return;

            tick++;
            dotIndex++;
            dotIndex %= 3;
            tvCancel.setText(getString(R.string.redio_isseting_music, getString(deviceStringRes)) + dots[dotIndex]);

            if (tick >= 9) {
                tvCancel.setText(getString(R.string.redio_isseting_success));
                sendResult();
                // removeCallbacks clears only already-queued posts; the postDelayed below still
                // schedules the next tick.
                handler.removeCallbacks(progressRunnable);
                if (tick >= 12) finish();
            }

            handler.postDelayed(this, 500);
        }

    };

    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_redio_dialog;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A tap outside closes the dialog without calling sendResult, so the caller gets whatever
        // result was set last, if any.
        setFinishOnTouchOutside(true);
        applyIntentExtras();

    }

    private void applyIntentExtras() {
        saveFlag = getIntent().getIntExtra(AppConstants.KEY_IS_SAVE, -1);
        deviceStringRes = getIntent().getIntExtra("tag", 0);
        if (deviceStringRes != 0) {
            if (R.string.open_device == deviceStringRes) {
                resultType = 1;
            } else {
                resultType = 2;
            }
            showSettingState(deviceStringRes);
        }
        if (saveFlag != -1) {
            tvTitle.setText(getString(R.string.redio_music_issave_system));
            tvCancel.setText(getString(R.string.check_over));
        }

    }

    @OnClick({R.id.tv_cancel, R.id.tv_openmusic, R.id.tv_closemusic, R.id.tv_sometime})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Cancel sends resultType 0 with promptId still 0, since every other choice finishes
            // the screen.
            case R.id.tv_cancel:
                resultType = 0;
                break;
            case R.id.tv_openmusic:
                resultType = 1;
                promptId = (byte) 0x81;
                break;
            case R.id.tv_closemusic:
                promptId = (byte) 0x82;
                resultType = 2;
                break;
            case R.id.tv_sometime:
                resultType = 3;
                promptId = (byte) 0x83;

                break;
        }
        sendResult();
        finish();

    }

    /**
     * In the tag flow no button sets promptId, so "promprid" carries 0.
     */
    private void sendResult() {
        Intent result = new Intent();
        result.putExtra("whichType", resultType);
        result.putExtra("promprid", promptId);
        setResult(3, result);

    }

    /**
     * Turns tvCancel into a greyed, non-clickable status line, so no choice can be sent while the
     * ticks run.
     */
    private void showSettingState(int strRes) {
        deviceStringRes = strRes;
        laySet.setVisibility(View.GONE);
        tvCancel.setClickable(false);
        tvCancel.setTextColor(ContextCompat.getColor(this, R.color.black_4));
        tvCancel.setText(getString(R.string.redio_isseting_music, getString(strRes)) + ".");
        handler.postDelayed(progressRunnable, 500);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
