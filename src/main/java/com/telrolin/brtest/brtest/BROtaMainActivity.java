/*
 * Runs a Bluetooth Classic test screen. The user picks a device through DeviceListActivity, a
 * background thread opens an RFCOMM socket to it, and the activity then hands that socket's
 * streams to the OTA fragment. Results from the connect thread, the disconnect broadcast receiver
 * and other senders arrive as TestEvent posts on EventBus. onMessageEvent turns each type code
 * into view changes, dialogs or fragment calls on the main thread. The socket and the selected
 * device are static, so they outlive any one activity instance, and public methods expose the
 * streams, byte writes and a shared 4-second reply timeout.
 */
package com.telrolin.brtest.brtest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * -----------------------------------------------
 * OTA配置类，要做的操作是：1，配置测试界面 2，扫描与连接设备 3，通过EventBus和OtaFragment通信
 * -----------------------------------------------
 */

public class BROtaMainActivity extends FragmentActivity implements View.OnClickListener{

    private Context context;

    private FrameLayout otaContainer;
    private FrameLayout sppTestContainer;

    private EditText macAddressEdit;
    private TextView deviceNameView;
    private TextView resultView;
    private Button connectButton;
    private Button scanButton;
    private Button disconnectButton;
    private Button connectingButton,popWindowsButton;

    /**
     * Set true when a type 6 event is handled, and false on type 7 or the disconnect branch of
     * onClick; isConnected reports it.
     */
    private boolean connected = false;

    private BluetoothAdapter bluetoothAdapter = null;

    private final static UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static, so it is shared across activity instances; it is assigned on the connect thread and
     * read on the main thread when handling type 6 and on disconnect.
     */
    private static BluetoothSocket socket = null;

    /**
     * Read only in onCreate, where a non-null value refills the address and name fields.
     */
    private static BluetoothDevice selectedDevice;

    /**
     * Taken from the socket when a type 6 event is handled; the disconnect branch flushes it but
     * does not clear the reference.
     */
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    private Handler handler;

    private OTAsppFragment otaFragment;
    private static BROtaMainActivity instance;
    /**
     * Lets the type 9 handler tell a drop the user asked for from an unexpected one: the
     * disconnect branch sets it true, and a type 6 event sets it back to false.
     */
    private boolean disconnectedByUser = false;

    /**
     * Fires 4000 ms after startTimeout unless onVersionReceived or a later startTimeout removes it
     * first; it then posts type 10, which shows the version-failure toast, and tells the fragment
     * that reading is finished.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new TestEvent(10));
            otaFragment.markReaderDone();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_main);
        // Runtime permissions exist only from API 23. The result under code 112 is only logged, so
        // the activity carries on whether or not they are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ///////////// 检查场所权限
            // 确认定位请求
            int accessCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            // 确认写文件请求
            int writeExtStore = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (accessCoarseLocation != PackageManager.PERMISSION_GRANTED || writeExtStore != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        112);
            }
        }
        //初始化各固定控件
        context = this;
        instance = this;
        macAddressEdit = (EditText) findViewById(R.id.edittext_macAddress);
        deviceNameView = (TextView) findViewById(R.id.edittext_deviceName);
        resultView = (TextView) findViewById(R.id.textview_result);
        connectButton = (Button) findViewById(R.id.button_connect);
        scanButton = (Button) findViewById(R.id.button_scan);
        disconnectButton = (Button) findViewById(R.id.button_disconnect);
        connectingButton = (Button) findViewById(R.id.button_connecting);
        popWindowsButton = (Button) findViewById(R.id.button_pop_windows);
        scanButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        // connectingButton gets no listener; it only stands in for the connect button while the
        // connect thread runs.
        popWindowsButton.setOnClickListener(this);

        //初始化界面状态
        connectingButton.setVisibility(View.GONE);
        disconnectButton.setVisibility(View.GONE);
        popWindowsButton.setVisibility(View.GONE);
        //用于定时操作的变量
        handler = new Handler();

        otaContainer = (FrameLayout)findViewById(R.id.fragment_telrolinSppOTA);
        // Every event and button handler that calls otaFragment relies on the layout declaring
        // this fragment, since the reference is never null-checked.
        otaFragment = (OTAsppFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_telrolinSppOTA);

        sppTestContainer = (FrameLayout)findViewById(R.id.fragment_telrolinSppTest);
        // The SPP test fragment stays in the layout while hidden, so type 1 and 2 events can still
        // update its counters.
        sppTestContainer.setVisibility(View.GONE);

        // Registration comes before the possible type 6 post below. A post from the main thread to
        // a MAIN subscriber is delivered at once, so that event reaches onMessageEvent.
        EventBus.getDefault().register(this);
        // TYPE_NULL keeps the soft keyboard from opening; the address normally arrives from the
        // scan result in onActivityResult.
        macAddressEdit.setInputType(InputType.TYPE_NULL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered on every create, but onDestroy unregisters it only while the adapter is
        // enabled.
        registerReceiver(aclReceiver, buildBluetoothFilter());
        // With a remembered device, the fields are refilled and type 6 is posted, so the handler
        // takes the streams from the static socket as if a connect had just succeeded.
        if (selectedDevice != null) {
            if (macAddressEdit != null) {
                macAddressEdit.setText(selectedDevice.getAddress());
            }
            if (deviceNameView != null) {
                deviceNameView.setText(selectedDevice.getName());
                EventBus.getDefault().post(new TestEvent(6, 0L));
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is fetched on every resume. Null means the phone has no Bluetooth, so the
        // activity closes. Request 111 returns to onActivityResult: RESULT_CANCELED finishes,
        // RESULT_OK only shows a toast.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(BROtaMainActivity.this, "Bluetooth is not available.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 111);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no events posted by the disconnect steps below reach this
        // instance.
        EventBus.getDefault().unregister(this);
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // callOnClick runs the disconnect branch of onClick, which flushes, closes the socket
            // and resets the buttons.
            disconnectButton.callOnClick();
            otaFragment.onConnectionChanged(false);
            unregisterReceiver(aclReceiver);
        }
    }


    /**
     * Event types: 1/2 SPP test send/receive count, 3 I/O error (count 1 = send, otherwise receive), 4 receive timeout, 6
     * connected, 7 connect failed, 9 ACL disconnect, 10 version query failed, 11 reboot result, 12
     * version data, 13 abort OTA, 14 size warning, 15 timeout. MAIN mode lets posts from the
     * connect thread touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TestEvent event) {
        //写事件处理动作，当收到对应的事件产生的代码，如果想改界面，改这里
        if (event.getType() == 3) {
            // The sender marks the direction in the count: 1 means a send failed, anything else a
            // receive.
            if (event.getCount() == 1) {
                Toast.makeText(this, "Error for send", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error for receive", Toast.LENGTH_SHORT).show();
            }
        }else if(event.getType() == 4){
            Toast.makeText(this, "Receive Timeout", Toast.LENGTH_LONG).show();
        }else if(event.getType() == 6){
            connectingButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            disconnectedByUser = false;
            // getMaxTransmitPacketSize needs API 23; the strict comparison logs it only from API
            // 24 up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                Log.e("BrTest","okman "+String.valueOf(socket.getMaxTransmitPacketSize()));
            }
            connected = true;
            // The fragment gets the same address the connect thread used, read back from the
            // field.
            otaFragment.setDeviceAddress(macAddressEdit.getText().toString());
            otaFragment.setDeviceName(deviceNameView.getText().toString());

            // Streams are taken only after a successful connect; until then sendData and
            // writeData return false.
            try {
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                // onConnectionChanged(true) is reached only when both stream getters succeed.
                otaFragment.onConnectionChanged(true);
            } catch (IOException e) {
                e.printStackTrace();
            }



        }else if(event.getType() == 7){
            // Type 7 comes from the connect thread when socket creation fails, or when connect
            // fails and the close succeeds; it restores the connect and scan controls.
            connectingButton.setVisibility(View.GONE);
            connectButton.setVisibility(View.VISIBLE);
            scanButton.setEnabled(true);
            connected = false;
        }else if(event.getType() == 9){
            Log.e("BrTest","tedstqweqweqewqew");

            // A drop during OTA always shows the "Fail" dialog; otherwise the "Oops" dialog
            // appears only when the user did not press disconnect.
            if(otaFragment.isOtaRunning()){
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
                builder.setTitle("Fail").setMessage("disconect with device").
                        setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }else{
                if(!disconnectedByUser){
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
                    builder.setTitle("Oops").setMessage("some thing wrong, disconect with device").
                            setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
            // Order matters: the disconnectedByUser check above must read the flag before this
            // click sets it to true.
            disconnectButton.callOnClick();
            otaFragment.onConnectionChanged(false);
        }else if(event.getType() == 10){
            Toast.makeText(this, "Get Device Version Fail", Toast.LENGTH_SHORT).show();
        }else if(event.getType() == 11){
            // A count of 0 means the reboot failed; any other count counts as success.
            if(event.getCount()==0){
                Log.e("BrTest","bye bye fail");
                showRebootResult(false);
            }else {
                Log.e("BrTest","bye bye ok");
                showRebootResult(true);
            }
        }else if(event.getType() == 12){
            otaFragment.handleVersionInfo(event.getData());
        }else if(event.getType() == 13){
            otaFragment.abortOta();
        }else if(event.getType() == 1 || event.getType() == 2){
            ((TelrolinBRTestFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_telrolinSppTest)).showCount(event.getType(), event.getCount());
        }else if(event.getType() == 14){
            Toast.makeText(this, "large than 12", Toast.LENGTH_SHORT).show();
        }else if(event.getType() == 15){
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
            builder.setTitle("Timeout").setMessage("some thing wrong, disconect with device").
                    setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            // The disconnect branch itself calls onConnectionChanged(false) and onDisconnect on
            // the fragment, so no extra fragment call is needed here.
            disconnectButton.callOnClick();
        }

    }

    private BroadcastReceiver aclReceiver  = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.e("BrTest",action);
            // Only ACL disconnects are acted on; bond and pairing broadcasts are just logged. Only
            // a drop of the device in the address field posts type 9.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A plain string comparison, so the field must hold the address exactly as
            // BluetoothDevice.getAddress returns it; drops of any other device are ignored.
            if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) && device.getAddress().equals(macAddressEdit.getText().toString())){
                EventBus.getDefault().post(new TestEvent(9, 0L));
            }

        }
    };


    /**
     * Static because it needs no instance state; each call builds a fresh filter for
     * registerReceiver.
     */
    private static IntentFilter buildBluetoothFilter() {
        final IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        return bluetoothFilter;
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_connect:
                // Only the length is checked: 17 characters fit six two-digit hex bytes with five
                // colons, e.g. "00:11:22:33:44:55".
                if (macAddressEdit.getText().length() == 17) {
                    connectButton.setVisibility(View.GONE);
                    connectingButton.setVisibility(View.VISIBLE);
                    scanButton.setEnabled(false);
                    // Progress text is cleared before the attempt, so the fragment shows nothing
                    // from an earlier session.
                    otaFragment.resetProgressText();
                    //开启线程进行连接
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the main thread because socket.connect blocks. The field is
                            // read here, so its text must not change while the attempt runs.
                            BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(macAddressEdit.getText().toString());
                            try {
                                    socket = btDevice.createRfcommSocketToServiceRecord(sppUuid);
                            } catch (IOException createException) {
                                Log.e("BrTest", "Socket creation failed.", createException);
                                EventBus.getDefault().post(new TestEvent(7, 0L));
                                return;
                            }
                            // Discovery is stopped before connecting, since an ongoing inquiry
                            // slows an RFCOMM connect.
                            bluetoothAdapter.cancelDiscovery();
                            try {
                                socket.connect();
                                Log.e("BrTest","BT connection established, data transfer link open.");
                                // 连接服务器成功
                                EventBus.getDefault().post(new TestEvent(6, 0L));
                            } catch (IOException connectionException) {
                                // On failure the half-open socket is closed before type 7 resets
                                // the buttons.
                                try {
                                    socket.close();
                                    EventBus.getDefault().post(new TestEvent(7, 0L));
                                } catch (IOException closeException) {
                                    Log.e("BrTest", "Unable to close socket during connection failure", closeException);
                                }
                            }

                        }
                    }).start();
                    bluetoothAdapter.getRemoteDevice(macAddressEdit.getText().toString());

                } else {
                    Toast.makeText(this, "wrong mac address", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.button_disconnect:
                Log.e("BrTest", "vers 5");
                connected = false;
                // Flushing first gives buffered bytes a chance to go out before the socket closes.
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                    } catch (IOException flushException) {
                        Log.e("BrTest", "Couldn't flush output stream.", flushException);
                    }
                }

                try {
                    // The socket is null until the first connect attempt creates one, so
                    // disconnect can run safely before any connection.
                    if( socket != null){
                        socket.close();
                    }

                } catch (IOException closeException) {
                    Log.e("BrTest", "Unable to close socket.", closeException);
                }
                connectButton.setVisibility(View.VISIBLE);
                disconnectButton.setVisibility(View.GONE);
                scanButton.setEnabled(true);
                // The fragment is told about the lost link before disconnectedByUser is set and
                // its edits are cancelled.
                otaFragment.onConnectionChanged(false);
                otaFragment.onDisconnect();
                disconnectedByUser = true;
                otaFragment.cancelEdit();
                break;
            case R.id.button_scan:
                Intent intent = new Intent(this, DeviceListActivity.class);
                // The picked device comes back under request code 1 in onActivityResult.
                startActivityForResult(intent, 1);
                break;

            case R.id.button_pop_windows:

                // Shows the same dialog as showRebootResult(true), but without disconnecting.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
                builder.setTitle("Success").setMessage("Please reboot device").
                        setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // The extras keys "device_address" and "device_name" must match what DeviceListActivity
        // puts in its result; a result without extras leaves the fields unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (dataIntent.getExtras() != null) {
                String address = dataIntent.getExtras().getString("device_address");
                String deviceName = dataIntent.getExtras().getString("device_name");
                macAddressEdit.setText(address);
                deviceNameView.setText(deviceName);
            }
        }else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Request 2 comes from openFileChooser. The File is built from the URI string only to
            // take its last path segment as the display name; the content is read through the URI.
            Uri imageUri = dataIntent.getData();//得到uri，后面就是将uri转化成file的过程。
            File image = new File("" + imageUri);
            Log.e("BrTest",imageUri.getPath());
            otaFragment.onFileSelected(image.getName(),imageUri);
        }else if (requestCode == 111 && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(this, "Please enable your BT and re-run this program.",Toast.LENGTH_LONG).show();
            finish();
        }else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, "Bluetooth Enable",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Both cases only log the first grant result and return; other request codes are ignored.
        switch (requestCode)
        {
            case 112:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.e("BrTest","storage allow");
                }
                else
                {
                    Log.e("BrTest","storage denied");
                }
                return;
            }
            case 113:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.e("BrTest","location allow");
                }
                else
                {
                    Log.e("BrTest","location denied");
                }
                return;
            }
        }
    }

    /**
     * Null until a type 6 event has been handled.
     */
    public OutputStream getOutputStream(){
        return outputStream;
    }

    public InputStream getInputStream(){
        return inputStream;
    }

    /**
     * Returns the static socket, which can be a closed one from an earlier session or null before
     * any connect.
     */
    public BluetoothSocket getConnection(){
        return socket;
    }

    /**
     * Drops bytes already received, so the next read is the reply to the version query that follows,
     * and starts that query's timeout.
     */
    public void flushInput(){
        try {
            // available() counts only the bytes that can be read without blocking, so stale bytes
            // still in transit may arrive after this skip.
            inputStream.skip(inputStream.available());
        } catch (IOException e) {
            e.printStackTrace();
        }
        startTimeout();
    }

    /**
     * Removing before posting keeps at most one timeout pending, so each call restarts the full
     * 4000 ms countdown.
     */
    public void startTimeout(){
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 4000);
    }

    /**
     * Cancels the pending timeout, so a reply that arrives in time never triggers the type 10
     * failure.
     */
    public void onVersionReceived(){
        handler.removeCallbacks(timeoutRunnable);

    }

    /**
     * Returns true only when the write did not throw; false when there is no stream yet or an
     * IOException occurred.
     */
    public boolean sendData(byte[] data){
        boolean result = false;
        if(outputStream!=null) {
            try {
                outputStream.write(data);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Writes data[0..length); a length beyond data.length throws an unchecked exception that the
     * IOException catch does not handle.
     */
    public boolean writeData(byte[] data,int length){
        boolean result = false;
        if(outputStream!=null){
            try {
                outputStream.write(data,0,length);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Both outcomes tear down the connection before the dialog; they differ only in the title, and
     * both ask for a device reboot.
     */
    private void showRebootResult(boolean success){
        if(success){
            otaFragment.onConnectionChanged(false);
            disconnectButton.callOnClick();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
            builder.setTitle("Success").setMessage("Please reboot device").
                setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

        }else{
            otaFragment.onConnectionChanged(false);
            disconnectButton.callOnClick();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
            builder.setTitle("Fail").setMessage("Please reboot device").
                    setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    /**
     * The wildcard type combined with EXTRA_MIME_TYPES narrows the picker to octet-stream files
     * where the picker honours that extra; the chosen URI returns under request code 2.
     */
    public void openFileChooser(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES,new String[]{"application/octet-stream"});
        PackageManager manager = getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        // Checking for a resolving activity first avoids the ActivityNotFoundException that
        // startActivityForResult throws when no picker is installed.
        boolean isIntentSafe = infos.size() > 0;
        if (isIntentSafe) {
                startActivityForResult(intent, 2);
        }else {
                Toast.makeText(this, "install a app first", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Reflects the flag only, not the live socket state; an ACL drop clears it through the
     * disconnect click in the type 9 handler.
     */
    public boolean isConnected(){
        return connected;
    }
}
