/*
 * Static pass-throughs to android.util.Log at debug and error level that keep the caller's tag.
 */
package com.nordenor.android.sdk.util;

import android.util.Log;

public class AdClientLog {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
