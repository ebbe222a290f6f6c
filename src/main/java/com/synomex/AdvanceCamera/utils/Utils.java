/*
 * Holds two static sample lists and builds a page URL that carries the stored auth token, secret
 * key, expiry time and role name from preferences as query parameters. The base is either the
 * configured remote URL with "index.html" swapped for the page name, or a file URI of that page in
 * the local HTML sandbox.
 */
package com.synomex.AdvanceCamera.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.R;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class Utils {

    public static final List<String> areaList = Arrays.asList("Living room","BedRoom","Kitchen","Gaurden","Hall","Outside view","Balacony view","Door entry");

    /**
     * Six entries, with image1 and image4 each listed twice; areaList has eight.
     */
    public static final List<Integer> imageList = Arrays.asList(R.drawable.image1,R.drawable.image2,R.drawable.image3,R.drawable.image4,R.drawable.image1,R.drawable.image4);


    public static String buildUrlWithSecretKeyIntegrations(Context context,  String paypalPageName, String extraParams, String fromVoiceCommand) {
        String htmlWithUrl = "";
        StringBuilder sb = new StringBuilder();
        SynomexPref prefs = new SynomexPref(context);
        String tokenKey = prefs.getValue("authToken");
        String secretKey = prefs.getValue("authSecretKey");
        String roleName = prefs.getValue("roleName");

        File fileName = new File(Utility.getHtmlDirFromSandbox() + File.separator + paypalPageName);

        // If the sandbox file is missing, the base stays empty in local mode and the result starts
        // with "?queryMode=".
        if (fileName.exists()) {
            htmlWithUrl = Uri.fromFile(fileName).toString();
        }

        // Stargate builds load the page from the configured host, others from the local sandbox file
        sb.append(Utility.isStarGateNext() ? new SynomexPref(App.getInstance().getApplicationContext()).getValue("stargateUrl").replace("index.html", paypalPageName) : htmlWithUrl);
        // An empty stored queryMode falls back to "mylist".
        sb.append("?queryMode=" + (TextUtils.isEmpty(Utility.getPaypalPageName("queryMode")) ?
                "mylist" : Utility.getPaypalPageName("queryMode")));
        sb.append("&tokenKey=" + tokenKey);
        sb.append("&secretKey=" + secretKey);
        sb.append("&expiredTime=" + prefs.getLongValue("expiredTime"));
        sb.append("&roleName=" + roleName);
        // Both extra strings are appended as given, caller's first, so each must already be
        // encoded key=value text; for page "a.html" and extras "x=1" the result ends
        // "...&roleName=<role>&x=1".
        if (!TextUtils.isEmpty(extraParams))
            sb.append("&" + extraParams);
        String storedExtraParams = Utility.getPaypalPageName("extraparams");
        if (!TextUtils.isEmpty(storedExtraParams))
            sb.append("&" + storedExtraParams);
        return sb.toString();
    }
}
