/*
 * Returns the current wall-clock time in epoch milliseconds.
 */
package com.synomex.utils;

public class SynomexHelper {

    public static long getCurrentDateTimeInMS() {
        return System.currentTimeMillis();
    }
}
