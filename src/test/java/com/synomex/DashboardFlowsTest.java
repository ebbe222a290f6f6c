/*
 * Robolectric tests of flows that begin at the dashboard: notification extras, deep links, the
 * terms gate, app configs chosen by the organization sub-domain, and finishing on resume. A test
 * either reads the intent the dashboard starts, or opens a WebAppActivity first and then checks
 * the JavaScript its web view evaluated after a broadcast. The main looper is idled so broadcasts
 * get delivered. WebAppActivity.isOpen is reset before each test, and a web app a test opened is
 * destroyed after it.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.synomex.dao.AppConfigsDAO;
import com.synomex.database.SynomexContentProvider;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.utils.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DashboardFlowsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final SynomexPref pref = new SynomexPref(RuntimeEnvironment.getApplication());
    /**
     * Kept so closeWebApp can end the lifecycle of the web app a test opened.
     */
    private ActivityController<WebAppActivity> webApp;

    @Before
    public void noWebAppIsOpen() {
        WebAppActivity.isOpen = false; // statics outlive the app of an earlier test
    }

    @After
    public void closeWebApp() {
        if (webApp != null) {
            // The lifecycle is run down in the order pause, stop, destroy.
            webApp.pause().stop().destroy();
        }
    }

    private Intent start(Intent intent) {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The web view is taken as the first child of the activity's content view.
     */
    private WebView openWebApp(Intent intent) {
        webApp = Robolectric.buildActivity(WebAppActivity.class, intent).setup();
        return (WebView) ((ViewGroup) webApp.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String page(String name) {
        return Uri.fromFile(new File(Utility.getHtmlDirFromSandbox(), name)).toString();
    }

    @Test
    public void notificationOpensWebAppWithPayloadAndSyncsTheUser() throws Exception {
        Robolectric.setupContentProvider(SynomexContentProvider.class); // a device creates it at start
        server.file("sync/u1.txt", "{\"ATAC\":true}\n");
        pref.setValue("userId", "u1");

        Intent next = start(new Intent().putExtra("msg", "hello"));

        assertEquals(WebAppActivity.class.getName(), next.getComponent().getClassName());
        // A notification launch carries the payload with msg plus isRedirect and isSyncChat set to
        // true.
        JSONObject payload = new JSONObject(next.getStringExtra("extra_notification_data"));
        assertEquals("hello", payload.getString("msg"));
        assertTrue(payload.getBoolean("isRedirect"));
        assertTrue(payload.getBoolean("isSyncChat"));
        ServerRule.waitFor(pref::isShowATAC);

        WebView webView = openWebApp(next);
        // Nothing is evaluated until the page reports finished loading, so onPageFinished is
        // called by hand with the last loaded URL to release the payload.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals("javascript:onNotificationReceived(" + payload + ")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void notificationIsBroadcastToTheOpenWebAppPage() throws Exception {
        WebView webView = openWebApp(new Intent());

        // With a web app already open, the dashboard broadcasts the notification, and idling the
        // looper delivers it to the page.
        start(new Intent().putExtra("msg", "hello"));
        shadowOf(Looper.getMainLooper()).idle();

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onNotificationReceived("));
        // Drops the text before the first '(' and the final ')' to get the payload JSON.
        JSONObject payload = new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1));
        assertEquals("hello", payload.getString("msg"));
        assertTrue(payload.getBoolean("isRedirect"));
        // The broadcast payload has no isSyncChat flag, unlike the launch payload.
        assertFalse(payload.has("isSyncChat"));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The broadcast is limited to the app's own package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getPackage());
    }

    @Test
    public void deepLinkOpensItsPageAndIsBroadcastToTheOpenWebApp() throws Exception {
        WebView webView = openWebApp(new Intent());

        // A pageName of "orders" maps to orders.html, and the whole query is appended to the URL
        // and also broadcast to the open page.
        Intent next = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sampleorg.apphost.example/?pageName=orders&a=b")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(page("orders.html") + "?pageName=orders&a=b", next.getStringExtra(WebAppActivity.EXTRA_URL));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onDeepLinkReceived("));
        JSONObject deepLink = new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1));
        assertEquals("orders.html", deepLink.getString("pageName"));
        assertEquals("pageName=orders&a=b", deepLink.getString("queryString"));

        // Without pageName the link falls back to index.html and keeps its query.
        next = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sampleorg.apphost.example/?rid=5")));
        assertEquals(page("index.html") + "?rid=5", next.getStringExtra(WebAppActivity.EXTRA_URL));
    }

    @Test
    public void termsOpenInsteadAndAcceptingRecordsItAndReturnsToTheWebApp() throws Exception {
        // Terms enabled in the stored app config, plus a user with ATAC set, make the dashboard
        // open the terms screen instead of the web app.
        AppConfigsDAO.addOrUpdateAppConfigItem(new JSONObject().put("isEnableTermsCondition", true), false);
        pref.setValue("userId", "u1");
        pref.setShowATAC(true);

        Intent next = start(new Intent());
        assertEquals(TermsAndConditionAppCompactActivity.class.getName(), next.getComponent().getClassName());

        // The second child of the terms layout's root is tapped to accept; this records the
        // acceptance on the user and in the preferences, then restarts the dashboard.
        TermsAndConditionAppCompactActivity terms = Robolectric.buildActivity(TermsAndConditionAppCompactActivity.class, next).setup().get();
        ((ViewGroup) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();

        assertTrue(AuthenticatedUser.currentUser().isTermsAndConditionAccepted());
        assertTrue(pref.isAcceptedEULA());
        assertTrue(terms.isFinishing());
        Intent dashboard = shadowOf(terms).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The restart uses new-task plus clear-task, so the terms screen is not left beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, dashboard.getFlags());
        assertEquals(WebAppActivity.class.getName(), start(dashboard).getComponent().getClassName());
    }

    @Test
    public void appConfigsOfTheOrganizationSubDomainAreStoredAndAMissingFileStoresNothing() throws Exception {
        ContentValues org = new ContentValues();
        org.put("subDomain", "acme");
        org.put("isActive", 1);
        // An active organization with sub-domain acme makes the dashboard ask for
        // appconfigs/acme.json instead of sampleorg.json.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.withAppendedPath(SynomexContentProvider.CONTENT_URI, Tables.PATH_ORGNAZATION_TABLE), org);
        server.file("appconfigs/sampleorg.json", "{\"appIntID\":\"int-default\"}");

        start(new Intent());
        // Waits until the thread named SyncOSClientEvent is gone, so the failed request has ended
        // before checking that nothing was stored.
        ServerRule.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("SyncOSClientEvent")));
        shadowOf(Looper.getMainLooper()).idle();
        // The served sampleorg.json is not used as a fallback: the flag stays false and appIntID
        // stays null.
        assertFalse(AppConfigManager.isAppConfigsApiSuccess());
        assertNull(AppConfigManager.getAppConfig().getAppIntID());

        server.file("appconfigs/acme.json", "{\"isEnableTermsCondition\":true,\"appIntID\":\"int-9\",\"defaultIntCmdName\":\"cmd\"}");
        start(new Intent());
        ServerRule.waitFor(AppConfigManager::isAppConfigsApiSuccess);
        AppConfigManager.AppConfig config = AppConfigManager.getAppConfig();
        assertTrue(config.isEnableTermsCondition());
        assertEquals("int-9", config.getAppIntID());
        assertEquals("cmd", config.getDefaultIntCmdName());
    }

    @Test
    public void resumeFinishesUnlessTermsAreAcceptedAndNoTokenIsStored() {
        // A fresh dashboard finishes at once because the terms have not been accepted.
        assertTrue(Robolectric.buildActivity(DashboardActivity.class).setup().get().isFinishing());

        AuthenticatedUser user = AuthenticatedUser.currentUser();
        user.setTermsAndConditionAccepted(true);
        // Acceptance is saved on the current user, so the next dashboard stays open.
        user.updateAuthenticatedUser();
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        assertFalse(dashboard.get().isFinishing());

        pref.setValue("authToken", "t1");
        // Storing an auth token makes the next resume finish the activity.
        assertTrue(dashboard.pause().resume().get().isFinishing());
    }
}
