package speaker;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bluetooth speaker (a device that can't be had here).
 * It reads the app's frames [0x80, command, length, payload] from the stream the app writes and
 * answers with [0x81, command, length, payload] built from the state it keeps (the layout is the
 * one described in com.quavidex.btsmartaudio.device.DeviceController). Under Robolectric, attach it
 * to the streams of the socket that createRfcommSocketToServiceRecord hands out:
 * attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder()).
 */
public class SpeakerStandIn {
    private static final int FM = 2, USB = 4, TF = 5;
    private static final int MAX_VOLUME = 16;

    private static class Track {
        final String name;
        final int seconds;

        Track(String name, int seconds) {
            this.name = name;
            this.seconds = seconds;
        }
    }

    private OutputStream toApp;

    // work mode: 2 FM, 4 USB, 5 TF, 6 Bluetooth music, 7 AUX
    private int mode = 6;
    private boolean powerOn = true;
    private boolean muted;
    private int volume = MAX_VOLUME / 2;

    private final Map<Integer, List<Track>> tracks = new HashMap<>();
    private final int[] current = new int[8];
    private boolean playing;
    private long position;
    private long startedAt;

    private int fmState;
    private int frequency = 875;
    private final List<Integer> stations = new ArrayList<>();

    private int eqPreset = 7;
    private final int[] eqBands = new int[10];
    private byte[] light = new byte[3];

    private final Map<Integer, byte[]> prompts = new HashMap<>();
    private int uploadId = -1;
    private int uploadCount;
    private int nextPacket;
    private ByteArrayOutputStream upload;

    /**
     * Serves one link: reads fromApp on a daemon thread and writes the answers to toApp. Calling it
     * again for a new link keeps the speaker's state.
     */
    public synchronized void attach(final InputStream fromApp, final OutputStream toApp) {
        this.toApp = toApp;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(fromApp, toApp);
            }
        }, "speaker");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Drops the link from the speaker's side: the app reads the end of its stream.
     */
    public synchronized void drop() throws IOException {
        if (toApp != null) {
            toApp.close();
            toApp = null;
        }
    }

    private void serve(InputStream fromApp, OutputStream out) {
        DataInputStream in = new DataInputStream(fromApp);
        try {
            while (true) {
                if (in.readUnsignedByte() != 0x80) {
                    continue;
                }
                int command = in.readUnsignedByte();
                byte[] payload = new byte[in.readUnsignedByte()];
                in.readFully(payload);
                synchronized (this) {
                    if (out != toApp) {
                        return;
                    }
                    handle(command, payload);
                }
            }
        } catch (IOException e) {
            // the app closed the link
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(int command, byte[] p) throws IOException {
        switch (command) {
            case 0x01:
                // 8 comes before a prompt upload; the rest are the remote's keys
                if (p[0] == 8) {
                    pause();
                } else {
                    key(p[0]);
                }
                break;
            case 0x02:
                key(p[0]);
                break;
            case 0x03:
                setMode(p[0]);
                report();
                break;
            case 0x04:
                report();
                break;
            case 0x05:
                fm(p[0] & 0xff, u16(p, 1));
                break;
            case 0x08:
                if (p[0] == 8) {
                    byte[] eq = new byte[11];
                    eq[0] = 8;
                    for (int i = 0; i < eqBands.length; i++) {
                        eq[i + 1] = (byte) (eqBands[i] + 12);
                    }
                    reply(0x08, eq);
                } else {
                    eqPreset = p[0];
                    for (int i = 0; i < eqBands.length; i++) {
                        eqBands[i] = (p[i + 1] & 0xff) - 12;
                    }
                }
                break;
            case 0x09:
                eqBands[p[0]] = (p[1] & 0xff) - 12;
                break;
            case 0x0A:
                light = p.clone();
                break;
            case 0x81:
                // only prompts 0x81 and 0x82 exist
                boolean known = (p[0] & 0xff) == 0x81 || (p[0] & 0xff) == 0x82;
                if (known) {
                    prompts.remove(p[0] & 0xff);
                }
                reply(0x81, p[0], (byte) (known ? 0 : 1));
                break;
            case 0x82:
                if ((p[0] & 0xff) == 0x81 || (p[0] & 0xff) == 0x82) {
                    uploadId = p[0] & 0xff;
                    uploadCount = u16(p, 1);
                    upload = new ByteArrayOutputStream();
                    requestPacket(1);
                }
                break;
            case 0x84:
                if ((p[0] & 0xff) == uploadId && u16(p, 1) == nextPacket) {
                    upload.write(p, 3, p.length - 3);
                    requestPacket(nextPacket + 1);
                }
                break;
            default:
                break;
        }
    }

    private void key(int key) throws IOException {
        switch (key) {
            case 1:
                powerOn = !powerOn;
                if (!powerOn) {
                    pause();
                    fmState = 0;
                }
                break;
            case 2:
                volume = MAX_VOLUME / 2;
                muted = false;
                eqPreset = 7;
                Arrays.fill(eqBands, 0);
                break;
            case 3:
                muted = !muted;
                break;
            case 4:
                skip(-1);
                break;
            case 5:
                if (playing) {
                    pause();
                } else {
                    play();
                }
                break;
            case 6:
                skip(1);
                break;
            case 7:
                volume = Math.max(0, volume - 1);
                break;
            case 8:
                volume = Math.min(MAX_VOLUME, volume + 1);
                break;
            case 9:
                eqPreset = (eqPreset + 1) % 8;
                break;
            default:
                break;
        }
        if (mode == USB || mode == TF) {
            musicStatus();
        }
    }

    private void setMode(int newMode) {
        if (newMode == mode) {
            return;
        }
        pause();
        mode = newMode;
        if (mode != FM) {
            fmState = 0;
        }
        if (mode == USB || mode == TF) {
            position = 0;
            play();
        }
    }

    private void report() throws IOException {
        reply(0x03, (byte) mode);
        reply(0x06, (byte) fmState);
        if (mode == USB || mode == TF) {
            musicStatus();
        } else if (mode == FM) {
            reply(0x05, (byte) 0x01, (byte) fmState, (byte) (frequency >> 8), (byte) frequency);
        }
    }

    private List<Track> sourceTracks() {
        List<Track> list = tracks.get(mode);
        return list == null ? new ArrayList<Track>() : list;
    }

    private void play() {
        if (!playing && !sourceTracks().isEmpty()) {
            playing = true;
            startedAt = System.currentTimeMillis();
        }
    }

    private void pause() {
        if (playing) {
            position = elapsed();
            playing = false;
        }
    }

    private long elapsed() {
        List<Track> list = sourceTracks();
        long total = list.isEmpty() ? 0 : list.get(current[mode]).seconds * 1000L;
        return Math.min(total, playing ? position + System.currentTimeMillis() - startedAt : position);
    }

    private void skip(int step) {
        int count = sourceTracks().size();
        if (count > 0) {
            current[mode] = (current[mode] + step + count) % count;
            position = 0;
            startedAt = System.currentTimeMillis();
        }
    }

    /**
     * The track name goes first, since the app shows it with the next status.
     */
    private void musicStatus() throws IOException {
        List<Track> list = sourceTracks();
        int index = list.isEmpty() ? 0 : current[mode] + 1;
        int seconds = (int) (elapsed() / 1000);
        int total = list.isEmpty() ? 0 : list.get(current[mode]).seconds;
        if (!list.isEmpty()) {
            reply(0x02, list.get(current[mode]).name.getBytes(StandardCharsets.UTF_8));
        }
        reply(0x01, (byte) (playing ? 1 : 0), (byte) (seconds >> 8), (byte) seconds, (byte) (total >> 8), (byte) total,
                (byte) (index >> 8), (byte) index, (byte) (list.size() >> 8), (byte) list.size());
    }

    private void fm(int code, int freq) throws IOException {
        switch (code) {
            case 0x80:
                frequency = freq;
                break;
            case 0x55:
                fmState = 2;
                break;
            case 0x02:
                frequency = seek(1);
                break;
            case 0x03:
                frequency = seek(-1);
                break;
            default:
                break;
        }
        if (code == 0x01 || code == 0x55) {
            reply(0x06, (byte) fmState);
        }
        reply(0x05, (byte) code, (byte) fmState, (byte) (frequency >> 8), (byte) frequency);
        if (code == 0x01) {
            // the count, the stations, then the number of the tuned station (0 when it is none)
            byte[] list = new byte[2 + stations.size() * 2];
            list[0] = (byte) stations.size();
            for (int i = 0; i < stations.size(); i++) {
                list[1 + i * 2] = (byte) (stations.get(i) >> 8);
                list[2 + i * 2] = (byte) (int) stations.get(i);
            }
            list[list.length - 1] = (byte) (stations.indexOf(frequency) + 1);
            reply(0x07, list);
        }
    }

    /**
     * The nearest station in the given direction, wrapping round; 0.1 MHz on when none is known.
     */
    private int seek(int step) {
        int found = -1;
        int wrap = -1;
        for (int station : stations) {
            if ((station - frequency) * step > 0 && (found < 0 || (station - found) * step < 0)) {
                found = station;
            }
            if (wrap < 0 || (station - wrap) * step < 0) {
                wrap = station;
            }
        }
        return found >= 0 ? found : wrap >= 0 ? wrap : frequency + step;
    }

    /**
     * Asks for the next packet of the upload, or keeps the file once the last one is in.
     */
    private void requestPacket(int index) throws IOException {
        if (index > uploadCount) {
            prompts.put(uploadId, upload.toByteArray());
            uploadId = -1;
            return;
        }
        nextPacket = index;
        reply(0x84, (byte) uploadId, (byte) (index >> 8), (byte) index, (byte) (uploadCount >> 8), (byte) uploadCount);
    }

    private static int u16(byte[] p, int offset) {
        return (p[offset] & 0xff) << 8 | (p[offset + 1] & 0xff);
    }

    private void reply(int command, byte... payload) throws IOException {
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) 0x81;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        toApp.write(frame);
        toApp.flush();
    }

    // Setting up what the speaker holds

    /**
     * A track on the USB stick (source 4) or the TF card (source 5).
     */
    public synchronized void addTrack(int source, String name, int seconds) {
        if (!tracks.containsKey(source)) {
            tracks.put(source, new ArrayList<Track>());
        }
        tracks.get(source).add(new Track(name, seconds));
    }

    /**
     * A station the radio can receive, in MHz.
     */
    public synchronized void addStation(float mhz) {
        stations.add(Math.round(mhz * 10));
    }

    // What the speaker is doing

    public synchronized int getMode() {
        return mode;
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * Name of the current track of the current source, or null when it has none.
     */
    public synchronized String getTrackName() {
        List<Track> list = sourceTracks();
        return list.isEmpty() ? null : list.get(current[mode]).name;
    }

    public synchronized boolean isFmOn() {
        return fmState == 2;
    }

    public synchronized float getFrequency() {
        return frequency / 10f;
    }

    public synchronized int getEqPreset() {
        return eqPreset;
    }

    public synchronized int[] getEqBands() {
        return eqBands.clone();
    }

    /**
     * The light colour as six hex digits, after brightness.
     */
    public synchronized String getLight() {
        return String.format("%02X%02X%02X", light[0] & 0xff, light[1] & 0xff, light[2] & 0xff);
    }

    /**
     * The prompt tone file uploaded for id 0x81 or 0x82, or null.
     */
    public synchronized byte[] getPrompt(int promptId) {
        return prompts.get(promptId);
    }
}
