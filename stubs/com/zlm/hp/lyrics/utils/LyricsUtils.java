// Stand-in for the zlm lyrics library (com.zlm.hp.lyrics.utils): finds saved lyrics files.
package com.zlm.hp.lyrics.utils;

import java.io.File;

public class LyricsUtils {
    private static final String[] EXTENSIONS = {".krc", ".lrc"};

    /** The lyrics file named keyWords in the folder lrcDir, or null if there is none. */
    public static File getLrcFile(String keyWords, String lrcDir) {
        for (String ext : EXTENSIONS) {
            File file = new File(lrcDir, keyWords + ext);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
