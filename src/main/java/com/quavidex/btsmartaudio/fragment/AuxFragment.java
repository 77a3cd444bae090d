/*
 * Home page that shows the fragment_aux layout and, each time it becomes visible, passes the mode
 * value 7 to the shared DeviceController's setMode.
 */
package com.quavidex.btsmartaudio.fragment;

import android.os.Bundle;

import com.quavidex.btsmartaudio.R;

/**
 * Description:AuxFragment
 */
public class AuxFragment extends BaseHomeFragment{
    @Override
    public int getLayoutId() {
        return R.layout.fragment_aux;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible){
            deviceController.setMode((byte) 7);
        }
    }
}
