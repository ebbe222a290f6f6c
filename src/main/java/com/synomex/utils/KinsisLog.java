package com.synomex.utils;

import android.util.Log;

/**
 * Exception reports; this build logs them.
 */
public class KinsisLog {

    public static void sendExceptionLog(String message) {
        Log.e("KinsisLog", message);
    }
}
