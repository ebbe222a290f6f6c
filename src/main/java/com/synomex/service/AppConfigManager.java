/*
 * Reads the app configuration from the newest row of the config table and reads a string flag from
 * preferences telling whether the config request succeeded. getAppConfig returns a holder in every
 * case, filled from that row only when one exists.
 */
package com.synomex.service;

import android.database.Cursor;
import android.net.Uri;

import com.synomex.App;
import com.synomex.database.SynomexContentProvider;
import com.synomex.database.Tables;
import com.synomex.pref.SynomexPref;

/**
 * The app configs stored in table AppConfigs.
 */
public class AppConfigManager {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, Tables.PATH_APP_CONFIGS_TABLE);
    public static final String KEY_API_SUCCESS = "isAppConfigsApiSuccess";

    /**
     * Plain holder filled only by getAppConfig; its fields have getters but no setters.
     */
    public static class AppConfig {
        private boolean isEnableTermsCondition;
        private String appIntID;
        private String defaultIntCmdName;

        public boolean isEnableTermsCondition() {
            return isEnableTermsCondition;
        }

        public String getAppIntID() {
            return appIntID;
        }

        public String getDefaultIntCmdName() {
            return defaultIntCmdName;
        }
    }

    /** The stored configs; defaults when none are stored. Never null. */
    public static AppConfig getAppConfig() {
        AppConfig config = new AppConfig();
        // Sorted by _id descending, so only the most recently inserted row is read.
        try (Cursor cursor = App.getInstance().getContentResolver().query(CONTENT_URI, null, null, null, "_id DESC")) {
            // With no row or a null cursor the holder keeps its defaults: false, null and null.
            if (cursor != null && cursor.moveToFirst()) {
                config.isEnableTermsCondition = cursor.getInt(cursor.getColumnIndexOrThrow("isEnableTermsCondition")) == 1;
                config.appIntID = cursor.getString(cursor.getColumnIndexOrThrow("appIntID"));
                config.defaultIntCmdName = cursor.getString(cursor.getColumnIndexOrThrow("defaultIntCmdName"));
            }
        }
        return config;
    }

    /** Whether the configs were fetched from the server. */
    public static boolean isAppConfigsApiSuccess() {
        // The flag is a string preference; Boolean.parseBoolean returns true only for "true" in
        // any letter case, so the empty default and any other text give false.
        return Boolean.parseBoolean(new SynomexPref(App.getInstance()).getValue(KEY_API_SUCCESS));
    }
}
