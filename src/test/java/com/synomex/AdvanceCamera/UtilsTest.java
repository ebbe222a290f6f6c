/*
 * Checks how buildUrlWithSecretKeyIntegrations builds a page URL. When the page exists in the html
 * directory, the result is its file URI followed by stored preference values, the extras passed in
 * and the stored extraparams. When the page is missing and nothing is set, only the query with
 * default values is returned.
 */
package com.synomex.AdvanceCamera;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.synomex.AdvanceCamera.utils.Utils;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SynomexPref pref = new SynomexPref(app);

    @Test
    public void pageUrlCarriesTheStoredKeysAndExtras() throws Exception {
        // The page has to exist on disk; otherwise the file URI is left out, as the second test
        // shows.
        File page = new File(Utility.getHtmlDirFromSandbox(), "pay.html");
        page.createNewFile();
        pref.setValue("queryMode", "edit");
        pref.setValue("authToken", "tok");
        pref.setValue("authSecretKey", "sec");
        pref.setValue("roleName", "admin");
        pref.setValue("extraparams", "b=2");
        // Nothing sets a long value through SynomexPref: it is put in its preferences file.
        app.getSharedPreferences("SynomexPref", Context.MODE_PRIVATE).edit().putLong("expiredTime", 1700L).apply();

        // The order is queryMode, tokenKey, secretKey, expiredTime and roleName, then the "a=1"
        // argument, then the stored "b=2".
        assertEquals(Uri.fromFile(page) + "?queryMode=edit&tokenKey=tok&secretKey=sec&expiredTime=1700&roleName=admin&a=1&b=2",
                Utils.buildUrlWithSecretKeyIntegrations(app, "pay.html", "a=1", "false"));
    }

    @Test
    public void missingPageAndUnsetValuesGiveTheBareQuery() {
        // Unset values default to queryMode "mylist" and expiredTime 0; the strings are empty.
        assertEquals("?queryMode=mylist&tokenKey=&secretKey=&expiredTime=0&roleName=",
                Utils.buildUrlWithSecretKeyIntegrations(app, "none.html", "", "false"));
    }
}
