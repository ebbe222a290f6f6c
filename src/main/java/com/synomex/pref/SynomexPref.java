/*
 * Wraps the app's one private preferences file with typed getters and setters; each setter applies
 * asynchronously, and missing keys read as fixed defaults rather than null.
 */
package com.synomex.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, all in one SharedPreferences file.
 */
public class SynomexPref {

    private static final String PREF_NAME = "SynomexPref";
    private final SharedPreferences prefs;

    public SynomexPref(Context context) {
        // Uses the application context, so an instance does not keep the caller's context.
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        // A missing key reads as an empty string, never null.
        return prefs.getString(key, "");
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLongValue(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * A server host: the value stored under the BuildConfig field's name, else the BuildConfig value.
     */
    public String getHost(String field, String buildConfigValue) {
        String host = getValue(field);
        // An empty stored value counts as unset: with nothing stored under "SOCKET_HOST" the
        // BuildConfig value is returned, while a stored non-empty host overrides it.
        return host.isEmpty() ? buildConfigValue : host;
    }

    public String getUserId() {
        return getValue("userId");
    }

    public String getToken() {
        return getValue("authToken");
    }

    public boolean isAcceptedEULA() {
        return prefs.getBoolean("isAcceptedEULA", false);
    }

    public void setEULA(boolean accepted) {
        prefs.edit().putBoolean("isAcceptedEULA", accepted).apply();
    }

    public boolean isShowATAC() {
        return prefs.getBoolean("isShowATAC", false);
    }

    public void setShowATAC(boolean show) {
        prefs.edit().putBoolean("isShowATAC", show).apply();
    }

    public long getLastEmojiIconSyncDate() {
        // Defaults to -1 rather than 0, so an unset date can be told apart from a stored zero.
        return prefs.getLong("lastEmojiIconSyncDate", -1);
    }

    public void setLastEmojiIconSyncDate(long date) {
        prefs.edit().putLong("lastEmojiIconSyncDate", date).apply();
    }

    public void setGroupUpdatesSinceDate(String date) {
        // Stored as a string under its own key through setValue.
        setValue("groupUpdatesSinceDate", date);
    }
}
