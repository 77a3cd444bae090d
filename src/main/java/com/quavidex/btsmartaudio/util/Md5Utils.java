/*
 * Computes a file's MD5 digest as lowercase hex. It memory-maps the whole file read-only and feeds
 * the mapping to MessageDigest.
 */
package com.quavidex.btsmartaudio.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Utils {
    public static String getFileMd5(File file) {
        MappedByteBuffer map;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Maps the entire file, from offset 0 to file.length(), in one buffer.
            map = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(map);
            // Padded with leading zeros to the standard 32 hex digits.
            return String.format("%032x", new BigInteger(1, instance.digest()));
        } catch (Exception e) {
            // Any failure, such as a missing file or a mapping error, is only printed, and the
            // method falls through to return an empty string instead of a digest.
            e.printStackTrace();
        } finally {
            // The stream is closed on both the success and failure paths; a failed close is only
            // printed.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
