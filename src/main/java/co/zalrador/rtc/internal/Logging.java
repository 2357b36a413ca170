/*
 * Static helpers that hand a tag and message straight to android.util.Log at verbose, debug, info
 * or error level, with no filtering or formatting of their own.
 */
package co.zalrador.rtc.internal;

import android.util.Log;

/** The SDK's log, written to android.util.Log. */
public class Logging {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * Puts the stack trace into the message text itself, whereas the three-argument form passes
     * the throwable to Log.
     */
    public static void e(String tag, Throwable tr) {
        Log.e(tag, Log.getStackTraceString(tr));
    }
}
