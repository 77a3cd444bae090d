/*
 * Lists paired and nearby classic Bluetooth devices, lets the user connect to one at a time,
 * disconnect it, and rename the connected one. startDiscovery seeds deviceList from bonded devices
 * and starts a scan, and discoveryReceiver appends each new device found. The adapter shows a copy
 * of deviceList, set through setDevices, with the connected device taken out by removeDevice.
 * Tapping a row calls deviceController.connect and marks that row as connecting. EventBus connect
 * and disconnect messages then update the connected, connecting and connectedDevice state and the
 * name card, while refreshConnectionState re-reads the stored device from BTAudioAplication on
 * resume and on becoming visible.
 */
package com.quavidex.btsmartaudio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.EnterConnectNameActivity;
import com.quavidex.btsmartaudio.activity.OpenDialogActivity;
import com.quavidex.btsmartaudio.base.DeviceScanBean;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.ui.BluetoothEnableDialog;
import com.quavidex.btsmartaudio.ui.ToastUtils;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Set;

public class DeviceConnectFragment extends BaseHomeFragment {
    private static String logTag = DeviceConnectFragment.class.getSimpleName();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Devices found in this session, kept unique by address; the adapter only ever holds a copy of
     * this list.
     */
    private ArrayList<DeviceScanBean> deviceList = new ArrayList<DeviceScanBean>();
    private ConnectDeviceRecyleViewAdapter adapter;
    private ProgressDialog dialog;
    private Animation scanAnimation, loadingAnimation;
    /**
     * connecting stays true from a row tap until a connect or disconnect event. Both flags gate
     * row taps, the scan receiver and the row spinners.
     */
    private boolean connecting = false;
    private boolean connected = false;
    /**
     * connectedDevice is reloaded from BTAudioAplication in several places, but a row tap also
     * sets it before the link exists. connectingDevice marks which row shows the spinner.
     */
    private DeviceScanBean connectedDevice, connectingDevice, pendingDevice;
    private BluetoothEnableDialog enableDialog;
    @Bind(R.id.title_bar)
    RelativeLayout mTitle_bar;// 标题布局
    @Bind(R.id.img_base_left)
    ImageView mImg_left;// 标题左边的图片
    @Bind(R.id.img_base_right)
    ImageView mImg_right;// 标题右边的图片
    @Bind(R.id.tv_base_title)
    TextView mTv_title;// 标题TextView
    @Bind(R.id.recyclerview)
    RecyclerView mRecycleView;// 显示搜索到的蓝牙设备
    @Bind(R.id.btn_setting)
    Button mBtn_setting;// 显示连接状态
    @Bind(R.id.tv_none)
    TextView mTv_none;// 显示未查找到蓝牙设备
    @Bind(R.id.tv_content)
    TextView mTv_content;// 显示连接设备的名称
    @Bind(R.id.rl_connectdevicename)
    RelativeLayout mRl_connectdevicename;// 显示连接设备名称的RelativeLayout布局

    /**
     * Handles the menu, refresh, disconnect and rename taps wired by the binder.
     */
    @OnClick({R.id.lay_base_left, R.id.lay_base_right, R.id.btn_setting, R.id.img_rename_setting})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_base_left:
                mainActivity.toggleMenu();
                break;
            case R.id.lay_base_right:
                // Only deviceList is emptied. The adapter keeps the copy from its last setDevices,
                // so old rows stay until setDevices runs again during the scan.
                deviceList.clear();
                adapter.notifyDataSetChanged();

                // 检查蓝牙是否开启，没有开启就打开蓝牙，并且发现设备
                checkBluetooth();
                break;
            case R.id.btn_setting:
                // Does nothing while not connected, which matches the grey, disabled button that
                // refreshConnectionState sets.
                if (connected) {
                    mBtn_setting.setEnabled(false);
                    mBtn_setting.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_9));
                    connected = false;
                    connecting = false;
                    connectingDevice = null;
                    deviceController.disconnect();
                    // The card is hidden before updateEmptyView runs, so the empty text appears if
                    // no rows remain.
                    mRl_connectdevicename.setVisibility(View.INVISIBLE);
                    // Reloading from deviceList brings back the disconnected device's row, which
                    // removeDevice had removed only from the adapter's copy.
                    adapter.setDevices(deviceList);
                    adapter.notifyDataSetChanged();
                    BTAudioAplication.getInstance().setmDevice(null);
                    updateEmptyView();
                }
                break;
            case R.id.img_rename_setting:
                // The current label goes out under KEY_SONG, and request code 6 brings the new
                // name back to onActivityResult.
                startActivityForResult(new Intent(getActivity(), EnterConnectNameActivity.class)
                        .putExtra(AppConstants.KEY_SONG, mTv_content.getText().toString()), 6);
                break;
            default:
                break;
        }
    }

    /**
     * dialog is nulled after dismissing, so a second call does nothing.
     */
    public void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Uses the looper of the thread that builds the fragment. Message 1001 starts a scan, and
     * 1002, posted five seconds after each startDiscovery call, dismisses the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    startDiscovery();
                    break;
                case 1002:
                    dismissProgress();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_device;
    }

    private void initTitleBar() {
        //设置右边图片
        mImg_right.setImageResource(R.drawable.icon_refresh);
        mImg_right.setVisibility(View.VISIBLE);
        //Title添加文字
        mTv_title.setText(R.string.device_connect_fragment_title);
    }

    /**
     * Handles found devices, scan end and adapter on and off changes for the actions in
     * createIntentFilter.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(logTag, "onReceive: " + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean isDeviceAdded = false;

                // A device reported several times in one scan, or already added from the bonded
                // set, is matched by address and skipped.
                for (DeviceScanBean deviceBean : deviceList) {
                    if (deviceBean.getDevice().getAddress().equals(device.getAddress())) {
                        isDeviceAdded = true;
                        break;
                    }
                }

                if (isDeviceAdded) {
                    return;
                }

                // While connected, the same filter applies, but the connected device's address is
                // not added. The connected row is removed again after setDevices refills the
                // adapter.
                if (connected) {
                    // Only classic devices whose class is not a smartphone are listed. Unnamed
                    // ones are not added but still trigger updateEmptyView.
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC && device.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.PHONE_SMART) {
                        if (!TextUtils.isEmpty(device.getName())) {
                            if (connectedDevice == null || connectedDevice.getDevice() == null || !(connectedDevice.getAddress().equals(device.getAddress()))) {
                                deviceList.add(new DeviceScanBean(device, 0, new byte[]{}));
                            }
                            adapter.setDevices(deviceList);
                        }
                        updateEmptyView();
                        // setDevices copied all of deviceList, so the connected row must be taken
                        // out afterwards. removeDevice ignores a null connectedDevice.
                        adapter.removeDevice(connectedDevice);
                    }
                    return;
                }
                // connected is false here, so every named classic non-phone device is appended.
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC && device.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.PHONE_SMART) {
                    if (!TextUtils.isEmpty(device.getName())) {
                        if (!connected || connectedDevice == null || connectedDevice.getDevice() == null || !(connectedDevice.getAddress().equals(device.getAddress()))) {
                            deviceList.add(new DeviceScanBean(device, 0, new byte[]{}));
                        }
                        adapter.setDevices(deviceList);
                    }
                    updateEmptyView();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // Scan end only stops the spinning icon; deviceList keeps its entries.
                stopRefreshAnimation();
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
                // Reached for ACTION_STATE_CHANGED and ACTION_DISCOVERY_STARTED. getIntExtra
                // defaults to 0, which is neither STATE_OFF nor STATE_ON, so a discovery-started
                // broadcast does nothing. Bluetooth turning off opens OpenDialogActivity under
                // request code 10001.
                startActivityForResult(new Intent(getActivity(), OpenDialogActivity.class), 10001);
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                // Bluetooth turning on is only passed to EventBus subscribers; this branch starts
                // no scan.
                EventBus.getDefault().post(new EventBusMessage(AppConstants.ACTION_BLUETOOTHADAPTER_STATE_ON, null));
            }
        }
    };

    void updateEmptyView() {
        // && binds tighter than ||, so the empty text shows when there is no adapter, or when the
        // adapter has no rows and the name card is not visible. For example, zero rows with the
        // card visible after a connect hides the text.
        if (adapter == null || adapter.getItemCount() == 0 && mRl_connectdevicename.getVisibility() != View.VISIBLE) {
            mTv_none.setVisibility(View.VISIBLE);
        } else {
            mTv_none.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Each animation is its own object loaded from the same resource, so the title icon and a
        // row spinner run and clear independently.
        scanAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_ble_progress_anim);
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_ble_progress_anim);

        initTitleBar();
        initRecyclerView();
        // Order matters here. The adapter must exist and the receiver must be registered before
        // checkBluetooth, because startDiscovery writes to the adapter and the scan's broadcasts
        // go to the receiver.
        bluetoothAdapter = DeviceUtils.getBluetoothAdapter(getActivity());
        getActivity().registerReceiver(discoveryReceiver, createIntentFilter());
        checkBluetooth();
    }

    private void showEnableDialog() {
        // The dialog is built once with dialogListener. Later calls show its inner dialog again
        // instead of building another.
        if (enableDialog == null) {
            enableDialog = new BluetoothEnableDialog(getActivity(), "", dialogListener);
        } else {
            enableDialog.dialog.show();
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);

        // Each time the fragment becomes visible, the button and card are rebuilt from the current
        // connection.
        if (isVisible)
            refreshConnectionState();
    }

    private void checkBluetooth() {
        // Scans at once when Bluetooth is on. Otherwise it asks the user, and dialogListener
        // continues from the answer.
        if (DeviceUtils.isBluetoothEnabled(getActivity())) {
            startDiscovery();//扫面蓝牙设备
        } else {
            showEnableDialog();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshConnectionState();
    }

    /**
     * 初始化RecyclerView相关操作
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Tells the RecyclerView that changes to its items do not change its own size.
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(linearLayoutManager);
        adapter = new ConnectDeviceRecyleViewAdapter(getActivity());
        mRecycleView.setAdapter(adapter);
    }

    /**
     * 添加蓝牙收索相关过滤器
     *
     * @return IntentFilter(intents filter)
     */
    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // ACTION_DISCOVERY_STARTED only reaches the receiver's log. ACTION_STATE_CHANGED drives
        // the off and on branches.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * 收索蓝牙设备
     */
    public void startDiscovery() {
        // Adds bonded devices to deviceList, updates the rows and empty text, then starts the scan
        // with the refresh icon spinning. With no adapter, or when a running scan cannot be
        // cancelled, only the delayed 1002 message is posted.
        if (bluetoothAdapter != null) {
            // A call while a scan is running cancels that scan and starts a new one.
            if (!bluetoothAdapter.isDiscovering() || bluetoothAdapter.cancelDiscovery()) {
                Set<BluetoothDevice> devices = bluetoothAdapter
                        .getBondedDevices();

                if (devices.size() > 0) {
                    for (BluetoothDevice device : devices) {
                        boolean isDeviceAdded = false;
                        for (DeviceScanBean deviceBean : deviceList) {
                            if (deviceBean.getDevice().getAddress().equals(device.getAddress())) {
                                isDeviceAdded = true;
                                break;
                            }
                        }

                        // 遇到已在列表中的设备即停止处理已配对设备
                        if (isDeviceAdded) {
                            break;
                        }
                        // Unnamed bonded devices are skipped. connectedDevice is re-read for each
                        // device, so while connected the bonded device matching the current link
                        // stays out of the list.
                        if (!TextUtils.isEmpty(device.getName())) {
                            connectedDevice = BTAudioAplication.getInstance().getBluetoothDeviceDevice();
                            if (!connected || connectedDevice == null || connectedDevice.getDevice() == null || !(connectedDevice.getAddress().equals(device.getAddress()))) {
                                if (!TextUtils.isEmpty(device.getName()))
                                    deviceList.add(new DeviceScanBean(device, 0, new byte[]{}));
                            }
                        }
                    }
                }

                // These branches repeat updateEmptyView's test: a non-empty list can only hide the
                // empty text, and an empty list can only show it. For example, after a refresh
                // empties deviceList while the adapter still holds old rows, the else branch
                // leaves the text as it was.
                if (deviceList.size() != 0) {
                    adapter.setDevices(deviceList);
                    if (!(adapter == null || adapter.getItemCount() == 0 && mRl_connectdevicename.getVisibility() != View.VISIBLE)) {
                        mTv_none.setVisibility(View.GONE);
                    }
                } else {
                    if (adapter == null || adapter.getItemCount() == 0 && mRl_connectdevicename.getVisibility() != View.VISIBLE) {
                        mTv_none.setVisibility(View.VISIBLE);
                    }
                }
                startRefreshAnimation();
                bluetoothAdapter.startDiscovery();
            }
        }
        // Posted on every call, even with no adapter, so the progress dialog closes five seconds
        // later whether or not a scan began.
        handler.sendEmptyMessageDelayed(1002, 5000);
    }

    /**
     * Rebuilds the button from BTAudioAplication's device and deviceController. The button is
     * coloured and enabled only when a device is stored and the controller reports a link. A
     * stored device with no link keeps the disconnect label but is grey and disabled. This method
     * only ever shows the card; the disconnect handlers hide it.
     */
    void refreshConnectionState() {
        connectedDevice = BTAudioAplication.getInstance().getBluetoothDeviceDevice();
        connected = deviceController.isConnected();

        if (connectedDevice != null && connectedDevice.getDevice() != null) {
            mBtn_setting.setText(R.string.disconnectdevice);
            mRecycleView.setVisibility(View.VISIBLE);

            if (deviceController.isConnected()) {
                mTv_content.setText(connectedDevice.getName());
                mRl_connectdevicename.setVisibility(View.VISIBLE);
                mBtn_setting.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_bg_title));
                mBtn_setting.setEnabled(true);
            } else {
                mBtn_setting.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_9));
                mBtn_setting.setEnabled(false);
            }
        } else {
            mBtn_setting.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_9));
            mBtn_setting.setEnabled(false);
        }
    }

    /**
     * 取消蓝牙扫面
     */
    public void cancelDiscovery() {
        // Cancels only a running scan, and does nothing without an adapter.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "onActivityResult: " + requestCode);
        // Handles three request codes: 10001 from OpenDialogActivity, 1 from the system enable
        // prompt, and 6 from the rename screen.
        if (requestCode == 10001) {
            // Result 10002 opens the system enable prompt only while the adapter is still off. Its
            // answer comes back under code 1.
            if (resultCode == 10002
                    && !bluetoothAdapter.isEnabled()) {
                Intent enabler = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, 1);
            }
        } else {
            if (requestCode == 1) {
                // Code 1 is the enable prompt. RESULT_OK starts a scan and RESULT_CANCELED
                // closes the activity.
                if (resultCode == Activity.RESULT_OK) {
                    startDiscovery();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    BTAudioAplication.getInstance().FinishActivity();
                }
            }
            if (requestCode == 6) {
                // A missing or empty name leaves things unchanged. Otherwise it is set on
                // connectedDevice and shown on the card.
                String rename = data.getStringExtra(AppConstants.KEY_RENAME);
                if (!TextUtils.isEmpty(rename)) {
                    connectedDevice.setName(rename);
                    mTv_content.setText(rename);
                }
            }
        }
    }

    /**
     * Choice 0 opens the system enable prompt under request code 1, and choice 1 closes the
     * activity through BTAudioAplication. Any other code does nothing.
     */
    BluetoothEnableDialog.DialogChoiceListener dialogListener = new BluetoothEnableDialog.DialogChoiceListener() {
        @Override
        public void onChoice(int code) {
            if (code == 0) {
                Intent enabler = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, 1);
            } else if (code == 1) {
                BTAudioAplication.getInstance().FinishActivity();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so a queued scan or dismiss cannot run after destruction.
        // The receiver registered in initViews is unregistered here.
        handler.removeMessages(1001);
        handler.removeMessages(1002);
        cancelDiscovery();
        getActivity().unregisterReceiver(discoveryReceiver);
        stopRefreshAnimation();
    }

    private void startRefreshAnimation() {
        // The icon spins until ACTION_DISCOVERY_FINISHED or onDestroy calls stopRefreshAnimation.
        // On API 19 and lower it also gets a hardware layer.
        mImg_right.startAnimation(scanAnimation);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            mImg_right.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private void stopRefreshAnimation() {
        // The null check lets this run when the title image is not bound.
        if (mImg_right != null)
            mImg_right.clearAnimation();
    }

    @Override
    public void getEventBus(EventBusMessage event) {
        super.getEventBus(event);
        // Reacts to SPP connect, SPP disconnect and a settings connection change.
        if (AppConstants.ACTION_SPP_CONNECT.equals(event.message)) {
            connecting = false;
            connected = true;
            connectingDevice = null;
            // connectedDevice is reloaded from BTAudioAplication rather than kept from the tapped
            // row.
            connectedDevice = BTAudioAplication.getInstance().getBluetoothDeviceDevice();

            if (connectedDevice != null && connectedDevice.getDevice() != null) {
                mTv_content.setText(connectedDevice.getName());
                mRl_connectdevicename.setVisibility(View.VISIBLE);
            }
            mRecycleView.setVisibility(View.VISIBLE);

            if (mBtn_setting != null) {
                mBtn_setting.setText(R.string.disconnectdevice);
                mBtn_setting.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_bg_title));
                mBtn_setting.setEnabled(true);
            }

            // Only the adapter's copy loses the connected row. deviceList keeps it, so a later
            // disconnect can restore it.
            adapter.removeDevice(connectedDevice);
        } else if (AppConstants.ACTION_SPP_DISCONNECT.equals(event.message)) {
            if (mRl_connectdevicename != null) {
                mRl_connectdevicename.setVisibility(View.INVISIBLE);
            }

            // Both flags are cleared before setDevices, so the rebind drops any spinner and rows
            // can be tapped again.
            connecting = false;
            connected = false;
            adapter.setDevices(deviceList);
            refreshConnectionState();
            updateEmptyView();
        }
        // Checked separately from the branches above. It only refreshes the button, card and empty
        // text.
        if (AppConstants.ACTION_SETTING_CONNECT_CHANGE.equals(event.message)) {
            refreshConnectionState();
            updateEmptyView();
        }
    }

    /**
     * RecyclerView 适配器
     */
    public class ConnectDeviceRecyleViewAdapter extends RecyclerView.Adapter {

        /**
         * The adapter's own list: a copy filled by setDevices and trimmed by removeDevice. Changes
         * to deviceList appear only after setDevices.
         */
        private ArrayList<DeviceScanBean> devices = new ArrayList<DeviceScanBean>();
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row comes from createItemViewHolder, so each holder is a ViewHolder.
            bindItemViewHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * 定义内部类ViewHolder
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.rl_recycleview_item)
            RelativeLayout mRl_recycleview_item;
            @Bind(R.id.tv_content)
            TextView mTv_content;
            @Bind(R.id.img_loading)
            ImageView mImg_loading;
            @Bind(R.id.view_short)
            View view_short;
            @Bind(R.id.view_long)
            View view_long;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * 传递过来的数据，进行赋值
         *
         * @param context 上下文context
         */
        public ConnectDeviceRecyleViewAdapter(Context context) {
            this.context = context;
        }

        /**
         * 创建ViewHolder
         *
         * @param parent   ViewGroup
         * @param viewType int
         * @return ViewHolder
         */
        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so RecyclerView attaches the row itself while the parent's
            // layout params still apply.
            View layout = LayoutInflater.from(context).inflate(R.layout.connectdevice_recycleview_item, parent, false);
            return new ViewHolder(layout);
        }

        /**
         * 对控件进行赋值，显示，以及点击事件
         *
         * @param holder   ViewHolder
         * @param position int
         */
        public void bindItemViewHolder(final ViewHolder holder, final int position) {
            logMessage("onBindViewHolder");
            logMessage("DeviceName:" + devices.get(position).getName() + "MacAddress:" + devices.get(position).getAddress());
            holder.mTv_content.setText(devices.get(position).getName());

            // The last row shows the long divider and the rest the short one. With three rows,
            // positions 0 and 1 show view_short and position 2 shows view_long.
            if (position == devices.size() - 1) {
                holder.view_short.setVisibility(View.GONE);
                holder.view_long.setVisibility(View.VISIBLE);
            } else {
                holder.view_short.setVisibility(View.VISIBLE);
                holder.view_long.setVisibility(View.GONE);
            }
            // A spinner shows only while not connected, a connect is in progress, and this row's
            // address matches connectingDevice. Every other row clears its animation, since a
            // recycled holder may still carry one.
            if (connected) {
                holder.mImg_loading.setVisibility(View.GONE);
                holder.mImg_loading.clearAnimation();
            } else {
                if (connecting && connectingDevice != null && connectingDevice.getAddress().equals(devices.get(position).getAddress())) {
                    holder.mImg_loading.setVisibility(View.VISIBLE);
                    holder.mImg_loading.startAnimation(loadingAnimation);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        holder.mImg_loading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                } else {
                    holder.mImg_loading.setVisibility(View.GONE);
                    holder.mImg_loading.clearAnimation();
                }
            }

            // 设置内容监听
            holder.mRl_recycleview_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only one connection is allowed at a time: a tap while connected or
                    // connecting shows a toast and changes nothing.
                    if (connected) {
                        ToastUtils.showToast(R.string.toast_only_one);
                    } else {
                        if (!connecting) {
                            if (devices.size() != 0) {
                                // position was captured when this row was bound. The tapped device
                                // becomes connectedDevice before any link exists.
                                connectedDevice = devices.get(position);
                                if (connectedDevice != null && connectedDevice.getDevice() != null) {
                                    // Discovery stops before connecting, and any earlier link and
                                    // stored device are dropped before connect starts the new one.
                                    cancelDiscovery();
                                    connecting = true;
                                    BTAudioAplication.getInstance().setmDevice(null);
                                    deviceController.disconnect();
                                    deviceController.connect(connectedDevice.getDevice());
                                    connectingDevice = connectedDevice;
                                    // Rebinding every row shows the spinner on the tapped row, now
                                    // that connecting and connectingDevice are set.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            ToastUtils.showToast(R.string.toast_only_one);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * 移除指定项的蓝牙设备
         *
         * @param scanBean 蓝牙设备实体
         */
        public void removeDevice(DeviceScanBean scanBean) {
            // Drops rows whose address matches scanBean, then rebinds. A null bean, or one without
            // a device, leaves the list as it is.
            if (scanBean != null && scanBean.getDevice() != null) {
                for (int i = 0; i < devices.size(); i++) {
                    if (scanBean.getAddress().equals(devices.get(i).getAddress())) {
                        devices.remove(i);
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * 设置设备列表显示对象
         *
         * @param arrayList 搜索到的蓝牙设备列表
         */
        public void setDevices(ArrayList<DeviceScanBean> arrayList) {
            // Replaces the rows with a copy of arrayList, so later edits to the source list only
            // show after the next call.
            devices.clear();
            devices.addAll(arrayList);
            notifyDataSetChanged();
        }

        //打印日志
        private void logMessage(String logContent) {
            Log.e(logTag, logContent);
        }
    }

}
