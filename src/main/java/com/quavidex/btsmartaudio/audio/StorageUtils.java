/*
 * Builds the recorder's file paths under the external storage root, and each path getter returns
 * an empty string when that storage is not mounted. The raw path is the same fixed name every
 * time, while the WAV name carries a timestamp from TimeFormatter.
 */
package com.quavidex.btsmartaudio.audio;

import android.os.Environment;

import com.quavidex.btsmartaudio.util.TimeFormatter;

public class StorageUtils {

    /**
     * 外部存储是否已经加载
     * @return true:已加载;false:未加载
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取原始音频路径
     * @return 原始音频路径
     */
    public static String getRawAudioPath() {
        String filepath = "";
        if (isExternalStorageMounted()) {
            filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RawAudio.raw";
        }
        return filepath;
    }

    /**
     * 获取wav音频路径
     * @return wav音频路径
     */
    public static String getWavFilePath() {
        String filepath = "";
        if (isExternalStorageMounted()) {
            filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + TimeFormatter.getTimestamp() + ".wav";
        }
        return filepath;
    }
}
