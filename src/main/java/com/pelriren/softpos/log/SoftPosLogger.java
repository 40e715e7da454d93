package com.pelriren.softpos.log;

import android.util.Log;

/* Logs of the SoftPOS service: to Logcat, and to the file logger once one is set. */
public class SoftPosLogger {
    private static final String TAG = "SoftPos";
    private static FileLogger fileLogger;

    public static void setFileLogger(FileLogger logger) {
        fileLogger = logger;
    }

    private static void write(int priority, String type, String tag, String msg, boolean toFile) {
        String text = msg == null ? "null" : msg;
        Log.println(priority, tag, text);
        FileLogger logger = fileLogger;
        if (toFile && logger != null) {
            logger.println(type, tag, text);
        }
    }

    private static String hex(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    public static void v(String msg) {
        write(Log.VERBOSE, "V", TAG, msg, true);
    }

    public static void d(String msg) {
        write(Log.DEBUG, "D", TAG, msg, true);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, "D", tag, msg, true);
    }

    public static void d(String tag, Object value) {
        write(Log.DEBUG, "D", tag, String.valueOf(value), true);
    }

    public static void d(String msg, byte[] data) {
        write(Log.DEBUG, "D", TAG, msg + hex(data), true);
    }

    public static void d(String tag, String msg, byte[] data) {
        write(Log.DEBUG, "D", tag, msg + hex(data), true);
    }

    public static void i(String msg) {
        write(Log.INFO, "I", TAG, msg, true);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, "I", tag, msg, true);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, "W", tag, msg, true);
    }

    public static void e(String msg) {
        write(Log.ERROR, "E", TAG, msg, true);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, "E", tag, msg, true);
    }

    public static void e(Object tag, String msg) {
        write(Log.ERROR, "E", String.valueOf(tag), msg, true);
    }

    public static void e(String msg, boolean toFile) {
        write(Log.ERROR, "E", TAG, msg, toFile);
    }

    public static void e(String tag, String msg, boolean toFile) {
        write(Log.ERROR, "E", tag, msg, toFile);
    }

    public static void e(String tag, String msg, boolean toFile, boolean toLogcat) {
        if (toLogcat) {
            write(Log.ERROR, "E", tag, msg, toFile);
        } else if (toFile && fileLogger != null) {
            fileLogger.println("E", tag, msg);
        }
    }

    public static void e(String msg, byte[] data) {
        write(Log.ERROR, "E", TAG, msg + hex(data), true);
    }

    public static void e(String tag, String msg, byte[] data) {
        write(Log.ERROR, "E", tag, msg + hex(data), true);
    }

    public static void wtf(String msg) {
        write(Log.ASSERT, "WTF", TAG, msg, true);
    }

    public static void logStackTrace(Throwable throwable, boolean toFile) {
        write(Log.ERROR, "E", TAG, Log.getStackTraceString(throwable), toFile);
    }

    public static void logStackTrace(Throwable throwable, boolean toFile, boolean toLogcat) {
        e(TAG, Log.getStackTraceString(throwable), toFile, toLogcat);
    }
}
