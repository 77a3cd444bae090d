/*
 * Logs every message at error level. The tag is the calling file's name, and the text is prefixed
 * with the calling method and line, read from the stack of a fresh Throwable. captureCaller fills
 * shared static fields just before formatMessage reads them.
 */
package com.quavidex.btsmartaudio.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

    static String fileName;
    static int lineNumber;
    static String methodName;

    public static boolean isLogEnabled() {
        // Always true, so every message is written.
        return true;
    }

    private static String formatMessage(String message) {
        return new StringBuffer()
                .append("[")
                .append(methodName)
                .append(":")
                .append(lineNumber)
                .append("] ")
                .append(message).toString();
    }

    private static void captureCaller(StackTraceElement[] stackTrace) {
        // Index 0 is logError, where the Throwable is created, and index 1 is whoever called
        // logError.
        fileName = stackTrace[1].getFileName();
        methodName = stackTrace[1].getMethodName();
        lineNumber = stackTrace[1].getLineNumber();
    }

    /**
     * 错误信息
     */
    public static void logError(String message) {
        if (isLogEnabled()) {
            Throwable throwable = new Throwable();
            captureCaller(throwable.getStackTrace());
            Log.e(fileName, formatMessage(message));
        }
    }

    public static void logMessage(String message) {
        // Through this path, stack index 1 is logMessage itself, so the tag and prefix name
        // logMessage rather than its caller.
        logError(message);
    }
}
