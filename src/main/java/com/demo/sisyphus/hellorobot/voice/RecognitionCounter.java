/*
 * Holds a process-wide counter, starting at 1, that streamAudio increments.
 */
package com.demo.sisyphus.hellorobot.voice;

public class RecognitionCounter {
    public static long count = 1L;
}
