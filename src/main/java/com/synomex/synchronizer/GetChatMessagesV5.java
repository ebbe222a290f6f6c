/*
 * As a Runnable it fetches one text file per user over HTTP with the stored token and passes the
 * open stream to the content provider to write into the database. The static helpers each take a
 * parsed JSON object and copy one key into preferences or the config table, leaving the earlier
 * value untouched when the key is absent.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.BuildConfig;
import com.synomex.dao.AppConfigsDAO;
import com.synomex.database.SynomexContentProvider;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.LogUtility;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The message sync: downloads the user's sync file from the sync host and imports it. The file's
 * first line is a JSON header whose keys the static methods below store.
 */
public class GetChatMessagesV5 implements Runnable {

    private final Context context;

    public GetChatMessagesV5(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        SynomexPref pref = new SynomexPref(context);
        // A REST host stored under "REST_API_HOST" takes precedence over the build value.
        String host = pref.getHost("REST_API_HOST", BuildConfig.REST_API_HOST);
        try {
            // With userId u1 the path becomes host + "/sync/u1.txt"; the token is sent as the
            // Authorization header as stored, with no scheme prefix.
            HttpURLConnection connection = (HttpURLConnection) new URL(host + "/sync/" + pref.getUserId() + ".txt").openConnection();
            connection.setRequestProperty("Authorization", pref.getToken());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The provider reads the stream itself; only an HTTP 200 reaches this call, and
                // any other code is logged.
                SynomexContentProvider.getInstance().writeDataToDatabaseGcmV2(connection.getInputStream());
            } else {
                LogUtility.printErrorMessage("GetChatMessagesV5 :: sync failed with HTTP " + connection.getResponseCode());
            }
            connection.disconnect();
        } catch (Exception e) {
            // Any exception from the request or the import ends here as a log line, so run never
            // throws it on.
            LogUtility.printErrorMessage("GetChatMessagesV5 :: " + e.getMessage());
        }
    }

    /**
     * A fresh preferences wrapper on the application instance, so the static helpers need no
     * Context.
     */
    private static SynomexPref pref() {
        return new SynomexPref(App.getInstance());
    }

    public static void processReloadAppConfigData(JSONObject jsonObject) {
        JSONObject appConfigs = jsonObject.optJSONObject("appConfigs");
        if (appConfigs != null) {
            // optJSONObject gives null for a missing or non-object value, and then nothing is
            // stored.
            AppConfigsDAO.addOrUpdateAppConfigItem(appConfigs, false);
        }
    }

    public static void saveIntegartionUrls(JSONObject jsonObject) {
        if (jsonObject.has("integrationUrls")) {
            // Stores the JSON text of whatever value the key holds, so an array or object is saved
            // in its serialised form.
            pref().setValue("integrationUrls", jsonObject.opt("integrationUrls").toString());
        }
    }

    public static void parseIntegrationAppVersion(JSONObject jsonObject) {
        if (jsonObject.has("integrationAppVersion")) {
            pref().setValue("integrationAppVersion", jsonObject.optString("integrationAppVersion"));
        }
    }

    public static void processToEnableOrSendLog(JSONObject jsonObject) {
        if (jsonObject.has("enableLog")) {
            pref().setValue("enableLog", jsonObject.optString("enableLog"));
        }
    }

    public static void parseATACFlag(JSONObject jsonObject) {
        if (jsonObject.has("ATAC")) {
            // optBoolean reads true from a boolean true or the string "true" in any case; anything
            // else stores false.
            pref().setShowATAC(jsonObject.optBoolean("ATAC"));
        }
    }
}
