package com.synomex.service;

import com.synomex.BuildConfig;

public class IntegrationManager {

    /** The status bar colour, as Color.parseColor reads it. */
    public static String appStatusBarColor = BuildConfig.HEADER_COLOR;
}
