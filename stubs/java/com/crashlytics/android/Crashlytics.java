// Stand-in for Crashlytics (not served here): reports a caught throwable to the device log
// instead of the crash-reporting service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /** Logs the throwable as a non-fatal; safe from any thread. */
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "Non-fatal exception", throwable);
    }
}
