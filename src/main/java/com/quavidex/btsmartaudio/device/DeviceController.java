/*
 * Owns the one Bluetooth link to the speaker. connect opens it and runs a reader thread that turns
 * incoming frames into EventBus messages, and the send methods build frames that a single writer
 * thread puts on the wire. The link counts as up while the output stream is set; the stream is set
 * after connecting and cleared by close, and sends made without it are dropped. A deliberate
 * disconnect closes the socket, and the reader's resulting failure reaches lost, which posts the
 * disconnect events. The last reported work mode and FM state stay in static fields.
 */
package com.quavidex.btsmartaudio.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.quavidex.btsmartaudio.BTAudioAplication;
import com.quavidex.btsmartaudio.base.DeviceScanBean;
import com.quavidex.btsmartaudio.bean.EventBusMessage;
import com.quavidex.btsmartaudio.util.AppConstants;
import com.quavidex.btsmartaudio.util.AppPrefs;
import com.quavidex.btsmartaudio.util.ConvertUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the speaker over classic SPP (RFCOMM).
 * Frames both ways: [0] header (0x80 app to speaker, 0x81 speaker to app), [1] command, [2] payload
 * length, [3..] payload; 16-bit values are big-endian. The speaker's frames are posted whole, so the
 * screens index them from [0].
 * App to speaker: 0x01 key [key] (5 play/pause, 6 next, 8 before a prompt upload), 0x02 remote key
 * [key], 0x03 work mode [mode], 0x04 state query [], 0x05 FM [code, MHz x 10] (0x01 report, 0x02 seek
 * up, 0x03 seek down, 0x55 on, 0x80 tune), 0x08 EQ [preset 0..7, ten bands + 12] or [8] query, 0x09 EQ
 * band [band, value + 12], 0x0A light [r, g, b], 0x0B TWS pairing [channel 0 both, 1 left, 2 right],
 * 0x81 prompt erase [id], 0x82 prompt packet count
 * [id, count], 0x84 prompt packet [id, index from 1, up to 128 bytes].
 * Speaker to app: 0x01 music status [playing, seconds, total seconds, track, tracks], 0x02 track
 * name [bytes], 0x03 work mode [mode], 0x05 FM info [code, state, MHz x 10], 0x06 FM state [state],
 * 0x07 FM stations [count, MHz x 10..., number of the tuned one], 0x08 EQ [8, ten bands + 12],
 * 0x0B TWS paired [channel],
 * 0x81 prompt erase result [id, 0 done / 1 failed], 0x84 prompt packet request [id, index, count].
 */
public class DeviceController {
    private static final String TAG = "DeviceController";
    /**
     * The service record id the RFCOMM socket is created for; the speaker must offer the same id.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Payload bytes per prompt packet. sendData slices the file by this size, so a caller's packet
     * count must use the same size.
     */
    public static final int PACKET_SIZE = 128;
    private static DeviceController instance;

    /**
     * The speaker's work mode as last reported: 2 FM, 4 USB, 5 TF, 6 phone Bluetooth music, 7 AUX;
     * 0 while not connected.
     */
    public static int workMode;
    /**
     * FM state as last reported, 2 when the radio is on.
     */
    public static int fmState;

    // One writer thread keeps the frames in the order they were sent.
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Set before connecting, so that disconnect can close a socket that is still in connect(); it
     * is compared later to tell the current link from a replaced one.
     */
    private volatile BluetoothSocket socket;
    /**
     * Non-null only between a successful connect and close; isConnected and send both test it.
     */
    private volatile OutputStream outputStream;

    public static synchronized DeviceController getInstance() {
        if (instance == null) {
            instance = new DeviceController();
        }
        return instance;
    }

    public boolean isConnected() {
        return outputStream != null;
    }

    /**
     * Opens the socket on a background thread, which then reads the speaker's frames until the
     * link goes down. A failed connect counts as a lost link.
     */
    public void connect(final BluetoothDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Published under the lock before the blocking connect, so a disconnect during
                    // it closes this socket and makes connect throw.
                    synchronized (DeviceController.this) {
                        socket = s;
                    }
                    s.connect();
                    synchronized (DeviceController.this) {
                        // disconnect() was called while connecting
                        if (socket != s) {
                            return;
                        }
                        outputStream = s.getOutputStream();
                    }
                    BTAudioAplication.getInstance().setBluetoothDeviceDevice(new DeviceScanBean(device, 0, null));
                    BTAudioAplication.getInstance().setmDevice(device);
                    // Both the SPP and the device events go out, so listeners of either name learn
                    // of the link.
                    post(AppConstants.ACTION_SPP_CONNECT, null);
                    post(AppConstants.DEVICE_CONNECTED, null);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        // Bytes before a header are skipped, so after a partial or garbled frame
                        // the reader picks up again at the next 0x81.
                        if (in.readUnsignedByte() != 0x81) {
                            continue;
                        }
                        int command = in.readUnsignedByte();
                        // The length byte is read unsigned, so payloads of up to 255 bytes are
                        // accepted; for example, length 5 gives an 8-byte packet.
                        byte[] packet = new byte[3 + in.readUnsignedByte()];
                        packet[0] = (byte) 0x81;
                        packet[1] = (byte) command;
                        packet[2] = (byte) (packet.length - 3);
                        // Blocks until the whole payload arrives; a stream that ends mid-frame
                        // throws EOFException, which ends the loop as a lost link.
                        in.readFully(packet, 3, packet.length - 3);
                        onPacket(packet);
                    }
                } catch (IOException e) {
                    // The loop leaves only through this exception: a socket closed by disconnect,
                    // a dropped link and a failed connect all arrive here.
                    Log.e(TAG, "link down", e);
                    lost(s);
                }
            }
        }).start();
    }

    /**
     * Closes the link; the reader thread then posts the lost-link events.
     */
    public synchronized void disconnect() {
        BluetoothSocket s = socket;
        socket = null;
        close(s);
    }

    private synchronized void lost(BluetoothSocket s) {
        // A link replaced by a newer connect is ignored; if disconnect already cleared the field,
        // the events are still posted, which disconnect relies on.
        if (socket != s && socket != null) {
            return;
        }
        socket = null;
        close(s);
        post(AppConstants.ACTION_SPP_DISCONNECT, null);
        post(AppConstants.DEVICE_DISCONNECTED, null);
        post(AppConstants.ACTION_SETTING_CONNECT_CHANGE, null);
    }

    private void close(BluetoothSocket s) {
        // Cleared first, so new sends are dropped before the socket closes; frames already queued
        // fail in the writer and are only logged.
        outputStream = null;
        workMode = fmState = 0;
        if (s != null) {
            try {
                s.getOutputStream().close();
                s.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }
    }

    private void onPacket(byte[] packet) {
        // packet[1] is a signed byte, so commands 0x81 and 0x84 are matched through (byte) casts,
        // which are negative.
        switch (packet[1]) {
            case 0x01:
            case 0x02:
                post(AppConstants.ACTION_SPP_USB_TF, packet);
                post(AppConstants.DEVICE_MUSIC_STATUS, packet);
                break;
            case 0x03:
                // Only stored, with no event, so any reader takes the value from workMode.
                workMode = packet[3];
                break;
            case 0x05:
                post(AppConstants.FM_INFO, packet);
                break;
            case 0x06:
                fmState = packet[3];
                post(AppConstants.FM_STATE, packet);
                break;
            case 0x07:
                post(AppConstants.FM_STATIONS, packet);
                break;
            case 0x08:
                post(AppConstants.ACTION_SPP_EQ, packet);
                break;
            case 0x0B:
                post(AppConstants.ACTION_SETTING_CONNECT_CHANGE, packet);
                break;
            case (byte) 0x81:
                // packet[4] is the result byte that follows the prompt id at packet[3]: 0 means
                // erased, and any other value means it failed.
                post(packet[4] == 0 ? AppConstants.ACTION_DELETE_SUCCESS : AppConstants.ACTION_DELETE_FAIL, packet);
                break;
            case (byte) 0x84:
                post(AppConstants.ACTION_SEND_DATA, packet);
                break;
            default:
                break;
        }
    }

    private void post(String message, Object value) {
        EventBus.getDefault().post(new EventBusMessage(message, value));
    }

    /**
     * Nothing is sent while there is no link.
     */
    private void send(int command, byte... payload) {
        // Read once into a local, so a close between the check and the write cannot null the
        // stream under the queued task.
        final OutputStream os = outputStream;
        if (os == null) {
            return;
        }
        final byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) 0x80;
        frame[1] = (byte) command;
        // The payload length goes in one byte; the largest payload sent, a prompt packet, is 3 +
        // 128 = 131 bytes.
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        // The write happens off the caller's thread, so send returns at once and an I/O error is
        // only logged, never reported back.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    os.write(frame);
                    os.flush();
                } catch (IOException e) {
                    Log.e(TAG, "send", e);
                }
            }
        });
    }

    /**
     * 设备数据初始化: the speaker answers with its work mode, FM state and music status.
     */
    public void initDeviceData() {
        send(0x04);
    }

    public void sendCommand(byte key) {
        send(0x01, key);
    }

    public void sendRemoteCommand(byte key) {
        send(0x02, key);
    }

    /**
     * The speaker answers with its new mode and that source's state.
     */
    public void setMode(byte mode) {
        send(0x03, mode);
    }

    public void refreshFm() {
        // Code 0x01 with frequency 0 asks the speaker to report its FM info; the frequency goes
        // out as two zero bytes.
        sendFmCommand((byte) 0x01, 0);
    }

    public void sendFmCommand(byte code, float mhz) {
        // Rounding absorbs float error: 87.5 MHz gives 875, which is sent as 0x03, 0x6B.
        int freq = Math.round(mhz * 10);
        send(0x05, code, (byte) (freq >> 8), (byte) freq);
    }

    public boolean isFmOff() {
        // Any state but 2 counts as off, including the 0 set when the link drops.
        return fmState != 2;
    }

    public void requestEq() {
        // The 8 marks a query; the speaker answers with command 0x08 carrying [8, bands].
        send(0x08, (byte) 8);
    }

    /**
     * Bands run -12..+12 and go out as 0..24.
     */
    public void sendEqBands(int[] bands, int preset) {
        byte[] payload = new byte[1 + bands.length];
        payload[0] = (byte) preset;
        for (int i = 0; i < bands.length; i++) {
            // For example, bands -12, 0 and 12 go out as 0, 12 and 24.
            payload[i + 1] = (byte) (bands[i] + 12);
        }
        send(0x08, payload);
    }

    public void sendEqBand(int value, int band) {
        // The band index comes first, then the value offset by 12, so -3 is sent as 9.
        send(0x09, (byte) band, (byte) (value + 12));
    }

    /**
     * Each channel of the hex colour is scaled by the brightness (0..100).
     */
    public void setLight(String hex, int bright) {
        byte[] rgb = new byte[3];
        for (int i = 0; i < rgb.length; i++) {
            // Expects at least six hex digits, RRGGBB, with no prefix; each two-digit pair is
            // scaled by ConvertUtils.scaleHex and then turned into a byte.
            rgb[i] = ConvertUtils.hexToByte(ConvertUtils.scaleHex(hex.substring(i * 2, i * 2 + 2), bright));
        }
        send(0x0A, rgb);
    }

    /**
     * Remembers the chosen colour and its point on the colour disk.
     */
    public void setLightAtPoint(float x, float y, String hex, int bright) {
        // The coordinates are cut to ints, so 120.7, 45.2 is saved as "120,45".
        AppPrefs.setShoeLightXy((int) x + "," + (int) y);
        AppPrefs.setLightColor(hex);
        setLight(hex, bright);
    }

    public void pairTws(byte channel) {
        send(0x0B, channel);
    }

    public void erasePrompt(byte promptId) {
        send(0x81, promptId);
    }

    public void sendCount(byte promptId, int packets) {
        // The count goes out big-endian in two bytes, so 515 packets are sent as 0x02, 0x03.
        send(0x82, promptId, (byte) (packets >> 8), (byte) packets);
    }

    /**
     * Sends packet packetIndex (counted from 1) of the file, 128 bytes each.
     */
    public void sendData(byte promptId, int packetIndex, byte[] data) {
        // For a 300-byte file, packets 1 and 2 carry 128 bytes each, and packet 3 starts at 256
        // and carries the last 44; packetIndex must lie within the file.
        int offset = (packetIndex - 1) * PACKET_SIZE;
        int length = Math.min(PACKET_SIZE, data.length - offset);
        byte[] payload = new byte[3 + length];
        payload[0] = promptId;
        payload[1] = (byte) (packetIndex >> 8);
        payload[2] = (byte) packetIndex;
        System.arraycopy(data, offset, payload, 3, length);
        send(0x84, payload);
    }
}
