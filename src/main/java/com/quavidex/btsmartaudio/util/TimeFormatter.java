/*
 * Formats durations as zero-padded minutes:seconds strings and builds a compact timestamp of the
 * current local time.
 */
package com.quavidex.btsmartaudio.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式化时间
 */
public class TimeFormatter {
    /**
     * Minutes are not wrapped at an hour: 125 gives "02:05" and 3725 gives "62:05".
     */
    public static String formatSeconds(int seconds) {
        StringBuffer sb = new StringBuffer();
        int min = seconds / 60;


        if (min < 10) {
            sb.append("0");
        }
        sb.append(min + ":");

        int sec = seconds % 60;
        if (sec < 10) {
            sb.append("0");
        }
        sb.append(sec);
        return sb.toString();
    }

    /**
     * Adds hundredths of a second: 65432 gives 1 minute, 5 seconds and 43 hundredths, shown as
     * "01:05:43". A null argument throws when unboxed.
     */
    public static String formatMillis(Integer millisFromMediaPlayer) {
        StringBuffer sb = new StringBuffer();
        int min = (millisFromMediaPlayer / 1000) / 60;


        if (min < 10) {
            sb.append("0");
        }
        sb.append(min + ":");

        int sec = (millisFromMediaPlayer / 1000) % 60;
        if (sec < 10) {
            sb.append("0");
        }
        sb.append(sec + ":");

        int hundredths = (millisFromMediaPlayer % 1000) / 10;
        if (hundredths < 10) {
            sb.append("0");
        }

        sb.append(hundredths);
        return sb.toString();
    }

    public static String getTimestamp() {
        long timestamp = System.currentTimeMillis();
        Date d = new Date(timestamp);
        // Creates a new formatter on each call, using the default time zone, and yields 14 digits
        // running from year to second.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(d);
    }
}
