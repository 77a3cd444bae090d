/*
 * Pairing screen that lets the user pick an output channel by cycling an image, then asks
 * deviceController to pair with that channel while a progress dialog shows. A Handler limits the
 * wait: showLoading schedules message 101 ten seconds out, which opens a failure activity, and a
 * connection-change event posts 10001 to cancel that timeout and close the dialog. A retry from
 * the failure activity returns through onActivityResult and starts pairing again. The connected
 * device's name is read from the application object when the page is shown and on each
 * connection-change event.
 */
package com.quavidex.btsmartaudio.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.TwsFailDialogActivity;
import com.quavidex.btsmartaudio.base.DeviceScanBean;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.util.AppConstants;

/**
 * TWS
 */
public class TWSFragment extends BaseHomeFragment {

    @Bind(R.id.tv_base_title)
    TextView tvTitle;

    @Bind(R.id.speaker)
    TextView mSpeaker;

    @Bind(R.id.tv_device_name)
    TextView tvDeviceName;
    @Bind(R.id.tv_follow_name)
    TextView tvFollowName;

    @Bind(R.id.img_loading)
    ImageView imgLoading;
    @Bind(R.id.img_channel)
    ImageView imgChannel;

    @Bind(R.id.lay_none)
    LinearLayout layNone;
    @Bind(R.id.lay_follow)
    LinearLayout layFollow;
    @Bind(R.id.lay_name)
    LinearLayout layName;

    private ProgressDialog progressDialog;
    /**
     * channelImages and channelValues are parallel arrays indexed by channelIndex. Both need three
     * entries because the index wraps with % 3.
     */
    private int[] channelImages = {R.drawable.ic_channel_stereo, R.drawable.ic_channel_left, R.drawable.ic_channel_right};
    /**
     * channelIndex starts at 0 and currentChannelValue at 0, which equals channelValues[0], so
     * pairing before any tap sends the first value.
     */
    private int channelIndex;
    private byte[] channelValues = {0, 1, 2};
    private byte currentChannelValue;
    private DeviceScanBean deviceBean;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Calling super first keeps any Runnable posted to this handler working, and msg.what
            // is switched on after that.
            super.dispatchMessage(msg);

            switch (msg.what) {
                case 101: //超时后弹出失败提示框
                    dismissDialog();

                    Intent intent = new Intent(getActivity(), TwsFailDialogActivity.class);
                    // Request code 10003 lets onActivityResult recognise the return from the
                    // failure screen.
                    startActivityForResult(intent, 10003);
                    break;
                case 10001:
                    // Removing 101 before closing the dialog keeps a pending timeout from showing
                    // the failure screen later.
                    removeMessages(101);
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tws;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle();
        initViews();
    }

    private void initViews() {
        hideDeviceName();
    }

    //显示设备名称layName
    private void showDeviceName(BluetoothDevice device) {
        // A null device falls back to hiding the name row.
        if (null != device) {
            layName.setVisibility(View.VISIBLE);
            tvDeviceName.setText(device.getName());
            tvFollowName.setText(device.getName());
        } else {
            hideDeviceName();
        }
    }

    //隐藏名称layName
    private void hideDeviceName() {
        layName.setVisibility(View.GONE);
    }

    private void setTitle() {
        tvTitle.setText(getString(R.string.slide_title_tws));
    }


    @Override
    @OnClick({R.id.lay_base_left, R.id.img_channel, R.id.tv_add_follow})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_base_left:
                mainActivity.toggleMenu();

                break;
            case R.id.img_channel: //选择声道
                // Cycles 0 → 1 → 2 → 0; from index 2, (2 + 1) % 3 = 0 brings back the first image
                // and value.
                channelIndex = (channelIndex + 1) % 3;
                imgChannel.setImageResource(channelImages[channelIndex]);

                // The chosen value is only stored here and takes effect at the next pairing;
                // tapping sends nothing to the device.
                currentChannelValue = channelValues[channelIndex];

                break;
            case R.id.tv_add_follow:

                startPairing();
                break;
            default:
                break;
        }
    }

    private void startPairing() {
        // The dialog and the ten-second timeout start before the pair request is sent.
        showLoading(imgLoading);
        deviceController.pairTws(currentChannelValue);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //重新pairing
        if (requestCode == 10003 && resultCode == 10004) {
            // Only result code 10004 for request 10003 retries; any other result leaves pairing
            // stopped.
            startPairing();
        }
    }


    private void showLoading(ImageView img) {
        // The last argument makes the dialog indeterminate, and the title is empty.
        progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pleasewait), true);
        // 10000L ms is the pairing timeout, and message 101 fires unless 10001 removes it first.
        handler.sendEmptyMessageDelayed(101, 10000L);
    }

    private void dismissDialog() {
        // The null check and reset make dismissal safe to repeat, since both the timeout and the
        // connection event call it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void getEventBus(EventBusMessage message) {
        super.getEventBus(message);
        // Any connection-change event refreshes the name and cancels the pending timeout, not only
        // the one that follows a pairing request.
        if (AppConstants.ACTION_SETTING_CONNECT_CHANGE.equals(message.message)) {
            refreshDeviceInfo();
            handler.sendEmptyMessage(10001);
        }
    }

    /**
     * Reads the current device from the application object on every call and overwrites deviceBean
     * each time. A bean with no device hides the name row.
     */
    void refreshDeviceInfo() {
        //当前连接的设备
        deviceBean = BTAudioAplication.getInstance().getBluetoothDeviceDevice();

        if (deviceBean != null && deviceBean.getDevice() != null) {
            showDeviceName(deviceBean.getDevice());
        } else {
            hideDeviceName();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            refreshDeviceInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it cannot fire after the fragment is destroyed and start
        // the failure activity.
        handler.removeMessages(101);
    }

}
