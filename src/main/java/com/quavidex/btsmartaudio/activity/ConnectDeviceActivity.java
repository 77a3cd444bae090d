/*
 * Lists nearby classic Bluetooth devices and lets the user connect to one or disconnect the
 * current one. initData wires the views, registers the discovery receiver and then either asks for
 * Bluetooth to be enabled or starts discovery. startDiscovery seeds the devices list with bonded
 * devices, and the receiver appends devices found during the scan. The flags connecting and
 * connected, along with selectedDevice and connectedDevice, are shared by the click handlers, the
 * adapter's row binding and the event bus callback. That callback updates them when an SPP connect
 * or disconnect is reported, and each change to devices is copied into the adapter through
 * setDevices.
 */
package com.quavidex.btsmartaudio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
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
import com.quavidex.btsmartaudio.base.DeviceScanBean;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.ui.BluetoothEnableDialog;
import com.quavidex.btsmartaudio.ui.ToastUtils;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Set;

public class ConnectDeviceActivity extends BaseActivity {
    private static String TAG = ConnectDeviceActivity.class.getSimpleName();
    /**
     * Static, so the value written by the most recent launch call is the one the next onCreate
     * reads.
     */
    private static boolean inBackground = false;
    @Bind(R.id.title_bar)
    RelativeLayout mTitle_bar;
    @Bind(R.id.img_base_left)
    ImageView mImg_left;
    @Bind(R.id.img_base_right)
    ImageView mImg_right;
    @Bind(R.id.tv_base_title)
    TextView mTv_title;
    @Bind(R.id.recyclerview)
    RecyclerView mRecycleView;
    private ConnectDeviceRecyleViewAdapter adapter;
    @Bind(R.id.btn_setting)
    Button mBtn_setting;
    @Bind(R.id.tv_none)
    TextView mTv_none;

    //Rename
    @Bind(R.id.tv_content)
    TextView mTv_content;
    @Bind(R.id.rl_connectdevicename)
    RelativeLayout mRl_connectdevicename;

    /**
     * Becomes true when a row is tapped and stays true until an SPP connect or disconnect event or
     * the disconnect button resets it. While it is true, further row taps only show a toast, and
     * the row matching selectedDevice shows the loading spinner.
     */
    private boolean connecting = false;
    /**
     * Holds the application's current device after refreshConnectState or a connect event, but a
     * row tap also sets it to the tapped device before any connection exists.
     */
    private DeviceScanBean connectedDevice;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Mirrors deviceController.isConnected() after refreshConnectState, and is also set by the SPP
     * events and cleared by the disconnect button.
     */
    private boolean connected = false;
    /**
     * The device whose connection is pending; bindItem compares addresses with it to pick the
     * spinning row, and it is cleared on connect or disconnect.
     */
    private DeviceScanBean selectedDevice;
    private DeviceScanBean lastDevice;
    private ProgressDialog progressDialog;

    //record all bluetooth devices that found
    private ArrayList<DeviceScanBean> devices = new ArrayList<DeviceScanBean>();
    /**
     * Two Animation objects are loaded from the same resource, one for the refresh icon and one
     * for the row spinners.
     */
    private Animation scanAnimation;
    private Animation loadingAnimation;
    /**
     * Created on the first call to showBluetoothEnableDialog and reused afterwards.
     */
    private BluetoothEnableDialog dialog;


    /**
     * receive bluetooth discovery  broadcasts.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        // For ACTION_FOUND, an address already in devices returns at once. Otherwise only classic
        // devices whose class is not a smartphone and that have a non-empty name are added. The
        // two branches filter the same way, and the connected branch then also calls removeDevice
        // so the current device does not appear as a row.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "onReceive: " + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean found = false;
                // Example: the scan reports the same address twice, so the second broadcast finds
                // it here and returns without touching the list.
                for (DeviceScanBean r : devices) {
                    if (r.getDevice().getAddress().equals(device.getAddress())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    return;
                }
                if (connected) {
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC
                            && device.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.PHONE_SMART) {
                        // True only while connected and when the found address equals
                        // connectedDevice's address, in which case the device is not added.
                        boolean isConnectedDevice = connected && connectedDevice != null && connectedDevice.getDevice() != null
                                && connectedDevice.getAddress().equals(device.getAddress());
                        // A nameless device is skipped, yet setDevices and updateEmptyView below
                        // still run.
                        if (!isConnectedDevice && !TextUtils.isEmpty(device.getName()))
                            devices.add(new DeviceScanBean(device, 0, new byte[]{}));
                        adapter.setDevices(devices);

                        updateEmptyView();
                        adapter.removeDevice(connectedDevice);
                    }
                } else {
                    //add only unique bluetooth devices to devices list.
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC
                            && device.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.PHONE_SMART) {
                        boolean isConnectedDevice = connected && connectedDevice != null && connectedDevice.getDevice() != null
                                && connectedDevice.getAddress().equals(device.getAddress());
                        if (!isConnectedDevice && !TextUtils.isEmpty(device.getName()))
                            devices.add(new DeviceScanBean(device, 0, new byte[]{}));
                        adapter.setDevices(devices);
                        updateEmptyView();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Ends only the icon animation; ACTION_DISCOVERY_STARTED is in the filter but has
                // no branch here.
                stopScanAnimation();
            }
        }
    };
    /**
     * Message 1002, which startDiscovery posts 5000 ms later, dismisses the progress dialog, and
     * message 1001 calls startDiscovery. onDestroy removes both message types.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1001:
                    startDiscovery();
                    break;
                case 1002:
                    dismissProgressDialog();
                    break;
            }
        }
    };

    /**
     * Choice 0 requests Bluetooth enabling with request code 1, whose result onActivityResult
     * handles. Choice 1 calls FinishActivity on the application, and other indices do nothing.
     */
    BluetoothEnableDialog.DialogChoiceListener dialogListener = new BluetoothEnableDialog.DialogChoiceListener() {
        @Override
        public void onChoice(int index) {
            if (index == 0) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 1);
            } else if (index == 1) {
                BTAudioAplication.getInstance().FinishActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inBackground is the nonRoot flag of moveTaskToBack. When it is true, the task is sent to
        // the back wherever this activity sits. When it is false, the task moves only if this
        // activity is the task root.
        moveTaskToBack(inBackground);

    }

    /**
     * Returns on the first running process named like the package: true when its importance is not
     * IMPORTANCE_FOREGROUND and false when it is. It also returns false when no such process is
     * listed.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace ="
                        + appProcess.importance
                        + ",context.getClass().getName()="
                        + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台"
                            + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台"
                            + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }


    @Override
    protected boolean isTitleHidden() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_device;
    }

    /**
     * Animations are loaded first because checkBluetoothAndScan can start the scan animation, and
     * the adapter is created before it because startDiscovery fills it. The receiver is registered
     * before discovery begins so that found devices are delivered.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_ble_progress_anim);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_ble_progress_anim);

        initTitleBar();
        initRecyclerView();
        bluetoothAdapter = DeviceUtils.getBluetoothAdapter(this);
        registerReceiver(receiver, createDiscoveryFilter());
        checkBluetoothAndScan();
        refreshConnectState();
        updateEmptyView();
    }

    /**
     * Records the foreground state before starting the activity, because the new instance reads it
     * in onCreate.
     */
    public static void launch(Activity activity) {
        inBackground = isAppInBackground(activity);
        activity.startActivity(new Intent(activity, ConnectDeviceActivity.class));
    }

    /**
     * The first call only constructs the dialog with dialogListener, and later calls show its
     * inner dialog again.
     */
    private void showBluetoothEnableDialog() {

        if (dialog == null) {
            dialog = new BluetoothEnableDialog(this, "", dialogListener);
        } else {
            dialog.dialog.show();
        }
    }

    /**
     * check the bluetooth is enabled, then start  discovery or display dialog to confirm  bluetooth open
     */
    private void checkBluetoothAndScan() {
        if (!DeviceUtils.isBluetoothEnabled(this)) {
            showBluetoothEnableDialog();

        } else {
            startDiscovery();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        // Fixed size means adapter changes do not make the RecyclerView re-measure itself.
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(layoutmanager);
        adapter = new ConnectDeviceRecyleViewAdapter(this);
        mRecycleView.setAdapter(adapter);
    }

    private void initTitleBar() {
        mImg_left.setImageResource(R.drawable.icon_back);
        // The right icon is the refresh control; tapping it rescans, and the icon spins while
        // discovery runs.
        mImg_right.setImageResource(R.drawable.icon_refresh);
        mImg_right.setVisibility(View.VISIBLE);
        mTv_title.setText(R.string.device_connect_fragment_title);

    }

    /**
     * Setting the field to null after dismissing means a later call, such as the delayed 1002
     * message, does nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private IntentFilter createDiscoveryFilter() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(BluetoothDevice.ACTION_FOUND);
        ifilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        ifilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return ifilter;
    }

    @OnClick({R.id.lay_base_left, R.id.lay_base_right, R.id.btn_setting, R.id.img_rename_setting})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_base_left:
                ConnectDeviceActivity.this.finish();
                break;
            case R.id.lay_base_right:
                // The adapter keeps its own copy of the rows until the next setDevices call.
                devices.clear();
                checkBluetoothAndScan();
                break;
            case R.id.btn_setting:
                // Acts only while connected. The button is disabled and greyed first, and the
                // flags and selectedDevice are reset before the disconnect. The list is then
                // rebuilt from devices, and the application's device is cleared.
                if (connected) {
                    mBtn_setting.setEnabled(false);
                    mBtn_setting.setBackgroundColor(ContextCompat.getColor(this, R.color.black_9));
                    connected = false;
                    connecting = false;
                    selectedDevice = null;
                    deviceController.disconnect();
                    mRl_connectdevicename.setVisibility(View.INVISIBLE);
                    adapter.setDevices(devices);
                    adapter.notifyDataSetChanged();
                    BTAudioAplication.getInstance().setmDevice(null);
                    updateEmptyView();
                }

                break;
            case R.id.img_rename_setting:
                // Passes the current name under KEY_SONG with request code 6, and onActivityResult
                // reads the new name back under KEY_RENAME.
                startActivityForResult(new Intent(this, EnterConnectNameActivity.class)
                        .putExtra(AppConstants.KEY_SONG, mTv_content.getText().toString()), 6);
                break;
            default:
                break;
        }

    }

    /**
     * If a discovery is already running, this call cancels it and starts a new one. The 1002
     * message is posted after 5000 ms in every case, even without an adapter.
     */
    public void startDiscovery() {
        if (bluetoothAdapter != null) {
            devices.clear();
            // If a scan is running and cancelDiscovery returns false, nothing is listed and no
            // scan starts, yet the 1002 message is still posted below.
            if (!bluetoothAdapter.isDiscovering() || bluetoothAdapter.cancelDiscovery()) {
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                Log.e(TAG, "paireDevices SIZE==" + bondedDevices.size());
                if (bondedDevices.size() > 0) {
                    for (BluetoothDevice device : bondedDevices) {
                        boolean found = false;

                        for (DeviceScanBean r : devices) {
                            if (r.getDevice().getAddress().equals(device.getAddress())) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }

                        if (!TextUtils.isEmpty(device.getName())) {
                            // Refreshed from the application for each named bonded device, so that
                            // the currently connected device is left out of the seed list.
                            connectedDevice = BTAudioAplication.getInstance().getBluetoothDeviceDevice();
                            boolean isConnectedDevice = this.connected && connectedDevice != null && connectedDevice.getDevice() != null
                                    && connectedDevice.getAddress().equals(device.getAddress());
                            if (!isConnectedDevice && !TextUtils.isEmpty(device.getName()))
                                devices.add(new DeviceScanBean(device, 0, new byte[]{}));
                        }


                    }
                }


                // When no bonded device was added, the adapter keeps its previous rows. In that
                // case the empty text appears only if those rows are also empty and no
                // connected-name row is visible.
                if (devices.size() != 0) {
                    adapter.setDevices(devices);
                    if (adapter.getItemCount() != 0 || mRl_connectdevicename.getVisibility() == View.VISIBLE) {
                        mTv_none.setVisibility(View.GONE);
                    }
                } else if (adapter.getItemCount() == 0 && mRl_connectdevicename.getVisibility() != View.VISIBLE) {
                    mTv_none.setVisibility(View.VISIBLE);
                }
                startScanAnimation();

                bluetoothAdapter.startDiscovery();
            }
        }
        handler.sendEmptyMessageDelayed(1002, 5000);
    }

    /**
     * The disconnect button is enabled only when the application holds a device with a Bluetooth
     * device and deviceController reports a connection. Otherwise it is greyed out.
     */
    void refreshConnectState() {
        // connected is overwritten from deviceController. This method can show the connected-name
        // row but never hides it, so hiding is done by the disconnect button and the SPP
        // disconnect event.
        connectedDevice = BTAudioAplication.getInstance().getBluetoothDeviceDevice();
        connected = deviceController.isConnected();
        if (connectedDevice != null && connectedDevice.getDevice() != null) {
            mBtn_setting.setText(R.string.disconnectdevice);
            mRecycleView.setVisibility(View.VISIBLE);
            if (deviceController.isConnected()) {
                mTv_content.setText(connectedDevice.getName());
                mRl_connectdevicename.setVisibility(View.VISIBLE);
                mBtn_setting.setBackgroundColor(ContextCompat.getColor(this, R.color.color_bg_title));
                mBtn_setting.setEnabled(true);
            } else {
                mBtn_setting.setBackgroundColor(ContextCompat.getColor(this, R.color.black_9));
                mBtn_setting.setEnabled(false);
            }

        } else {
          mBtn_setting.setBackgroundColor(ContextCompat.getColor(this, R.color.black_9));
            mBtn_setting.setEnabled(false);
        }
    }

    /**
     * Only cancels while a scan is actually running.
     */
    public void cancelDiscovery() {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
    }

    /**
     * Example: zero rows while a device is connected keeps the name row visible, so the empty text
     * stays hidden.
     */
    void updateEmptyView() {
        if (adapter.getItemCount() == 0 && mRl_connectdevicename.getVisibility() != View.VISIBLE) {
            mTv_none.setVisibility(View.VISIBLE);
        } else {
            mTv_none.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10001 with result 10002 asks again to enable Bluetooth if it is still off.
        // Request 1 starts discovery on RESULT_OK and finishes via the application on
        // RESULT_CANCELED.
        if (requestCode == 10001) {
            if (resultCode == 10002) {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 1);
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startDiscovery();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                BTAudioAplication.getInstance().FinishActivity();
            }
        } else if (requestCode == 6) {
            // A non-empty new name updates connectedDevice and the label, and an empty one changes
            // nothing.
            String name = data.getStringExtra(AppConstants.KEY_RENAME);
            if (!TextUtils.isEmpty(name)) {
                connectedDevice.setName(name);
                mTv_content.setText(name);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps the delayed handler work from running after the activity
        // is gone. The receiver registered in initData is unregistered here.
        handler.removeMessages(1001);
        handler.removeMessages(1002);
        cancelDiscovery();
        unregisterReceiver(receiver);
        stopScanAnimation();
    }


    private void startScanAnimation() {
        mImg_right.startAnimation(scanAnimation);
        // On API 19 and lower the rotating icon is given a hardware layer.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            mImg_right.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private void stopScanAnimation() {
        // Guarded because this runs from onDestroy and from the receiver, when the view field may
        // be null.
        if (mImg_right != null) {
            mImg_right.clearAnimation();
        }
    }

    @Override
    public void getEventBus(EventBusMessage message) {
        super.getEventBus(message);

        if (AppConstants.ACTION_SPP_CONNECT.equals(message.message)) {
            this.connecting = false;
            connected = true;
            selectedDevice = null;
            connectedDevice = BTAudioAplication.getInstance().getBluetoothDeviceDevice();
            if (connectedDevice != null && connectedDevice.getDevice() != null) {
                mTv_content.setText(connectedDevice.getName());
                mRl_connectdevicename.setVisibility(View.VISIBLE);
            }

            mRecycleView.setVisibility(View.VISIBLE);
            if (mBtn_setting != null) {
                mBtn_setting.setText(R.string.disconnectdevice);
                mBtn_setting.setBackgroundColor(ContextCompat.getColor(this, R.color.color_bg_title));
                mBtn_setting.setEnabled(true);
            }
            // removeDevice matches by address, and its notifyDataSetChanged rebinds the rows with
            // connected true, which hides every spinner.
            adapter.removeDevice(connectedDevice);
        } else if (AppConstants.ACTION_SPP_DISCONNECT.equals(message.message)) {
            if (mRl_connectdevicename != null) {
                mRl_connectdevicename.setVisibility(View.INVISIBLE);
            }
            this.connecting = false;
            this.connected = false;
            adapter.setDevices(devices);
            refreshConnectState();
            updateEmptyView();
        }

        if (AppConstants.ACTION_SETTING_CONNECT_CHANGE.equals(message.message)) {
            refreshConnectState();
            updateEmptyView();
        }


    }

    /**
     * Inner class, so the rows read the activity's connecting, connected, selectedDevice and
     * deviceController. items is filled only by setDevices and trimmed by removeDevice.
     */
    public class ConnectDeviceRecyleViewAdapter extends RecyclerView.Adapter<ConnectDeviceRecyleViewAdapter.ViewHolder> {
        private Context context;
        private ArrayList<DeviceScanBean> items = new ArrayList<>();

        public ConnectDeviceRecyleViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem(holder, position);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public ViewHolder inflateItemView(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself, while the parent
            // still supplies the layout params.
            View itemView = LayoutInflater.from(context).inflate(R.layout.connectdevice_recycleview_item, parent, false);
            ViewHolder holder = new ViewHolder(itemView);
            return holder;
        }

        /**
         * The last row gets the long divider and the others the short one. With 3 items, position
         * 2 shows view_long while positions 0 and 1 show view_short. The spinner shows only while
         * connecting on the row whose address equals selectedDevice's.
         */
        public void bindItem(final ViewHolder holder, final int position) {
            logDebug("onBindViewHolder");
            holder.mTv_content.setText(items.get(position).getName());
            if (position == items.size() - 1) {
                holder.view_short.setVisibility(View.GONE);
                holder.view_long.setVisibility(View.VISIBLE);
            } else {
                holder.view_short.setVisibility(View.VISIBLE);
                holder.view_long.setVisibility(View.GONE);
            }

            if (connected) {
                holder.mImg_loading.setVisibility(View.GONE);
                holder.mImg_loading.clearAnimation();
            } else if (connecting && selectedDevice != null &&
                    selectedDevice.getAddress().equals(items.get(position).getAddress())) {
                holder.mImg_loading.setVisibility(View.VISIBLE);
                holder.mImg_loading.startAnimation(loadingAnimation);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    holder.mImg_loading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            } else {
                holder.mImg_loading.setVisibility(View.GONE);
                holder.mImg_loading.clearAnimation();
            }

            // A new listener is set on each bind and captures that bind's position. A tap is
            // refused with a toast while connected or connecting. Otherwise it stops the scan,
            // clears the application's device, drops any old link and connects to the tapped
            // device. It then rebinds the rows so the spinner appears.
            holder.mRl_recycleview_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (connected) {
                        ToastUtils.showToast(R.string.toast_only_one);
                        return;
                    }

                    if (ConnectDeviceActivity.this.connecting) {
                        ToastUtils.showToast(R.string.toast_only_one);
                        return;
                    }

                    if (items.size() != 0) {
                        connectedDevice = items.get(position);
                        if (connectedDevice != null && connectedDevice.getDevice() != null) {
                            cancelDiscovery();
                            ConnectDeviceActivity.this.connecting = true;
                            BTAudioAplication.getInstance().setmDevice(null);
                            deviceController.disconnect();
                            deviceController.connect(connectedDevice.getDevice());
                            selectedDevice = connectedDevice;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });

        }

        /**
         * Removes the rows whose address equals the given device's, then notifies the whole list;
         * a null device, or one without a Bluetooth device, changes nothing.
         */
        public void removeDevice(DeviceScanBean device) {
            if (device != null && device.getDevice() != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (device.getAddress().equals(items.get(i).getAddress())) {
                        items.remove(i);
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Copies the elements, so later changes to newDevices show only after another call.
         */
        public void setDevices(ArrayList<DeviceScanBean> newDevices) {
            items.clear();
            items.addAll(newDevices);
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.rl_recycleview_item)
            RelativeLayout mRl_recycleview_item;
            @Bind(R.id.tv_content)
            TextView mTv_content;
            @Bind(R.id.view_short)
            View view_short;
            @Bind(R.id.view_long)
            View view_long;
            @Bind(R.id.img_loading)
            ImageView mImg_loading;


            ViewHolder(View itemView) {
                super(itemView);
                // ButterKnife.bind fills the @Bind fields above from the row view.
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * Logs at error level under the activity's TAG.
         */
        private void logDebug(String message) {
            Log.e(TAG, message);
        }
    }

}
