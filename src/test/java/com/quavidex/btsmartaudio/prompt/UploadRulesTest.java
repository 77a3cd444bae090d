/*
 * Plays the speaker's side of the tone upload over a shadowed RFCOMM socket: the test reads every
 * frame the app writes and writes replies, so each protocol step is checked byte for byte. Frames
 * have a start byte (0x80 from the app, 0x81 to it), a command, a one-byte length and the payload.
 * start seeds clips of exact sizes and connects, choose picks a clip and a prompt and answers the
 * app's first frame, and request asks for one packet by index. The checks show that packets carry
 * 128 file bytes each, with the last one shorter, and that the progress bar follows index over
 * count.
 */
package com.quavidex.btsmartaudio.prompt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavidex.btsmartaudio.AppRun;
import com.quavidex.btsmartaudio.R;
import com.quavidex.btsmartaudio.activity.MainActivity;
import com.quavidex.btsmartaudio.activity.OpenRedioDialogActivity;
import com.quavidex.btsmartaudio.activity.OpenSelectDialogActivity;
import com.quavidex.btsmartaudio.base.MusicInfo;
import com.quavidex.btsmartaudio.util.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload of a prompt tone, packet by packet, as a speaker played by the test asks for it. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {
    /**
     * Reads the bytes the app writes to the socket; start sets it, and frame consumes it.
     */
    private DataInputStream fromApp;
    /**
     * Feeds bytes into the app's side of the socket; send writes to it.
     */
    private OutputStream toApp;
    private MainActivity main;

    @After
    public void tearDown() {
        Phone.reset();
    }

    @Test
    public void theCountAndThePacketsCoverTheFileExactly() throws Exception {
        // A 256-byte file splits into exactly two 128-byte packets, and a 300-byte file into
        // three, with 44 bytes in the last.
        ArrayList<byte[]> files = start(256, 300);
        byte[] even = files.get(0);
        byte[] odd = files.get(1);

        OpenSelectDialogActivity progress = choose(0, R.id.tv_openmusic, 0x81);
        // The 0x82 frame carries the prompt and then a two-byte count, high byte first: 0, 2 for
        // the 256-byte file.
        assertArrayEquals(new byte[]{(byte) 0x81, 0, 2}, frame(0x82));
        assertArrayEquals(packet(0x81, 1, even, 0, 128), request(0x81, 1, 2));
        assertArrayEquals(packet(0x81, 2, even, 128, 256), request(0x81, 2, 2));
        waitFor(progress);

        progress = choose(1, R.id.tv_closemusic, 0x82);
        assertArrayEquals(new byte[]{(byte) 0x82, 0, 3}, frame(0x82));
        assertArrayEquals(packet(0x82, 1, odd, 0, 128), request(0x82, 1, 3));
        assertArrayEquals(packet(0x82, 2, odd, 128, 256), request(0x82, 2, 3));
        // The last packet holds only the remaining bytes 256 to 300, not a padded 128.
        assertArrayEquals(packet(0x82, 3, odd, 256, 300), request(0x82, 3, 3));
        waitFor(progress);
    }

    @Test
    public void aRepeatedRequestGetsTheSamePacketAgain() throws Exception {
        byte[] file = start(300).get(0);
        OpenSelectDialogActivity progress = choose(0, R.id.tv_openmusic, 0x81);
        ProgressBar bar = progress.findViewById(R.id.progressBar1);
        frame(0x82);
        byte[] first = packet(0x81, 1, file, 0, 128);
        // Asking again for index 1 returns the same bytes, so the app serves packets by the
        // requested index and not by a running cursor.
        assertArrayEquals(first, request(0x81, 1, 3));
        assertArrayEquals(first, request(0x81, 1, 3));
        // Progress is 33 after index 1 of 3, and 66 after index 2, which matches 100 * index /
        // count rounded down.
        assertEquals(33, bar.getProgress());
        assertArrayEquals(packet(0x81, 2, file, 128, 256), request(0x81, 2, 3));
        assertEquals(66, bar.getProgress());
        // The last packet's content is not checked here; the request only lets the upload finish.
        request(0x81, 3, 3);
        waitFor(progress);
    }

    @Test
    public void theSettingStateEndsBySayingSo() {
        // The dialog is built directly with the open_device tag, with no speaker involved, to
        // check only how its timed setting state ends.
        OpenRedioDialogActivity dialog = Robolectric.buildActivity(OpenRedioDialogActivity.class,
                new Intent().putExtra("tag", R.string.open_device)).setup().get();
        AppRun.idle(6000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.redio_isseting_success),
                ((TextView) dialog.findViewById(R.id.tv_cancel)).getText().toString());
        // After 6 s it reports success, finishes with result code 3, and passes whichType 1 back
        // to its caller.
        assertEquals(3, shadowOf(dialog).getResultCode());
        assertEquals(1, shadowOf(dialog).getResultIntent().getIntExtra("whichType", -1));
        assertTrue(dialog.isFinishing());
    }

    /** Clips of these sizes (WAV files) in the prompt list, and the list shown, connected to the test's speaker. */
    private ArrayList<byte[]> start(int... sizes) throws Exception {
        Phone.storage();
        ArrayList<MusicInfo> clips = new ArrayList<>();
        ArrayList<byte[]> bytes = new ArrayList<>();
        for (int size : sizes) {
            // A tone of (size - 44) / 2 / 8000 seconds at 8000 Hz with 1 as the third argument
            // yields size - 44 data bytes, so the file with its 44-byte header is exactly size
            // bytes, as checked below. For example, 300 gives 256 data bytes, or 0.016 s.
            File clip = Phone.wav(new File(Environment.getExternalStorageDirectory(), size + ".wav"),
                    Phone.tone((size - 44) / 2 / 8000.0, 8000, 1, 440), 8000, 1);
            clips.add(new MusicInfo(size + " bytes", "", clip.getPath(), "audio/mpeg", 0, size, 0));
            bytes.add(Files.readAllBytes(clip.toPath()));
            assertEquals(size, clip.length());
        }
        AppPrefs.saveMusicList(RuntimeEnvironment.getApplication(), clips);
        // The bonded speaker and its socket streams are set up before the app starts, so the app
        // connects to this device.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(device).setName("BT Speaker");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(AppRun.SPP);
        // The output sink receives what the app writes, and the input feeder supplies what the app
        // reads.
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        toApp = shadowOf(socket).getInputStreamFeeder();
        Phone.bluetooth();
        main = AppRun.main();
        Phone.connect(main);
        Phone.tap(main.findViewById(R.id.slide_menu_ok));
        Phone.tap(main.findViewById(R.id.tv_system_music));
        return bytes;
    }

    /** Sets the clip in list row as the tone, agrees to the erase, and gives the progress screen. */
    private OpenSelectDialogActivity choose(int row, int choice, int prompt) throws Exception {
        ListView list = main.findViewById(R.id.lv_system_music);
        Phone.frame(main);
        // List positions are shifted by 2 for the two fixed tone rows, while the item id passed is
        // the clip's own index.
        list.performItemClick(list.getChildAt(row + 2), row + 2, row);
        Phone.tap(main.findViewById(R.id.tv_save));
        OpenRedioDialogActivity dialog = Phone.next(main, OpenRedioDialogActivity.class);
        Phone.tap(dialog.findViewById(choice));
        Phone.result(main, dialog);
        OpenSelectDialogActivity progress = Phone.next(main, OpenSelectDialogActivity.class);
        // The upload opens with a 0x81 frame that carries only the chosen prompt.
        assertArrayEquals(new byte[]{(byte) prompt}, frame(0x81));
        // The reply repeats the prompt with a 0, after which the app sends the count frame.
        send(0x81, prompt, 0);
        return progress;
    }

    private byte[] request(int prompt, int index, int count) throws Exception {
        // The request payload is the prompt, the index as two bytes and the count as two bytes,
        // high byte first; only low bytes are set, so index and count stay under 256 here.
        send(0x84, prompt, 0, index, 0, count);
        return frame(0x84);
    }

    private static byte[] packet(int prompt, int index, byte[] file, int from, int to) {
        // An expected packet is the prompt, the index as two bytes with a zero high byte, and then
        // the file bytes from `from` up to `to`.
        byte[] p = new byte[3 + to - from];
        p[0] = (byte) prompt;
        p[2] = (byte) index;
        System.arraycopy(file, from, p, 3, to - from);
        return p;
    }

    private void send(int command, int... payload) throws Exception {
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) 0x81;
        frame[1] = (byte) command;
        // The length byte holds payload.length, which is at most five here.
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
        }
        toApp.write(frame);
        toApp.flush();
    }

    /** The payload of the next frame the app sends with this command; others are passed over. */
    private byte[] frame(int command) throws Exception {
        while (true) {
            // Waits only for the 3-byte header; readFully then blocks until the whole payload has
            // arrived.
            Phone.waitFor(() -> fromApp.available() >= 3);
            assertEquals(0x80, fromApp.readUnsignedByte());
            int c = fromApp.readUnsignedByte();
            byte[] payload = new byte[fromApp.readUnsignedByte()];
            fromApp.readFully(payload);
            // Frames with other commands are read in full and dropped, so the stream stays lined
            // up on frame starts.
            if (c == command) {
                return payload;
            }
        }
    }

    private static void waitFor(OpenSelectDialogActivity progress) throws Exception {
        Phone.waitFor(progress::isFinishing);
        // A finished upload must leave the bar at exactly 100.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar1)).getProgress());
    }
}
