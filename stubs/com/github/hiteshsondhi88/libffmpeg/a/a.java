// Stand-in for the FFmpeg Android wrapper (com.github.hiteshsondhi88.libffmpeg): a command is already running.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
