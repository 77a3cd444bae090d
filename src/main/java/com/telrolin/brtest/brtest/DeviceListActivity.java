/*
 * Lets the user pick a Bluetooth device and returns its address and name to the caller as the
 * activity result. On creation it lists the bonded devices and registers one receiver for the
 * found-device and discovery-finished broadcasts. The scan button starts discovery, and the
 * receiver adds each newly found unbonded device once. Tapping a row in either list cancels
 * discovery and finishes with RESULT_OK and the extras device_address and device_name; leaving any
 * other way keeps RESULT_CANCELED. onDestroy cancels discovery and unregisters the receiver.
 */
package com.telrolin.brtest.brtest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

public class DeviceListActivity extends Activity
{

    private static final String TAG = DeviceListActivity.class.getSimpleName();

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> newDevicesAdapter;
    private ArrayList<String> newDeviceAddresses;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.device_list);
        // Set first so that backing out without a pick reports RESULT_CANCELED; only a row click
        // replaces it.
        setResult(RESULT_CANCELED);

        Button scanButton = (Button)findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startScan();
                // Hiding the button after the first press leaves no way on this screen to start a
                // second scan.
                v.setVisibility(View.GONE);
            }
        });

        // Both lists share one click listener that parses the row text, so every row must be a
        // name, a newline and an address, or a placeholder without a newline.
        ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        newDevicesAdapter = new ArrayAdapter<String>(this,R.layout.device_name);

        ListView pairedListView = (ListView)findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(itemClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(itemClickListener);

        IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered under two filters. Its onReceive tells them apart by
        // action, and the single unregisterReceiver in onDestroy drops both.
        this.registerReceiver(discoveryReceiver,foundFilter);


        IntentFilter finishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(discoveryReceiver, finishedFilter);


        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // Bonded devices are shown only here; the receiver leaves them out of the new-device list.
        if(pairedDevices.size()>0)
        {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for(BluetoothDevice device : pairedDevices)
            {
                pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }

        }
        else
        {
            pairedDevicesAdapter.add("No devices have been paired");
        }



    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Discovery is cancelled so that it does not keep running once the screen is gone.
        if(bluetoothAdapter != null)
        {
            bluetoothAdapter.cancelDiscovery();
        }

        this.unregisterReceiver(discoveryReceiver);

    }

    private void startScan()
    {
        // Each scan starts a fresh address list, which the receiver uses to drop repeat sightings;
        // the rows already in the adapter are not cleared here.
        newDeviceAddresses = new ArrayList<String>();
        setProgressBarIndeterminateVisibility(true);
        setTitle("scanning for devices");

        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        if(bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();

        bluetoothAdapter.startDiscovery();

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Rows read "name\naddress". The address is the last 17 characters and the name is
            // everything before the newline, hence length minus 18. The placeholder rows have no
            // newline and pick nothing.
            bluetoothAdapter.cancelDiscovery();
            String info = ((TextView) view).getText().toString();
            if(!info.contains("\n"))
                return;

            String address = info.substring(info.length() - 17);
            String name = info.substring(0, info.length() - 18);
            Log.e(TAG,"device name "+ info);


            // The caller reads the pick from the result extras device_address and device_name.
            Intent intent = new Intent();
            intent.putExtra("device_address",address);
            intent.putExtra("device_name",name);

            setResult(Activity.RESULT_OK,intent);
            finish();


        }
    };

    /**
     * Handles both registered actions. A found device that is not bonded is added once per scan,
     * keyed by address. When discovery ends, the progress indicator and title change, and an empty
     * list gets a placeholder row.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if(BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device.getBondState() != BluetoothDevice.BOND_BONDED)
                {
                    // Discovery can report the same device more than once; the address list,
                    // created in startScan, keeps it to one row.
                    if(!newDeviceAddresses.contains(device.getAddress()))
                    {
                        newDeviceAddresses.add(device.getAddress());
                        newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                    }
                }
            }
            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                setProgressBarIndeterminateVisibility(false);
                setTitle("select a device to connect");
                if(newDevicesAdapter.getCount() == 0)
                {
                    // The placeholder has no newline, so the click listener ignores a tap on it.
                    newDevicesAdapter.add("No Device found");
                }
            }
        }
    };

}
