package speaker;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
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

    // TWS: whether a second speaker is in reach, and the channel this one plays once paired
    private boolean followerNearby;
    private int twsChannel = -1;

    private final Map<Integer, byte[]> prompts = new HashMap<>();

    private static class Upload {
        final int count;
        int next;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Upload(int count) {
            this.count = count;
        }
    }

    // uploads under way by prompt id (power-on and power-off may run at once)
    private final Map<Integer, Upload> uploads = new HashMap<>();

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
                int first = in.readUnsignedByte();
                if (first != 0x80) {
                    otherBytes(first, in, out);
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
            case 0x0B:
                // with no second speaker in reach the pairing gets no answer
                if (followerNearby) {
                    twsChannel = p[0];
                    reply(0x0B, p[0]);
                }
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
                    uploads.put(p[0] & 0xff, new Upload(u16(p, 1)));
                    requestPacket(p[0] & 0xff, 1);
                }
                break;
            case 0x84:
                Upload up = uploads.get(p[0] & 0xff);
                if (up != null && u16(p, 1) == up.next) {
                    up.bytes.write(p, 3, p.length - 3);
                    requestPacket(p[0] & 0xff, up.next + 1);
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
    private void requestPacket(int id, int index) throws IOException {
        Upload up = uploads.get(id);
        if (index > up.count) {
            prompts.put(id, up.bytes.toByteArray());
            uploads.remove(id);
            return;
        }
        up.next = index;
        reply(0x84, (byte) id, (byte) (index >> 8), (byte) index, (byte) (up.count >> 8), (byte) up.count);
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

    // The firmware OTA tool's frames (8D 85 cmd 10 len-low len-high payload) and the SPP test's bytes

    private int firmware = 0x0100;
    private int rom = 0x0001;
    private byte[] otaHeader;
    private byte[] image;
    private int blocks;
    private int nextBlock;
    private int missing = -1;
    private final List<Long> blockTimes = new ArrayList<>();

    /**
     * A frame starting 0x8D is the OTA tool's; any other byte outside a frame is the SPP test's, and
     * it comes back with the bytes that followed it (the loopback the test counts).
     */
    private void otherBytes(int first, DataInputStream in, OutputStream out) throws IOException {
        if (first == 0x8D && in.readUnsignedByte() == 0x85) {
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            byte[] payload = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
            in.readFully(payload);
            synchronized (this) {
                if (out == toApp) {
                    ota(command, payload);
                }
            }
        } else if (first != 0x8D) {
            byte[] echo = new byte[1 + in.available()];
            echo[0] = (byte) first;
            in.readFully(echo, 1, echo.length - 1);
            synchronized (this) {
                if (out == toApp) {
                    out.write(echo);
                    out.flush();
                }
            }
        }
    }

    /**
     * cmd 01 is the image's 16-byte header, after which the speaker asks for block 0; cmd 05 is a
     * block (index low, high, 16 bytes). A block out of turn makes the speaker ask again for the one
     * it waits for. With every block in, it answers 1 (kept, the image's version now runs) when
     * block 0 starts with the header it was sent, else 0.
     */
    private void ota(int command, byte[] p) throws IOException {
        if (command == 0x01 && p.length == 16) {
            otaHeader = p;
            blocks = (p[6] & 0xff) | (p[7] & 0xff) << 8;
            image = new byte[blocks * 16];
            nextBlock = 0;
            blockTimes.clear();
            otaReply(0x05, (byte) 0, (byte) 0);
        } else if (command == 0x05 && image != null && nextBlock < blocks) {
            int index = (p[0] & 0xff) | (p[1] & 0xff) << 8;
            if (index == missing) {
                missing = -1;
            } else if (index == nextBlock) {
                System.arraycopy(p, 2, image, index * 16, 16);
                blockTimes.add(System.nanoTime());
                if (++nextBlock == blocks) {
                    boolean kept = Arrays.equals(Arrays.copyOf(image, 16), otaHeader);
                    if (kept) {
                        firmware = (image[4] & 0xff) | (image[5] & 0xff) << 8;
                        rom = (image[14] & 0xff) | (image[15] & 0xff) << 8;
                    }
                    otaReply(0x06, (byte) (kept ? 1 : 0));
                }
            } else if (index > nextBlock) {
                otaReply(0x05, (byte) nextBlock, (byte) (nextBlock >> 8));
            }
        }
    }

    private synchronized void versionReply() throws IOException {
        otaReply(0x01, (byte) firmware, (byte) (firmware >> 8), (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 0, (byte) 0, (byte) rom, (byte) (rom >> 8));
    }

    private void otaReply(int command, byte... payload) throws IOException {
        byte[] frame = new byte[6 + payload.length];
        frame[0] = (byte) 0x8D;
        frame[1] = (byte) 0x85;
        frame[2] = (byte) command;
        frame[3] = 0x10;
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        toApp.write(frame);
        toApp.flush();
    }

    /**
     * The OTA tool asks for the speaker's version with an empty write, which a pipe passes on as
     * nothing. Put the returned stream in the socket's place (shadowOf(socket).setOutputStream): it
     * hands the app's bytes on to appOut and answers each empty write with the version reply.
     */
    public PipedOutputStream versionQueries(final OutputStream appOut) {
        return new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                appOut.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    versionReply();
                } else {
                    appOut.write(b, off, len);
                }
            }

            @Override
            public void flush() throws IOException {
                appOut.flush();
            }

            @Override
            public void close() throws IOException {
                appOut.close();
            }
        };
    }

    /**
     * Asks the OTA tool for block index now; a request for the block past the last ends its transfer.
     */
    public synchronized void askForBlock(int index) throws IOException {
        otaReply(0x05, (byte) index, (byte) (index >> 8));
    }

    /**
     * Block index of the next OTA transfer that the speaker loses once, as if it came garbled.
     */
    public synchronized void loseBlock(int index) {
        missing = index;
    }

    /**
     * The image the last OTA transfer has put in, so far.
     */
    public synchronized byte[] getOtaImage() {
        return image == null ? null : Arrays.copyOf(image, nextBlock * 16);
    }

    /**
     * When each block of the last OTA transfer came in (System.nanoTime), in block order.
     */
    public synchronized List<Long> getBlockTimes() {
        return new ArrayList<>(blockTimes);
    }

    /**
     * The firmware version it runs: the version, then the ROM version, each as four hex digits.
     */
    public synchronized String getFirmware() {
        return String.format("%04X %04X", firmware, rom);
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

    /**
     * Puts a second speaker in reach (or takes it away) for TWS pairing.
     */
    public synchronized void setFollowerNearby(boolean nearby) {
        followerNearby = nearby;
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
     * The TWS channel (0 both, 1 left, 2 right) once paired, else -1.
     */
    public synchronized int getTwsChannel() {
        return twsChannel;
    }

    /**
     * The prompt tone file uploaded for id 0x81 or 0x82, or null.
     */
    public synchronized byte[] getPrompt(int promptId) {
        return prompts.get(promptId);
    }
}
