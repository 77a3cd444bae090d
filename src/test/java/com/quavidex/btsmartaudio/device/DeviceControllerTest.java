/*
 * Robolectric tests of the DeviceController singleton through a shadow RFCOMM socket. link
 * connects the controller to a fresh shadow device and keeps the socket's output as sent, and
 * frame reads one frame from it: three header bytes, the third counting the bytes that follow. The
 * test object subscribes to EventBus and records every EventBusMessage the controller posts, which
 * count tallies. lose closes the speaker's stream to end a link, and tearDown does this for any
 * link a test left up. MainThreadPoster and HeadsetManager get one test each.
 */
package com.quavidex.btsmartaudio.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.fragment.MainThreadPoster;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.HeadsetManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavidex.btsmartaudio.device.Speakers.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The controller's rules: its frames, what it drops while unlinked, its link-loss events. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
    private final List<EventBusMessage> events = new ArrayList<>();
    private final DeviceController controller = DeviceController.getInstance();
    private BluetoothSocket socket;
    private DataInputStream sent;

    @Subscribe
    public synchronized void onEvent(EventBusMessage event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // the app loads its constants (and their handler) on the main thread before any link
        AppConstants.DEVICE_CONNECTED.length();
        Speakers.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        if (controller.isConnected()) {
            lose();
        }
        Speakers.reset();
    }

    @Test
    public void aWorkerThreadsPostRunsOnTheMainThread() throws Exception {
        List<Thread> ran = new ArrayList<>();
        // The worker posts and ends before the main looper runs. The idle then runs the post,
        // which must record the main thread.
        Thread worker = new Thread(() -> MainThreadPoster.postToUi(() -> ran.add(Thread.currentThread())));
        worker.start();
        worker.join();
        AppRun.idle(100);
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), ran);
    }

    @Test
    public void framesCarryBandPlusTwelveMhzTimesTenAndPacketsOf128() throws Exception {
        // This key is sent before the link exists, so it never reaches the socket.
        controller.sendRemoteCommand((byte) 3);
        link();
        controller.sendEqBand(-12, 3);
        controller.sendEqBands(new int[]{-12, 0, 12}, 2);
        controller.sendFmCommand((byte) 0x80, 101.7f);
        byte[] file = new byte[300];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        controller.sendData((byte) 0x81, 3, file);

        // the key sent before the link came up was dropped, not queued
        assertArrayEquals(bytes(0x80, 0x09, 2, 3, 0), frame());
        // The band set sends 2, then -12, 0 and 12 each plus 12: 0, 12 and 24, with a length of 4.
        assertArrayEquals(bytes(0x80, 0x08, 4, 2, 0, 12, 24), frame());
        // 101.7 times ten is 1017, sent as the two bytes 0x03 and 0xF9.
        assertArrayEquals(bytes(0x80, 0x05, 3, 0x80, 0x03, 0xF9), frame());
        byte[] last = frame();
        // Only one data frame follows: with 128-byte packets, packet 3 holds file bytes 256 to
        // 299, 44 bytes. They come after 0x81, 0 and 3, so the length byte is 3 plus 44, 47.
        assertEquals(3 + 3 + 44, last.length);
        assertArrayEquals(bytes(0x80, 0x84, 47, 0x81, 0, 3), Arrays.copyOf(last, 6));
        assertArrayEquals(Arrays.copyOfRange(file, 256, 300), Arrays.copyOfRange(last, 6, 50));
    }

    @Test
    public void speakerPacketsArePostedWholeHoweverTheyArrive() throws Exception {
        link();
        OutputStream speaker = shadowOf(socket).getInputStreamFeeder();
        byte[] eq = bytes(0x81, 0x08, 11, 8, 0, 1, 2, 3, 4, 5, 6, 7, 8, 24);
        // noise, then a mode packet and an EQ packet cut in two
        speaker.write(bytes(0x00, 0x7F, 0x81, 0x03, 1, 5, 0x81, 0x08));
        speaker.flush();
        speaker.write(Arrays.copyOfRange(eq, 2, eq.length));
        speaker.flush();
        until(() -> count(AppConstants.ACTION_SPP_EQ) == 1);
        assertEquals(5, DeviceController.workMode);
        synchronized (this) {
            // The posted EQ value is the whole packet, header included.
            assertArrayEquals(eq, (byte[]) events.get(events.size() - 1).value);
        }
    }

    @Test
    public void eachLinkLossPostsTheLossOnceAndSendsNothingAfter() throws Exception {
        link();
        lose();
        // After the loss, a disconnect and a key add no second loss event and no frame.
        controller.disconnect();
        controller.sendRemoteCommand((byte) 3);
        // a link the user ends, and a connect that fails, are lost links too
        ShadowBluetoothDevice.reset();
        link();
        // the key sent while the link was down is not sent on the new link
        controller.sendCommand((byte) 5);
        // The first frame on the new link is this command: the single value 5 after 0x80, 0x01 and
        // length 1.
        assertArrayEquals(bytes(0x80, 0x01, 1, 5), frame());
        controller.disconnect();
        // the speaker's end of the link closes too
        assertEquals(-1, sent.read());
        // Closing the speaker's side after a user disconnect must not post another loss; the exact
        // counts below hold the controller to that.
        shadowOf(socket).getInputStreamFeeder().close();
        until(() -> count(AppConstants.DEVICE_DISCONNECTED) == 2);
        ShadowBluetoothDevice.reset();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The socket is closed before connect, so the controller's connect fails. Like link, this
        // relies on the shadow device giving the controller this same socket.
        device.createRfcommSocketToServiceRecord(AppRun.SPP).close();
        controller.connect(device);
        until(() -> count(AppConstants.DEVICE_DISCONNECTED) == 3);
        // The pause lets any late duplicate arrive before the exact counts: three losses, each
        // posted once under all three loss messages, and two successful links.
        Thread.sleep(200);
        assertEquals(3, count(AppConstants.ACTION_SPP_DISCONNECT));
        assertEquals(3, count(AppConstants.DEVICE_DISCONNECTED));
        assertEquals(3, count(AppConstants.ACTION_SETTING_CONNECT_CHANGE));
        assertEquals(2, count(AppConstants.DEVICE_CONNECTED));
    }

    @Test
    public void headsetManagerAsksForTheConnectedProfileAndBearsAPhoneWithoutBluetooth() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        final List<String> asked = new ArrayList<>();
        adapter.setProfileProxy(BluetoothProfile.HEADSET, (BluetoothProfile) Proxy.newProxyInstance(
                BluetoothProfile.class.getClassLoader(), new Class<?>[]{BluetoothProfile.class}, (proxy, method, args) -> {
                    asked.add(method.getName());
                    return new ArrayList<BluetoothDevice>();
                }));
        HeadsetManager.init(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("getConnectedDevices"), asked);
        // With Bluetooth unsupported, init must return without throwing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        HeadsetManager.init(RuntimeEnvironment.getApplication());
    }

    private void link() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The socket is made before connect, and the controller is expected to write to this same
        // socket, so sent sees what it sends.
        socket = device.createRfcommSocketToServiceRecord(AppRun.SPP);
        sent = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        controller.connect(device);
        until(controller::isConnected);
    }

    /** The speaker goes out of reach: the controller reads the end of its stream. */
    private void lose() throws Exception {
        shadowOf(socket).getInputStreamFeeder().close();
        until(() -> !controller.isConnected());
        synchronized (controller) {
            socket = null;
        }
    }

    private byte[] frame() throws Exception {
        // Polls until a full header is there. The third byte then gives the rest, masked to 0..255
        // so values of 0x80 and up don't go negative; a head of 0x80, 0x84 and 47 makes a 50-byte
        // frame.
        until(() -> sent.available() >= 3);
        byte[] head = new byte[3];
        sent.readFully(head);
        byte[] frame = Arrays.copyOf(head, 3 + (head[2] & 0xff));
        sent.readFully(frame, 3, frame.length - 3);
        return frame;
    }

    private synchronized int count(String message) {
        int n = 0;
        for (EventBusMessage event : events) {
            n += message.equals(event.message) ? 1 : 0;
        }
        return n;
    }

    /**
     * Lets frames be written with values up to 0xFF; the cast wraps 128 and above into negative
     * bytes, as the socket carries them.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
