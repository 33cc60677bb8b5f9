package me.belvaro.diskinfo.util;

import android.util.Log;

/**
 * Debug messages, written to logcat and kept for the shared logs. It is on only where the
 * device's log level for the tag DiskInfo is DEBUG or lower (setprop log.tag.DiskInfo DEBUG).
 */
public class DebugLog {

    private static final String TAG = "DiskInfo";

    private static final StringBuilder log = new StringBuilder();

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String tag, String message) {
        if (!isEnabled()) return;
        Log.d(tag, message);
        synchronized (log) {
            log.append(tag).append(": ").append(message).append('\n');
        }
    }

    public static String getLog() {
        synchronized (log) {
            return log.toString();
        }
    }
}
