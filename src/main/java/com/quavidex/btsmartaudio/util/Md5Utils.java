package com.quavidex.btsmartaudio.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Utils {
    /**
     * Any failure, including a missing file, yields an empty string instead of an exception.
     */
    public static String getFileMd5(File file) {
        MappedByteBuffer map;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Maps the whole file read-only so the digest reads it without copying into a buffer.
            map = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(map);
            // Leading zero bytes are not padded, so the hex text can be shorter than 32 digits.
            return new BigInteger(1, instance.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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
