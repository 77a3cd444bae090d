/*
 * Equalizer screen with a horizontal list of band sliders and a picker of named presets, kept in
 * step with the connected device through deviceController. On start it loads the saved preset
 * index and asks the device for its band values; the ACTION_SPP_EQ reply fills the adapter's
 * custom bands. Picking a preset or dragging a band sends values at once, and dragging on any
 * preset other than 7 first switches the picker to 7. The index is written to shared preferences
 * on confirm, back or reset.
 */
package com.quavidex.btsmartaudio.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.adapter.EqListviewAdapter;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.ui.CustomRecyclerView;
import com.quavidex.btsmartaudio.ui.NumberPickerView;
import com.quavidex.btsmartaudio.util.AppConstants;

/**
 * description: 均衡器设置
 */
public class EQActivity extends BaseActivity implements NumberPickerView.OnValueChangeListener {


    @Bind(R.id.recyclerview_horizontal)
    CustomRecyclerView mRecyclerview;
    @Bind(R.id.numberpicker_eq)
    NumberPickerView numberPicker;

    private SharedPreferences preferences;

    /**
     * The preset currently applied. It starts from preferences with 7 as the default and follows
     * every picker change, so the back key can save it.
     */
    private int eqIndex;

    private String[] eqTexts;

    private EqListviewAdapter eqAdapter;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 123) {
            }
        }
    };

    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eq;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        preferences = getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE);
        eqIndex = preferences.getInt(AppConstants.SP_EQ_KEY, 7);

        initEqViews();

    }


    public void initEqViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        eqAdapter = new EqListviewAdapter(this);
        mRecyclerview.setAdapter(eqAdapter);
        eqAdapter.setSeekChangeListener(seekChangeListener);
        eqTexts = getResources().getStringArray(R.array.eq_text);
        // Pairs with syncPreset(false) in onDestroy.
        eqAdapter.syncPreset(true);

        // The device reply arrives later through getEventBus as ACTION_SPP_EQ and replaces the
        // custom bands.
        deviceController.requestEq();

        // The upper bound is the last eq_text index, so a list of 8 names gives values 0 to 7.
        numberPicker.setMaxValue(eqTexts.length - 1);
        numberPicker.setValue(eqIndex);
        eqAdapter.setMode(eqIndex);

        deviceController.requestEq();

        // Attached last, so the initial setValue above cannot reach onValueChange and send bands
        // to the device.
        numberPicker.setOnValueChangedListener(this);
    }

    EqListviewAdapter.SeekChangeListener seekChangeListener = new EqListviewAdapter.SeekChangeListener() {

        @Override
        public void onSeekChanged(View v, int progress) {

            // The view tag is the band index and progress is the new value; the argument order
            // differs between setBandValue and sendEqBand.
            int band = (int) v.getTag();
            eqAdapter.setBandValue(band, progress);
            // Dragging a band while another preset is shown moves the picker to 7 and sends the
            // full band set. When it is already on 7, only the moved band is sent.
            if (numberPicker.getValue() != 7) {
                numberPicker.setValue(7);
                eqIndex = 7;
                deviceController.sendEqBands(eqAdapter.getCustomBands(), 7);
            } else {
                deviceController.sendEqBand(progress, band);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        Log.e("cxj", "oldVal=" + oldVal + "newVal=" + newVal);
        applyEqIndex(newVal);
    }

    /**
     * Applies the preset without saving; the index is stored only on confirm, back or reset.
     */
    private void applyEqIndex(int newVal) {
        eqIndex = newVal;
        eqAdapter.setMode(eqIndex);
        deviceController.sendEqBands(eqAdapter.getCustomBands(), eqIndex);
    }

    @Override
    @OnClick({R.id.lay_base_left, R.id.tv_comfirm})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_base_left:
                // Reset goes back to preset 7, saves it right away, resets the adapter's bands and
                // sends them to the device.
                numberPicker.setValue(7);
                eqIndex = 7;
                preferences.edit().putInt(AppConstants.SP_EQ_KEY, 7).commit();
                eqAdapter.resetBands();
                deviceController.sendEqBands(eqAdapter.getCustomBands(), 7);
                break;
            case R.id.tv_comfirm:
                // Confirm stores the picker's current value, then closes.
                eqIndex = numberPicker.getValue();
                preferences.edit().putInt(AppConstants.SP_EQ_KEY, eqIndex).commit();
                closeActivity();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves eqIndex on back-press and closes, and the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            preferences.edit().putInt(AppConstants.SP_EQ_KEY, eqIndex).commit();
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.translate_null, R.anim.translate_out);
    }

    @Override
    public void onDestroy() {
        // Undoes the syncPreset(true) from initEqViews before the base teardown runs.
        if (eqAdapter != null) {
            eqAdapter.syncPreset(false);
        }
        super.onDestroy();
    }

    @Override
    public void getEventBus(EventBusMessage message) {
        super.getEventBus(message);
        if (message.message.equals(AppConstants.ACTION_SPP_EQ)) {

            byte[] data = (byte[]) message.value;
            //均衡参数列表
            int[] eqBands = new int[10];
            // Only a reply with 8 in byte 3 fills the bands; any other reply hands the adapter ten
            // zeros. Byte i+4 is read unsigned and lowered by 12, so 0x0F gives 3, 0x00 gives -12
            // and 0x18 gives 12. This branch needs at least 14 bytes.
            if (data[3] == 8) {
                for (int i = 0; i < eqBands.length; i++) {
                    eqBands[i] = (data[i + 4] & 0xff) - 12;
                }
            }
            eqAdapter.setCustomBands(eqBands);
            // On preset 7, setMode is called again after the new bands are stored; other presets
            // are left as they are.
            if (numberPicker.getValue() == 7) {
                eqAdapter.setMode(eqIndex);
            }
        }
    }
}
