// Stand-in for ringdroid (com.ringdroid): names of the kinds a clip is saved as.
package com.ringdroid;

public class a_2 {
    /** 0 music, 1 alarm, 2 notification, 3 ringtone. */
    public static String a(int kind) {
        switch (kind) {
            case 0:
                return "Music";
            case 1:
                return "Alarm";
            case 2:
                return "Notification";
            case 3:
                return "Ringtone";
            default:
                return "Unknown";
        }
    }
}
