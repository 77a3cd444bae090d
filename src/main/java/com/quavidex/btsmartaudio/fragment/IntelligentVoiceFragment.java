/*
 * Shows a fixed layout as one of the home pages; initViews binds no views and sets no listeners.
 */
package com.quavidex.btsmartaudio.fragment;

import android.os.Bundle;

import com.quavidex.btsmartaudio.R;

/**
 * 智能语音
 */

public class IntelligentVoiceFragment extends BaseHomeFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_intelligent_voice;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

}
