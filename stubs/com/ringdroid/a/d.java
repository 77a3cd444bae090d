// Stand-in for ringdroid's sound file (com.ringdroid.a): reads 16-bit PCM WAV files (MP3 through
// a WAV transcoding), gives the loudness of each frame of samples, and writes clips of whole
// frames as WAV (or MP3).
package com.ringdroid.a;

import com.max.demo.MixManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class d {
    /** Progress while reading; returning false stops the reading early. */
    public interface b {
        boolean a(double fractionComplete);
    }

    private static final int SAMPLES_PER_FRAME = 1024;

    private final File file;
    private int sampleRate;
    private int channels;
    private int blockAlign;
    private long dataOffset;
    private long dataSize;
    private int numFrames;
    private int[] frameGains;

    private d(File file) {
        this.file = file;
    }

    /**
     * Reads a ".wav" file, or an ".mp3" one through its WAV transcoding (MixManager); any other
     * extension gives null.
     */
    public static d a(String path, b progress) throws IOException {
        File wav = new File(path);
        if (path.toLowerCase().endsWith(".mp3")) {
            wav = File.createTempFile("ringdroid", ".wav");
            wav.deleteOnExit();
            // Here an MP3 goes through a temporary WAV made by ffmpeg, so its frames hold 1024 PCM
            // samples and j() still answers "WAV"; ringdroid's MP3 reader parses the MP3 frames
            // themselves and reports the type "MP3".
            if (new MixManager().TransMp3ToWav(path, wav.getPath(), 44100, 2, 0xff) != 0) {
                throw new IOException("cannot decode " + path);
            }
        } else if (!path.toLowerCase().endsWith(".wav")) {
            return null;
        }
        d sound = new d(wav);
        sound.read(progress);
        return sound;
    }

    private void read(b progress) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                throw new IOException("not a WAV file");
            }
            int bits = 0;
            byte[] chunk = new byte[8];
            while (dataSize == 0) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = le(chunk, 4, 4) & 0xffffffffL;
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[(int) size];
                    in.readFully(fmt);
                    int format = le(fmt, 0, 2);
                    channels = le(fmt, 2, 2);
                    sampleRate = le(fmt, 4, 4);
                    blockAlign = le(fmt, 12, 2);
                    bits = le(fmt, 14, 2);
                    if ((format != 1 && format != 0xfffe) || bits != 16) {
                        throw new IOException("only 16-bit PCM WAV is supported");
                    }
                    if ((size & 1) != 0) in.skipBytes(1);
                } else if ("data".equals(id)) {
                    if (bits == 0) throw new IOException("WAV data before format");
                    dataOffset = in.getFilePointer();
                    dataSize = Math.min(size, in.length() - dataOffset);
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
            int frameBytes = SAMPLES_PER_FRAME * blockAlign;
            int frames = (int) ((dataSize + frameBytes - 1) / frameBytes);
            frameGains = new int[frames];
            byte[] buf = new byte[frameBytes];
            for (int f = 0; f < frames; f++) {
                int n = (int) Math.min(frameBytes, dataSize - (long) f * frameBytes);
                in.readFully(buf, 0, n);
                double sum = 0;
                for (int i = 0; i + 1 < n; i += 2) {
                    int s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
                    sum += (double) s * s;
                }
                // root mean square over all channels, on a 0..255 scale
                frameGains[f] = (int) (Math.sqrt(sum / Math.max(1, n / 2)) / 128);
                numFrames = f + 1;
                if (progress != null && f % 64 == 0 && !progress.a((double) f / frames)) {
                    break;
                }
            }
        } catch (java.io.EOFException e) {
            throw new IOException("truncated WAV file", e);
        } finally {
            in.close();
        }
    }

    private static int le(byte[] b, int off, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    /** Writes numFrames frames from startFrame as a WAV file, or as MP3 (ffmpeg) to an ".mp3" one. */
    public void a(File out, int startFrame, int numFrames) throws IOException {
        // This stub writes an MP3 clip by re-encoding the clip's WAV through ffmpeg; ringdroid
        // writes an MP3 clip by copying the chosen MP3 frames unchanged.
        if (out.getName().toLowerCase().endsWith(".mp3")) {
            File wav = File.createTempFile("ringdroid", ".wav");
            try {
                a(wav, startFrame, numFrames);
                Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-y", "-loglevel", "error",
                        "-i", wav.getPath(), "-f", "mp3", out.getPath()).redirectErrorStream(true).start();
                for (InputStream log = p.getInputStream(); log.read(new byte[4096]) > 0; ) {
                    // drained so ffmpeg never blocks on a full pipe
                }
                if (p.waitFor() != 0) {
                    throw new IOException("cannot encode " + out);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                wav.delete();
            }
            return;
        }
        long frameBytes = (long) SAMPLES_PER_FRAME * blockAlign;
        long start = Math.max(0, startFrame) * frameBytes;
        long length = Math.max(0, Math.min((long) numFrames * frameBytes, dataSize - start));
        RandomAccessFile in = new RandomAccessFile(file, "r");
        FileOutputStream os = new FileOutputStream(out);
        try {
            os.write(header(length));
            in.seek(dataOffset + start);
            byte[] buf = new byte[64 * 1024];
            for (long left = length; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                os.write(buf, 0, n);
                left -= n;
            }
        } finally {
            os.close();
            in.close();
        }
    }

    private byte[] header(long dataLength) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putLe(h, 4, 36 + dataLength, 4);
        put(h, 8, "WAVEfmt ");
        putLe(h, 16, 16, 4);
        putLe(h, 20, 1, 2);
        putLe(h, 22, channels, 2);
        putLe(h, 24, sampleRate, 4);
        putLe(h, 28, (long) sampleRate * blockAlign, 4);
        putLe(h, 32, blockAlign, 2);
        putLe(h, 34, 16, 2);
        put(h, 36, "data");
        putLe(h, 40, dataLength, 4);
        return h;
    }

    private static void put(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) b[off + i] = (byte) s.charAt(i);
    }

    private static void putLe(byte[] b, int off, long v, int len) {
        for (int i = 0; i < len; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    /** Byte offset in the file where frame starts, or -1 past the end. */
    public int a_(int frame) {
        if (frame < 0 || frame > numFrames) return -1;
        return (int) (dataOffset + Math.min(dataSize, (long) frame * SAMPLES_PER_FRAME * blockAlign));
    }

    /** Number of frames. */
    public int b() {
        return numFrames;
    }

    /** Samples (per channel) in each frame. */
    public int c() {
        return SAMPLES_PER_FRAME;
    }

    /** Loudness of each frame, 0..255. */
    public int[] f() {
        return frameGains;
    }

    /** Bit rate in kbps. */
    public int g() {
        return sampleRate * blockAlign * 8 / 1000;
    }

    /** Sample rate in Hz. */
    public int h() {
        return sampleRate;
    }

    public int i() {
        return channels;
    }

    /** File type. */
    public String j() {
        return "WAV";
    }

    /** MD5 of the file, in hex. */
    public String l() throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) md5.update(buf, 0, n);
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte x : md5.digest()) hex.append(String.format("%02x", x));
        return hex.toString();
    }
}
