/*
 * Wraps android.util.Log so callers use a method per level instead of a raw level constant. Each
 * public method fixes the level and whether a throwable is attached, then log picks the matching
 * Log call.
 */
package com.galrebex.mediaserver.utils;

import android.util.Log;

public class Logger {
    private static void log(int logLevel, String tag, String message, Throwable t) {
        // A null, empty or whitespace-only tag falls back to "NibApp", so every entry carries a
        // tag.
        tag = (tag == null || tag.trim().length() < 1) ? "NibApp" : tag;
        switch (logLevel) {
            case Log.VERBOSE:
                if(t == null)
                    Log.v(tag, message);
                else
                    Log.v(tag, message, t);
                break;
            case Log.DEBUG:
                if(t == null)
                    Log.d(tag, message);
                else
                    Log.d(tag, message, t);
                break;
            case Log.WARN:
                if(t == null)
                    Log.w(tag, message);
                else
                    Log.w(tag, message, t);
                break;
            case Log.ERROR:
                if(t == null)
                    Log.e(tag, message);
                else
                    Log.e(tag, message, t);
                break;
            // INFO has no case of its own: it and any other unlisted level land here and are
            // written with Log.i.
            default:
                if(t == null)
                    Log.i(tag, message);
                else
                    Log.i(tag, message, t);
                break;
        }
    }
    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }
    public static void verbose(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }
    public static void info(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }
    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }
    public static void error(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message, throwable);
    }
    /**
     * Unlike error, passes no throwable, so only the message is logged.
     */
    public static void logError(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }
    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        log(Log.WARN, tag, message, throwable);
    }
}
