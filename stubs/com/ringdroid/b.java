// Stand-in for ringdroid (com.ringdroid): tests once whether the media player plays an exact byte
// range of a file (what accurate seeking needs) and remembers the answer in the preferences.
package com.ringdroid;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class b {
    private static final String KEY = "seek_test_result";

    public static boolean a(SharedPreferences prefs) {
        if (prefs.contains(KEY)) {
            return prefs.getBoolean(KEY, false);
        }
        boolean accurate = false;
        File file = null;
        MediaPlayer player = new MediaPlayer();
        try {
            // one second of a 440 Hz tone as an 8 kHz 16-bit mono WAV, placed after 1000 other bytes
            int rate = 8000;
            byte[] wav = new byte[44 + rate * 2];
            String[] tags = {"RIFF", "WAVEfmt ", "data"};
            int[] at = {0, 8, 36};
            for (int t = 0; t < 3; t++)
                for (int i = 0; i < tags[t].length(); i++) wav[at[t] + i] = (byte) tags[t].charAt(i);
            int[][] fields = {{4, 36 + rate * 2, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, rate, 4},
                    {28, rate * 2, 4}, {32, 2, 2}, {34, 16, 2}, {40, rate * 2, 4}};
            for (int[] f : fields)
                for (int i = 0; i < f[2]; i++) wav[f[0] + i] = (byte) (f[1] >> (8 * i));
            for (int s = 0; s < rate; s++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * s / rate));
                wav[44 + 2 * s] = (byte) v;
                wav[45 + 2 * s] = (byte) (v >> 8);
            }
            file = File.createTempFile("seektest", ".bin");
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[1000]);
            out.write(wav);
            out.close();
            FileInputStream in = new FileInputStream(file);
            try {
                player.setDataSource(in.getFD(), 1000, wav.length);
                player.prepare();
                // The stub only prepares the clip and compares its reported duration, with nothing
                // played; ringdroid's seek test plays the clip from the byte range and times the
                // playback.
                accurate = Math.abs(player.getDuration() - 1000) <= 100;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            accurate = false;
        } finally {
            player.release();
            if (file != null) file.delete();
        }
        prefs.edit().putBoolean(KEY, accurate).apply();
        return accurate;
    }
}
