/*
 * Saves an app-config JSON item through the content provider at AppConfigManager.CONTENT_URI,
 * keeping the full JSON text plus three of its fields as columns.
 */
package com.synomex.dao;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.synomex.App;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;

import org.json.JSONObject;

public class AppConfigsDAO {

    /**
     * Stores the config item as the app's configs, replacing the stored ones; isFromApi records
     * that they came from the server.
     */
    public static void addOrUpdateAppConfigItem(JSONObject item, boolean isFromApi) {
        ContentValues values = new ContentValues();
        values.put("appIntID", item.optString("appIntID"));
        values.put("defaultIntCmdName", item.optString("defaultIntCmdName"));
        // The flag is stored as 1 or 0, and a missing key counts as false.
        values.put("isEnableTermsCondition", item.optBoolean("isEnableTermsCondition") ? 1 : 0);
        values.put("jsonData", item.toString());
        ContentResolver resolver = App.getInstance().getContentResolver();
        // The update has no selection, so it rewrites every stored row, and a row is inserted only
        // when no row was updated.
        if (resolver.update(AppConfigManager.CONTENT_URI, values, null, null) <= 0) {
            resolver.insert(AppConfigManager.CONTENT_URI, values);
        }
        if (isFromApi) {
            new SynomexPref(App.getInstance()).setValue(AppConfigManager.KEY_API_SUCCESS, "true");
        }
    }
}
