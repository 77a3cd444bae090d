package com.quavidex.btsmartaudio.firmware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.quavidex.btsmartaudio.AppRun;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import speaker.SpeakerStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * AppRun.speaker for the brtest tool: its readers are threads that end after one reply, and the
 * socket's java.io pipes refuse writes once the thread that last read is gone ("Read end dead").
 * Here the socket's streams are pipes that do not depend on the threads using them, and the
 * speaker answers the tool's empty version query.
 */
final class SpeakerLink {

    static SpeakerStandIn bond(String address, String name) throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // The bonded set is replaced, not added to, so this device is the only bonded one and
        // devices from earlier tests disappear.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(AppRun.SPP);
        Pipe toSpeaker = new Pipe();
        Pipe toApp = new Pipe();
        SpeakerStandIn speaker = new SpeakerStandIn();
        shadowOf(socket).setOutputStream(speaker.versionQueries(toSpeaker.out));
        // The shadow's input field is overwritten directly, so everything the app reads from the
        // socket comes from toApp.in.
        ReflectionHelpers.setField(ShadowBluetoothSocket.class, shadowOf(socket), "inputStream", toApp.in);
        speaker.attach(toSpeaker.in, toApp.out);
        return speaker;
    }

    /** Bytes written to out are read from in, whole writes at once. */
    static final class Pipe {
        /**
         * The queue is shared by in and out and is touched only while holding Pipe.this. It has no
         * bound, so a write never blocks.
         */
        private final ArrayDeque<Byte> bytes = new ArrayDeque<>();

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                synchronized (Pipe.this) {
                    while (bytes.isEmpty()) {
                        try {
                            // wait releases the monitor so a writer can add bytes, and the loop
                            // re-checks emptiness after every wake-up. An interrupt ends the read
                            // with an IOException instead of returning data.
                            Pipe.this.wait();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    // Masking maps the signed byte into 0..255, so a byte of -1 reads as 255 and
                    // is never taken for end of stream. This stream never reports end of stream.
                    return bytes.poll() & 0xff;
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // A zero-length request returns at once and does not wait for data, as the
                // InputStream contract asks.
                if (len == 0) {
                    return 0;
                }
                synchronized (Pipe.this) {
                    // The nested read() blocks until at least one byte is queued, which works
                    // because the monitor is re-entrant. The rest is drained without waiting: with
                    // 5 bytes queued and len 3, the call returns 3 and leaves 2.
                    b[off] = (byte) read();
                    int n = 1;
                    while (n < len && !bytes.isEmpty()) {
                        b[off + n++] = bytes.poll();
                    }
                    return n;
                }
            }

            @Override
            public int available() {
                synchronized (Pipe.this) {
                    return bytes.size();
                }
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                // Single bytes go through the array path, so queueing and waking readers happen in
                // one place.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (Pipe.this) {
                    for (int i = off; i < off + len; i++) {
                        bytes.add(b[i]);
                    }
                    // notifyAll wakes every waiting reader, and each one re-checks the queue
                    // before taking bytes.
                    Pipe.this.notifyAll();
                }
            }
        };
    }
}
