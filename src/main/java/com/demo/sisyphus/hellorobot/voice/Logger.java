/*
 * Logs messages prefixed with the calling method name and source line, tagged by the caller's file
 * name. isEnabled returns false, so info and debug currently output nothing.
 */
package com.demo.sisyphus.hellorobot.voice;

import android.util.Log;

public class Logger {


    /**
     * 是否输出日志
     */
    public static boolean isEnabled() {
              return false;
    }

    /**
     * Static fields shared by every call; capture fills them just before each format and Log call.
     */
    static int lineNumber;
    static String methodName;
    static String fileName;

    private static String format(String log) {
        // Produces text such as "[streamAudio:57] started" from methodName, lineNumber and the
        // message.
        return new StringBuffer().append("[").append(methodName).append(":")
                .append(lineNumber).append("] ").append(log).toString();
    }

    private static void capture(StackTraceElement[] elements) {
        // Index 0 is info or debug itself, where the Throwable was created, so index 1 is the code
        // that called them.
        fileName = elements[1].getFileName();
        methodName = elements[1].getMethodName();
        lineNumber = elements[1].getLineNumber();
    }

    public static void info(String log) {
        if (isEnabled()) {
            capture(new Throwable().getStackTrace());
            Log.i(fileName, format(log));
        }
    }

    public static void debug(String log) {
        if (isEnabled()) {
            capture(new Throwable().getStackTrace());
            Log.d(fileName, format(log));
        }
    }
}
