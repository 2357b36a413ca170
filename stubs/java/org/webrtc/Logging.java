package org.webrtc;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for WebRTC's Logging: messages at or above the severity given to enableLogToDebugOutput
 * (none before it is called) go to android.util.Log, prefixed with the time and thread once those
 * are enabled.
 */
public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_ERROR }

    private static Severity minSeverity;
    private static boolean logThreads;
    private static boolean logTimeStamps;

    public static void enableLogThreads() {
        logThreads = true;
    }

    public static void enableLogTimeStamps() {
        logTimeStamps = true;
    }

    public static void enableLogToDebugOutput(Severity severity) {
        minSeverity = severity;
    }

    public static void d(String tag, String message) {
        log(Severity.LS_INFO, Log.DEBUG, tag, message);
    }

    public static void v(String tag, String message) {
        log(Severity.LS_VERBOSE, Log.VERBOSE, tag, message);
    }

    private static void log(Severity severity, int priority, String tag, String message) {
        if (minSeverity == null || severity.compareTo(minSeverity) < 0) return;
        String prefix = (logTimeStamps ? "[" + SystemClock.elapsedRealtime() + "] " : "")
                + (logThreads ? "(" + Thread.currentThread().getName() + ") " : "");
        Log.println(priority, tag, prefix + message);
    }
}
