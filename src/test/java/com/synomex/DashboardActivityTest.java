/*
 * Starts DashboardActivity under Robolectric and checks both the activity it launches and the
 * shared state it leaves behind. Without a pageName the launch goes to WebAppActivity with the
 * index page URL, after the current user and the named Firebase app exist and the app configs have
 * been fetched from the served appconfigs folder. Without a network the config request never
 * succeeds.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.synomex.model.AuthenticatedUser;
import com.synomex.service.AppConfigManager;
import com.synomex.utils.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Returns the intent the dashboard started during setup; null if it started nothing.
     */
    private Intent start(Intent intent) {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the file URI of a page in the html directory, in the form the dashboard puts into
     * EXTRA_URL.
     */
    private static String page(String name) {
        return Uri.fromFile(new File(Utility.getHtmlDirFromSandbox(), name)).toString();
    }

    @Test
    public void startOpensIndexPageAfterMakingUserSettingUpFirebaseAndAskingConfigs() throws Exception {
        server.file("appconfigs/sampleorg.json", "{\"appIntID\":\"int-7\",\"defaultIntCmdName\":\"home\"}");

        Intent next = start(new Intent());

        assertEquals(WebAppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page("index.html"), next.getStringExtra(WebAppActivity.EXTRA_URL));
        assertNotNull(AuthenticatedUser.currentUser());
        assertNotNull(FirebaseApp.getInstance("FCM_Notification"));
        // Configs arrive in the background, so the test waits on the success flag before reading
        // appIntID.
        ServerRule.waitFor(AppConfigManager::isAppConfigsApiSuccess);
        assertEquals("int-7", AppConfigManager.getAppConfig().getAppIntID());
    }

    @Test
    public void pageNameExtraIsHandedToTheIndexPage() {
        Intent next = start(new Intent().putExtra("pageName", "orders"));

        // The pageName value is appended as a bare query, giving "index.html?orders".
        assertEquals(page("index.html") + "?orders", next.getStringExtra(WebAppActivity.EXTRA_URL));
    }

    @Test
    public void nothingIsAskedWithoutANetwork() throws Exception {
        server.file("appconfigs/sampleorg.json", "{\"appIntID\":\"int-7\"}");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the dashboard.
        shadowOf(cm).setActiveNetworkInfo(null);

        start(new Intent());
        // A fixed pause gives a background request time to run before the flag is checked.
        Thread.sleep(300);

        assertFalse(AppConfigManager.isAppConfigsApiSuccess());
    }
}
