// Stand-in for the native audio mixing library's MixManager (com.max.demo): transcodes with the
// machine's ffmpeg (/usr/bin/ffmpeg).
package com.max.demo;

import java.io.InputStream;

public class MixManager {

    /**
     * Transcodes src to a 16-bit PCM WAV at dst with the given sample rate and channel count;
     * volume is a level out of 0xff (0xff keeps the level). Returns 0 on success.
     */
    public int TransMp3ToWav(String src, String dst, int sampleRate, int channels, int volume) {
        try {
            Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-y", "-loglevel", "error",
                    "-i", src, "-ar", String.valueOf(sampleRate), "-ac", String.valueOf(channels),
                    "-af", "volume=" + (volume / 255.0), "-acodec", "pcm_s16le", "-f", "wav", dst)
                    .redirectErrorStream(true).start();
            InputStream out = p.getInputStream();
            byte[] buf = new byte[4096];
            while (out.read(buf) > 0) {
                // ffmpeg's messages are drained so it never blocks on a full pipe
            }
            return p.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}
