// Stand-in for the FFmpeg Android wrapper (com.github.hiteshsondhi88.libffmpeg): load callbacks.
package com.github.hiteshsondhi88.libffmpeg;

public interface k {
    /** Loading failed. */
    void a();

    /** Loaded. */
    void a_();
}
