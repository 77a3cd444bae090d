/*
 * Runs the equaliser page: a number picker chooses a preset position and a horizontal list of band
 * sliders, backed by EqListviewAdapter, shows and edits the band values. The chosen position is
 * held in selectedPosition, read from SharedPreferences when the page is shown and written back
 * when it is hidden, and each change goes to the device through deviceController. Band data
 * arriving on the event bus fills the adapter's custom bands, and moving any slider forces the
 * picker to position 7 before anything is sent.
 */
package com.quavidex.btsmartaudio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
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
 *均衡
 *
 */
public class EQFragment extends BaseHomeFragment implements NumberPickerView.OnValueChangeListener {

    private String TAG = EQFragment.class.getSimpleName();
    @Bind(R.id.recyclerview_horizontal)
    CustomRecyclerView mRecyclerview;
    @Bind(R.id.numberpicker_eq)
    NumberPickerView numberPicker;
    private EqListviewAdapter adapter;
    private String[] eqTexts;
    private int selectedPosition;
    private SharedPreferences prefs;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_eq;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The length of this array sets the picker's top value below: with ten entries, positions
        // run from 0 to 9.
        eqTexts = getResources().getStringArray(R.array.eq_text);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerview.setLayoutManager(mLayoutManager);
        adapter = new EqListviewAdapter(getActivity());
        mRecyclerview.setAdapter(adapter);
        adapter.setSeekChangeListener(seekChangeListener);
        numberPicker.setMaxValue(eqTexts.length - 1);
        numberPicker.setOnValueChangedListener(this);
    }

    private void loadPreferences() {
        prefs = mainActivity.getSharedPreferences("btsmartaudio", Context.MODE_PRIVATE);
        // Position 7 is used when nothing has been saved under SP_EQ_KEY.
        selectedPosition = prefs.getInt(AppConstants.SP_EQ_KEY, 7);
        Log.e("dev", "EQFragmentposition=" + selectedPosition);
        adapter.syncPreset(true);
        deviceController.requestEq();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (!isVisibleToUser) {

            // Hiding the page saves the position with a synchronous commit; prefs is only assigned
            // in loadPreferences, which runs on the visible branch.
            prefs.edit().putInt(AppConstants.SP_EQ_KEY, selectedPosition).commit();
            if (adapter != null)
                adapter.syncPreset(false);
        } else {

            // Loading must come first, because refreshSelection pushes the newly read
            // selectedPosition to the adapter and the picker.
            loadPreferences();
            refreshSelection();
        }
    }

    public void refreshSelection() {
        adapter.setMode(selectedPosition);
        numberPicker.setValue(selectedPosition);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        Log.e("dev", "oldVal=" + oldVal + "newVal=" + newVal);
        selectPreset(newVal);
    }

    /**
     * Records the position, switches the adapter to it, then sends the adapter's custom bands
     * together with the position in one call.
     */
    private void selectPreset(int position) {
        selectedPosition = position;
        adapter.setMode(position);
        deviceController.sendEqBands(adapter.getCustomBands(), selectedPosition);
    }


    @OnClick({R.id.lay_base_left, R.id.tv_comfirm})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.lay_base_left:
                // Picker, field and stored value all move to 7, the adapter's bands are reset, and
                // the reset bands are then sent.
                numberPicker.setValue(7);
                selectedPosition = 7;

                prefs.edit().putInt(AppConstants.SP_EQ_KEY, 7).commit();
                adapter.resetBands();
                deviceController.sendEqBands(adapter.getCustomBands(), 7);
                break;
            case R.id.tv_comfirm:
                selectedPosition = numberPicker.getValue();
                prefs.edit().putInt(AppConstants.SP_EQ_KEY, selectedPosition).commit();
                mainActivity.toggleMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter stays null if initViews never ran, hence the check.
        if (adapter != null)
            adapter.syncPreset(false);
    }

    @Override
    public void getEventBus(EventBusMessage messageEventBus) {
        super.getEventBus(messageEventBus);

        if (messageEventBus.message.equals(AppConstants.ACTION_SPP_EQ)) {
            byte[] value = (byte[]) messageEventBus.value;
            // The array stays all zeros unless byte 3 is 8, and those zeros are still handed to
            // the adapter.
            int[] bands = new int[10];
            if (value[3] == 8) {
                for (int i = 0; i < bands.length; i++) {
                    // Bytes 4 to 13 are read unsigned and shifted down by 12: a byte of 0 gives
                    // -12, 12 gives 0 and 24 gives 12.
                    bands[i] = (value[i + 4] & 0xFF) - 12;
                }
            }
            adapter.setCustomBands(bands);
            // The adapter's mode is refreshed only while the picker sits at 7, so the new bands
            // appear only in that position.
            if (numberPicker.getValue() == 7)
                adapter.setMode(selectedPosition);
        }
    }


    EqListviewAdapter.SeekChangeListener seekChangeListener = new EqListviewAdapter.SeekChangeListener() {
        @Override
        public void onSeekChanged(View view, int progress) {

            // Each slider's tag holds its band index, unboxed here from an Integer.
            int index = (int) view.getTag();
            adapter.setBandValue(index, progress);
            // A slider moved at any other position jumps the picker to 7 and sends the full band
            // set; when already at 7, only the changed band and its index are sent.
            if (numberPicker.getValue() != 7) {
                numberPicker.setValue(7);
                selectedPosition = 7;
                deviceController.sendEqBands(adapter.getCustomBands(), selectedPosition);
            } else
                deviceController.sendEqBand(progress, index);
        }
    };
}
