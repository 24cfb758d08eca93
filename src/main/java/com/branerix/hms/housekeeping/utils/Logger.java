package com.branerix.hms.housekeeping.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.branerix.hms.housekeeping.config.Constants;

/**
 * Writes to the Android log while logging is enabled. Logging is on until loadLogPreference reads
 * the preference Constants.PREF_LOGENABLED as false.
 */
public class Logger {

    private static final String TAG = "HMS";
    private static boolean logEnabled = true;

    public static void loadLogPreference() {
        Context context = GenericUtility.getApplicationContext();
        if (context != null) {
            logEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(Constants.PREF_LOGENABLED, true);
        }
    }

    /**
     * A null message is written as "null".
     */
    public static void log(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void printStackTrace(Throwable e) {
        if (logEnabled) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
