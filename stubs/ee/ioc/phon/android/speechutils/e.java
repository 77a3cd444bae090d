// Stand-in for speechutils (ee.ioc.phon.android.speechutils): a 16-bit mono PCM recorder over
// android.media.AudioRecord that keeps what it hears until consumed, tracks the level in dB and
// tells when speech has been followed by a pause.
package ee.ioc.phon.android.speechutils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;

public class e {
    /** Quiet time after speech that counts as the end of an utterance. */
    private static final int PAUSE_MS = 1000;
    /** How far above the quietest level heard a chunk must be to count as speech. */
    private static final float SPEECH_DB = 15f;

    private final int sampleRate;
    private final AudioRecord record;
    private final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
    private volatile b.a state = b.a.READY;
    private volatile float levelDb;
    private float floorDb = Float.MAX_VALUE;
    private boolean speechHeard;
    private int quietMs;

    public e(int sampleRate) {
        this.sampleRate = sampleRate;
        int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, sampleRate / 5));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            state = b.a.ERROR;
        }
    }

    /** Starts recording on a background thread. */
    public void h() {
        if (state != b.a.READY) return;
        record.startRecording();
        state = b.a.RECORDING;
        new Thread("recorder") {
            public void run() {
                // 100 ms chunks of 16-bit samples
                byte[] chunk = new byte[sampleRate / 10 * 2];
                long started = System.currentTimeMillis();
                long bytesRead = 0;
                while (state == b.a.RECORDING) {
                    int n = record.read(chunk, 0, chunk.length);
                    if (n < 0) {
                        if (state == b.a.RECORDING) state = b.a.ERROR;
                        break;
                    }
                    if (n == 0) continue;
                    synchronized (recorded) {
                        recorded.write(chunk, 0, n);
                    }
                    measure(chunk, n);
                    // never run ahead of real time, even where read() does not block
                    bytesRead += n;
                    long ahead = bytesRead * 1000 / (sampleRate * 2) - (System.currentTimeMillis() - started);
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        }.start();
    }

    /** Stops recording and frees the microphone. */
    public void g() {
        if (state == b.a.RECORDING) {
            state = b.a.STOPPED;
            record.stop();
        }
        record.release();
    }

    public b.a b() {
        return state;
    }

    /** True once speech has been heard and followed by PAUSE_MS of quiet. */
    public synchronized boolean e() {
        return speechHeard && quietMs >= PAUSE_MS;
    }

    /** Level of the last chunk in dB. */
    public float f() {
        return levelDb;
    }

    /** Audio recorded since the last call. */
    public byte[] c() {
        synchronized (recorded) {
            byte[] bytes = recorded.toByteArray();
            recorded.reset();
            return bytes;
        }
    }

    private synchronized void measure(byte[] pcm, int n) {
        double sum = 0;
        int samples = n / 2;
        for (int i = 0; i + 1 < n; i += 2) {
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = samples > 0 ? Math.sqrt(sum / samples) : 0;
        levelDb = (float) (20 * Math.log10(Math.max(rms, 1)));
        floorDb = Math.min(floorDb, levelDb);
        if (levelDb > floorDb + SPEECH_DB) {
            speechHeard = true;
            quietMs = 0;
        } else {
            quietMs += samples * 1000 / sampleRate;
        }
    }
}
