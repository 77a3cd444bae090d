package com.quavidex.btsmartaudio.util;

/**
 * Folder names under the storage root that ResourceFileUtil resolves.
 */
public class StoragePaths2 {
    /** 歌词文件目录 */
    public static final String LYRICS_DIR = "lyrics";
}
