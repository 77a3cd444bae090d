package com.quavidex.btsmartaudio.util;

import android.os.Environment;

import com.quavidex.btsmartaudio.audio.AudioRecorder;

/**
 * Static helpers forwarding to the AudioRecorder singleton, and folder names under the storage
 * root that ResourceFileUtil resolves.
 */
public class StoragePaths {
    /**
     * Evaluated once, when the class loads.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();


    private static int sampleRate = 16000;


    public static String getDataPath() {
        return AudioRecorder.getWavFilePath();
    }

    public static void startEngine() {
        AudioRecorder.getInstance().startRecording();
    }

    public static void stopEngine() {
        AudioRecorder.getInstance().stopRecording();
    }

    /** 歌词文件目录 */
    public static final String LYRICS_DIR = "lyrics";


}
