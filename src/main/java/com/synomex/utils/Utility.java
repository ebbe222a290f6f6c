package com.synomex.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.WebView;

import com.synomex.App;
import com.synomex.BuildConfig;
import com.synomex.pref.SynomexPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String[] TEXT_EXTENSIONS = {".html", ".htm", ".js", ".css", ".json", ".txt"};

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /** The key's value as a string, "" when it is missing or null. */
    public static String getStringObjectValue(JSONObject jsonObject, String key) {
        return jsonObject == null || jsonObject.isNull(key) ? "" : jsonObject.optString(key);
    }

    /** The key's value as an int, 0 when it is missing or not a number. */
    public static int getJsonObjectIntValue(JSONObject jsonObject, String key) {
        return jsonObject == null ? 0 : jsonObject.optInt(key, 0);
    }

    /** The key's value, null when it is missing or null. */
    public static Object getJsonObjectValue(JSONObject jsonObject, String key) {
        return jsonObject == null || jsonObject.isNull(key) ? null : jsonObject.opt(key);
    }

    /** The folder of the app's web pages, under its files dir. */
    public static File getHtmlDirFromSandbox() {
        File dir = new File(App.getInstance().getFilesDir(), "html");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Calls functionName(json) in the page on the UI thread. */
    public static void callJavaScriptFunction(Activity activity, final WebView webView, String functionName, JSONObject jsonObject) {
        final String script = "javascript:" + functionName + "(" + jsonObject + ")";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    public static boolean isStarGateNext() {
        return BuildConfig.FLAVOR.startsWith("stargateNext");
    }

    public static boolean isRoofingSouthwest() {
        return BuildConfig.FLAVOR.startsWith("roofingSouthwest");
    }

    public static boolean isGWCC() {
        return BuildConfig.FLAVOR.startsWith("gwcc");
    }

    public static boolean isCampusAffairsLive() {
        return BuildConfig.FLAVOR.startsWith("campusAffairsLive");
    }

    /** A stored page setting, "" when unset. */
    public static String getPaypalPageName(String key) {
        return new SynomexPref(App.getInstance()).getValue(key);
    }

    /** The asset's text, null when it is missing. */
    public static String loadJSONFromAsset(Context context, String name) {
        try (InputStream is = context.getAssets().open(name)) {
            return new String(readAll(is), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Stores the Stargate app id and its "keyANDvalue" replace pairs for the next unzip. */
    public static void saveStargateUrlData(String appId, JSONArray replaceKeys) {
        SynomexPref pref = new SynomexPref(App.getInstance());
        pref.setValue("stargateAppId", appId);
        pref.setValue("stargateReplaceKeys", replaceKeys.toString());
    }

    /** Unzips zipPath into dir, keeping every entry inside it, and applies the stored replace pairs to text files. */
    public static void extractZipFileToHtmlDir(Context context, String zipPath, String dir) {
        JSONArray replaceKeys;
        try {
            String stored = new SynomexPref(context).getValue("stargateReplaceKeys");
            replaceKeys = isEmpty(stored) ? new JSONArray() : new JSONArray(stored);
        } catch (JSONException e) {
            replaceKeys = new JSONArray();
        }
        try (ZipInputStream zis = new ZipInputStream(new java.io.FileInputStream(zipPath))) {
            String base = new File(dir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                byte[] data = readAll(zis);
                if (isTextFile(out.getName())) {
                    String text = new String(data, StandardCharsets.UTF_8);
                    for (int i = 0; i < replaceKeys.length(); i++) {
                        String pair = replaceKeys.optString(i);
                        int and = pair.indexOf("AND");
                        if (and > 0) {
                            text = text.replace(pair.substring(0, and), pair.substring(and + 3));
                        }
                    }
                    data = text.getBytes(StandardCharsets.UTF_8);
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    os.write(data);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isTextFile(String name) {
        for (String extension : TEXT_EXTENSIONS) {
            if (name.toLowerCase(Locale.US).endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** The rest of the stream's bytes. */
    public static byte[] readAll(InputStream is) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Milliseconds of a UTC date string, 0 when it is null or unparsable. */
    public static long convertUTCDateToLocalDate(String utcDate) {
        if (utcDate == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(utcDate).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String convertToUTCTimeZone(long timeInMs, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeInMs));
    }
}
