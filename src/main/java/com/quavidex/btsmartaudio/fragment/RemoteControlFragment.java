/*
 * Remote-control screen that turns button taps into one-byte commands sent through the inherited
 * deviceController, plus a side-menu toggle on the title bar's left area. getLayoutId names the
 * layout and initViews only sets the title. All behaviour lives in onViewClicked, which each
 * button reaches through its own click listener.
 */
package com.quavidex.btsmartaudio.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.R;

/**
 * 遥控
 */
public class RemoteControlFragment extends BaseHomeFragment {

    @Bind(R.id.tv_base_title)
    TextView mBaseTitle;

    @Bind(R.id.power)
    ImageView mPower;
    @Bind(R.id.mute)
    ImageView mMute;
    @Bind(R.id.source)
    ImageView mSource;
    @Bind(R.id.menu_3d)
    ImageView mMenu3d;
    @Bind(R.id.menu_eq)
    ImageView mMenuEq;
    @Bind(R.id.mode)
    ImageView mMode;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_remote_control;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Relies on mBaseTitle already being bound when initViews runs.
        mBaseTitle.setText(R.string.slide_title_remote_control);

    }

    /**
     * The id list here and the switch cases below must stay in step. An id listed here without a
     * case falls into default and the tap is ignored.
     */
    @OnClick({R.id.lay_base_left, R.id.reset, R.id.power, R.id.mute, R.id.source,
            R.id.menu_3d, R.id.menu_eq, R.id.mode, R.id.pre, R.id.play_state,
            R.id.next, R.id.volume_sub, R.id.volume_add, R.id.bass_sub, R.id.bass_add,
            R.id.treble_sub, R.id.treble_add, R.id.mode_sub, R.id.mode_add})
    public void onViewClicked(View view) {
        // Each case maps one button to one command byte passed straight to sendRemoteCommand. No
        // state is kept here, so repeated taps resend the same byte.
        switch (view.getId()) {
            // The left title-bar area opens or closes the host activity's menu instead of sending
            // anything to the device.
            case R.id.lay_base_left:
                mainActivity.toggleMenu();
                break;
            case R.id.reset:
                deviceController.sendRemoteCommand((byte) 2);
                break;
            case R.id.power: //power
                deviceController.sendRemoteCommand((byte) 1);
                break;
            case R.id.mute://mute

                deviceController.sendRemoteCommand((byte) 3);
                break;
            case R.id.source://source
                break;
            case R.id.menu_3d://3d

                break;
            case R.id.menu_eq:// eq

                deviceController.sendRemoteCommand((byte) 9);
                break;
            case R.id.mode:// MODE

                break;
            case R.id.pre://prev

                deviceController.sendRemoteCommand((byte) 4);
                break;
            case R.id.play_state://play

                deviceController.sendRemoteCommand((byte) 5);
                break;
            case R.id.next://next

                deviceController.sendRemoteCommand((byte) 6);
                break;
            case R.id.volume_sub://volume sub

                deviceController.sendRemoteCommand((byte) 7);
                break;
            case R.id.volume_add://volume add

                deviceController.sendRemoteCommand((byte) 8);
                break;
            default:
                break;
        }
    }
}
