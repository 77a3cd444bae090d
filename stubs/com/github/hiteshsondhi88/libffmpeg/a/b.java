// Stand-in for the FFmpeg Android wrapper (com.github.hiteshsondhi88.libffmpeg): ffmpeg is not available here.
package com.github.hiteshsondhi88.libffmpeg.a;

public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
