// Stand-in for the FFmpeg Android wrapper (com.github.hiteshsondhi88.libffmpeg): command callbacks.
package com.github.hiteshsondhi88.libffmpeg;

public interface d {
    /** Started. */
    void b_();

    /** Failed, with the command's output. */
    void a(String output);

    /** Succeeded, with the command's output. */
    void b(String output);

    /** Finished, after success or failure. */
    void b();

    /** One line of progress output. */
    void c(String line);
}
