/*
 * Hosts pages of the app's local html folder in a WebView and passes notifications and deep links
 * into the page's JavaScript. loadWebPageForURLWithOrWithoutAuth builds a file URL, optionally
 * carrying the token, and starts the activity with it. onCreate loads that URL and registers a
 * receiver for the two broadcasts, and onDestroy unregisters it. A notification carried by the
 * launch intent waits until the first page has loaded, while broadcast notifications go straight
 * to the page.
 */
package com.synomex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a page of the app's html folder in a WebView and hands notifications and deep links to it.
 */
public class WebAppActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_NOTIFICATION_DATA = "extra_notification_data";
    public static final String ACTION_NOTIFICATION = "android.net.conn.NOTIFICATION";
    public static final String ACTION_DEEP_LINK = "DeepLinkingData";

    /** True while the activity lives. */
    public static boolean isOpen = false;

    private WebView webView;
    /**
     * Holds the launch intent's notification JSON until the page has finished loading, and becomes
     * null once it has been delivered.
     */
    private String pendingNotification;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The filter carries only the two actions, so any action other than the
                // notification action is a deep link.
                if (ACTION_NOTIFICATION.equals(intent.getAction())) {
                    handOnNotification(intent.getStringExtra(EXTRA_NOTIFICATION_DATA));
                } else {
                    // JSONObject.put drops a key whose value is null, so a missing extra leaves
                    // that field out of the object sent to onDeepLinkReceived.
                    JSONObject deepLink = new JSONObject();
                    deepLink.put("pageName", intent.getStringExtra("extra_deep_link_page_name"));
                    deepLink.put("queryString", intent.getStringExtra("extra_deep_link_query_string"));
                    Utility.callJavaScriptFunction(WebAppActivity.this, webView, "onDeepLinkReceived", deepLink);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens pageName of the html folder with the query string and, when isAuth, the user's token.
     * The three display flags, the integration and the data are kept for the callers' signature:
     * this build shows every page the same way.
     */
    public static void loadWebPageForURLWithOrWithoutAuth(Activity activity, String pageName, boolean isFromDownload,
                                                          boolean isShowHeader, boolean isLoadHtmlDirectly, boolean isAuth,
                                                          String appIntID, String defaultIntCmdName, Object data, String queryString) {
        // An empty page name opens index.html. For example, pageName "orders.html" with
        // queryString "id=5" and isAuth true gives the file URL of orders.html followed by
        // "?id=5&token=" and the stored token.
        StringBuilder url = new StringBuilder(Uri.fromFile(new File(Utility.getHtmlDirFromSandbox(), Utility.isEmpty(pageName) ? "index.html" : pageName)).toString());
        String query = Utility.isEmpty(queryString) ? "" : queryString;
        if (isAuth) {
            // The "&" is added only when a query already exists, so with no query string the URL
            // ends in "?token=" followed by the token.
            query += (query.isEmpty() ? "" : "&") + "token=" + new SynomexPref(activity).getToken();
        }
        if (!query.isEmpty()) {
            url.append('?').append(query);
        }
        Intent intent = new Intent(activity, WebAppActivity.class);
        intent.putExtra(EXTRA_URL, url.toString());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpen = true;
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every page load, but the payload is cleared after its first
                // delivery, so later navigations do not repeat it.
                if (pendingNotification != null) {
                    handOnNotification(pendingNotification);
                    pendingNotification = null;
                }
            }
        });
        pendingNotification = getIntent().getStringExtra(EXTRA_NOTIFICATION_DATA);
        String url = getIntent().getStringExtra(EXTRA_URL);
        webView.loadUrl(url != null ? url : Uri.fromFile(new File(Utility.getHtmlDirFromSandbox(), "index.html")).toString());

        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION);
        filter.addAction(ACTION_DEEP_LINK);
        // From Android 13 a runtime receiver must declare whether other apps may reach it, and
        // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * A payload that is not a JSON object is logged, and nothing is sent to the page.
     */
    private void handOnNotification(String payload) {
        try {
            Utility.callJavaScriptFunction(this, webView, "onNotificationReceived", new JSONObject(payload));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        isOpen = false;
        super.onDestroy();
    }
}
