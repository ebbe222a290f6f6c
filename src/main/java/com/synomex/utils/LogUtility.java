/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.synomex.utils;

import android.util.Log;

public class LogUtility {

    public static void printErrorMessage(String message) {
        Log.e("Synomex", message);
    }
}
