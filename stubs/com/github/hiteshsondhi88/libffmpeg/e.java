// Stand-in for the FFmpeg Android wrapper (com.github.hiteshsondhi88.libffmpeg): runs the
// machine's ffmpeg (/usr/bin/ffmpeg) on a background thread, callbacks on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class e {
    private static final File FFMPEG = new File("/usr/bin/ffmpeg");
    private static e instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Process running;

    private e() {
    }

    /**
     * The context is ignored here; the library keeps it to locate the ffmpeg binary it installs
     * for the app.
     */
    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** Checks that the ffmpeg binary is there and runnable. */
    public void a(k listener) throws com.github.hiteshsondhi88.libffmpeg.a.b {
        if (!FFMPEG.exists()) {
            throw new com.github.hiteshsondhi88.libffmpeg.a.b(FFMPEG + " not found");
        }
        if (FFMPEG.canExecute()) {
            listener.a_();
        } else {
            listener.a();
        }
    }

    /** Runs ffmpeg with the given arguments; one command at a time. */
    public synchronized void a(String[] cmd, final d handler) throws com.github.hiteshsondhi88.libffmpeg.a.a {
        if (running != null) {
            throw new com.github.hiteshsondhi88.libffmpeg.a.a("FFmpeg command is already running");
        }
        // An empty cmd array still runs ffmpeg with no arguments here, while the library rejects
        // an empty command with an IllegalArgumentException.
        List<String> args = new ArrayList<>();
        args.add(FFMPEG.getPath());
        for (String s : cmd) args.add(s);
        final ProcessBuilder pb = new ProcessBuilder(args).redirectErrorStream(true);
        try {
            running = pb.start();
        } catch (final java.io.IOException ex) {
            post(new Runnable() {
                public void run() {
                    handler.b_();
                    handler.a(String.valueOf(ex.getMessage()));
                    handler.b();
                }
            });
            return;
        }
        final Process process = running;
        post(new Runnable() {
            public void run() {
                handler.b_();
            }
        });
        new Thread() {
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exit;
                try {
                    process.getOutputStream().close();
                    BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = r.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String l = line;
                        post(new Runnable() {
                            public void run() {
                                handler.c(l);
                            }
                        });
                    }
                    exit = process.waitFor();
                } catch (Exception ex) {
                    output.append(ex);
                    exit = -1;
                }
                synchronized (e.this) {
                    running = null;
                }
                final boolean ok = exit == 0;
                post(new Runnable() {
                    public void run() {
                        if (ok) handler.b(output.toString());
                        else handler.a(output.toString());
                        handler.b();
                    }
                });
            }
        }.start();
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
