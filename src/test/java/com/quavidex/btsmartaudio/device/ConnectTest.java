/*
 * Robolectric tests of the main page's speaker list, connecting and disconnecting, relinking after
 * a lost link, the prompts when Bluetooth is off, and renaming the linked speaker. Speakers.start
 * or Speakers.connected opens MainActivity with Speakers.speaker standing in for the speaker, and
 * tearDown stops it. The helpers act as the system would: found broadcasts a discovered device and
 * broadcastState a Bluetooth state change. rename and bluetoothOff build the activity MainActivity
 * started from its intent, then hand that activity's result back through receiveResult.
 */
package com.quavidex.btsmartaudio.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.ConnectDeviceActivity;
import com.quavidex.btsmartaudio.activity.EnterConnectNameActivity;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.OpenDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import static com.quavidex.btsmartaudio.device.Speakers.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the connect page, the link, Bluetooth switched off, renaming the speaker. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @After
    public void tearDown() throws Exception {
        Speakers.stop();
    }

    @Test
    public void listsConnectsDisconnectsAndRescans() throws Exception {
        MainActivity main = Speakers.start();
        // a refresh while the first scan runs starts a new one
        main.findViewById(R.id.lay_base_right).performClick();
        // lay_base_right is the refresh button, and the scan it starts must be running.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found("00:11:22:33:44:66", "Kitchen", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER);
        // The phone is broadcast as found but never listed; only the loudspeakers show.
        found("00:11:22:33:44:77", "Phone", BluetoothClass.Device.PHONE_SMART);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        assertEquals("BT Speaker\nKitchen\n", AppRun.texts(list));

        // Tapping the first row links to BT Speaker. Once linked, it leaves the list and its name
        // moves to the name row, while a speaker found later is still appended.
        list.getChildAt(0).findViewById(R.id.rl_recycleview_item).performClick();
        until(() -> "Connected".equals(state(main)));
        assertEquals("BT Speaker", connectedName(main));
        assertEquals("Kitchen\n", AppRun.texts(list));
        found("00:11:22:33:44:88", "Den", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER);
        assertEquals("Kitchen\nDen\n", AppRun.texts(list));

        // btn_setting ends the link: the name row is hidden, and BT Speaker returns to the head of
        // the list ahead of the speakers found by the scan.
        main.findViewById(R.id.btn_setting).performClick();
        until(() -> "Not connected".equals(state(main)));
        assertFalse(DeviceController.getInstance().isConnected());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_connectdevicename).getVisibility());
        assertEquals("BT Speaker\nKitchen\nDen\n", AppRun.texts(list));

        // A rescan drops the speakers found so far, keeps BT Speaker and runs discovery again.
        main.findViewById(R.id.lay_base_right).performClick();
        AppRun.idle(100);
        assertEquals("BT Speaker\n", AppRun.texts(list));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void renamesTheSpeakerButNotToNothing() throws Exception {
        MainActivity main = Speakers.connected();
        // A name of spaces only is refused, and the old name stays.
        rename(main, "   ");
        assertEquals("BT Speaker", connectedName(main));
        rename(main, "Living room");
        assertEquals("Living room", connectedName(main));

        // the connect page that repeated link losses open renames it too
        ConnectDeviceActivity page = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
        rename(page, "Den");
        assertEquals("Den", connectedName(page));
    }

    @Test
    public void reconnectsAfterTheLinkIsLost() throws Exception {
        MainActivity main = Speakers.connected();
        Speakers.speaker.drop();
        // Waits up to 500 times 10 ms, five seconds, for the controller to notice the drop; the
        // test goes on either way, and the final until checks the outcome.
        for (int i = 0; i < 500 && DeviceController.getInstance().isConnected(); i++) {
            Thread.sleep(10);
        }
        // the speaker is back in reach with a new socket before the app handles the loss
        ShadowBluetoothDevice.reset();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(AppRun.SPP);
        Speakers.speaker.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        AppRun.idle(50);
        until(() -> DeviceController.getInstance().isConnected() && "Connected".equals(state(main)));
    }

    @Test
    public void bothListsKeepTheLinkedSpeakerOutAndBringItBackWhenTheLinkIsLost() throws Exception {
        MainActivity main = Speakers.start();
        // the connect screen opened while the page's scan runs scans afresh
        ConnectDeviceActivity screen = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
        AppRun.idle(100);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // Linking from the connect screen takes BT Speaker out of its list, so only Den, found
        // afterwards, remains.
        list.getChildAt(0).findViewById(R.id.rl_recycleview_item).performClick();
        until(() -> DeviceController.getInstance().isConnected());
        found("00:11:22:33:44:88", "Den", BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER);
        assertEquals("Den\n", AppRun.texts(list));

        Speakers.speaker.drop();
        // the app tries the closed socket four more times, then leaves the link down
        until(() -> (int) ReflectionHelpers.getField(main, "connectFailCount") == 5);
        // Once the retries end, both the connect screen and the main page list BT Speaker again,
        // ahead of Den.
        assertEquals("BT Speaker\nDen\n", AppRun.texts(list));
        assertEquals("BT Speaker\nDen\n", AppRun.texts(main.findViewById(R.id.recyclerview)));
    }

    @Test
    public void asksToTurnBluetoothOn() throws Exception {
        Speakers.reset();
        Speakers.speaker = AppRun.speaker("00:11:22:33:44:55", "BT Speaker");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = AppRun.main();
        // The dialog is taken before draining the started activities, so it is the one
        // MainActivity showed at start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the splash's start of MainActivity
        }
        // The positive button starts the system enable request for a result. The test switches the
        // adapter on itself and returns RESULT_OK, after which the list fills.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        AppRun.idle(100);
        assertEquals("BT Speaker\n", AppRun.texts(main.findViewById(R.id.recyclerview)));

        // switched off while the app runs: OpenDialogActivity asks again; Open leads to the system prompt
        OpenDialogActivity ask = bluetoothOff(main);
        ask.findViewById(R.id.tv_done).performClick();
        // The prompt's result code goes back to MainActivity, which then starts the system enable
        // request itself.
        shadowOf(main).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        // switched on elsewhere: the question goes away
        ask = bluetoothOff(main);
        broadcastState(BluetoothAdapter.STATE_ON);
        // A STATE_ON broadcast while the prompt is open makes it finish without a choice.
        assertTrue(ask.isFinishing());
        // Quit closes the app
        ask = bluetoothOff(main);
        ask.findViewById(R.id.tv_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Switches the adapter off, broadcasts STATE_OFF and expects MainActivity to start
     * OpenDialogActivity. That activity is built from the started intent so its buttons can be
     * pressed.
     */
    private static OpenDialogActivity bluetoothOff(MainActivity main) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        broadcastState(BluetoothAdapter.STATE_OFF);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OpenDialogActivity.class, intent).setup().get();
    }

    private static void broadcastState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // The idle lets the app's receivers run before the caller checks their effect.
        AppRun.idle(100);
    }

    /**
     * Opens the rename screen from the given activity's img_rename_setting, types the name and
     * confirms with the editor's Done action and lay_base_left. It then passes the screen's result
     * code and intent back to the activity. Any activity with that button works, so MainActivity
     * and ConnectDeviceActivity share it.
     */
    private static void rename(Activity main, String name) {
        main.findViewById(R.id.img_rename_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        EnterConnectNameActivity screen = Robolectric.buildActivity(EnterConnectNameActivity.class, intent).setup().get();
        EditText field = (EditText) screen.findViewById(R.id.enter_name);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        screen.findViewById(R.id.lay_base_left).performClick();
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRun.idle(100);
    }

    private static void found(String address, String name, int deviceClass) {
        // Builds a classic-type device with the given name and class and broadcasts ACTION_FOUND
        // as a scan would; deviceClass decides whether the lists show it.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppRun.idle(100);
    }

    /**
     * In these tests slide_menu_state reads "Connected" or "Not connected".
     */
    private static String state(MainActivity main) {
        return ((TextView) main.findViewById(R.id.slide_menu_state)).getText().toString();
    }

    /**
     * The linked speaker's name sits in the tv_content view inside rl_connectdevicename.
     */
    private static String connectedName(Activity main) {
        return ((TextView) main.findViewById(R.id.rl_connectdevicename).findViewById(R.id.tv_content)).getText().toString();
    }
}
