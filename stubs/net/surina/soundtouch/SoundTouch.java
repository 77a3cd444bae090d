// Stand-in for SoundTouch's Android binding (net.surina.soundtouch): processes a WAV file with the
// machine's soundstretch (/usr/bin/soundstretch).
package net.surina.soundtouch;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SoundTouch {
    private static String lastError = "";
    private float tempo = 1.0f;
    private int semitones;

    /** Tempo as a rate, 1.0 = unchanged. */
    public void a(float tempo) {
        this.tempo = tempo;
    }

    /** Pitch shift in semitones. */
    public void b(int semitones) {
        this.semitones = semitones;
    }

    /** Writes in, with tempo and pitch applied, to out. Returns 0 on success. */
    public int a(String in, String out) {
        try {
            Process p = new ProcessBuilder("/usr/bin/soundstretch", in, out,
                    "-tempo=" + (tempo - 1.0f) * 100.0f, "-pitch=" + semitones)
                    .redirectErrorStream(true).start();
            p.getOutputStream().close();
            InputStream is = p.getInputStream();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) log.write(buf, 0, n);
            int rc = p.waitFor();
            if (rc != 0) lastError = log.toString();
            return rc;
        } catch (Exception e) {
            lastError = String.valueOf(e);
            return -1;
        }
    }

    public static String getErrorString() {
        return lastError;
    }
}
