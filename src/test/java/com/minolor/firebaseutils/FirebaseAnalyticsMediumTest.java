package com.minolor.firebaseutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.minolor.firebaseutils.analytics.FirebaseAnalyticsMedium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsMediumTest {

    private static long logs(String message) {
        return ShadowLog.getLogsForTag("@Google").stream().filter(item -> item.msg.equals(message)).count();
    }

    @Test
    public void configureSetsUpTheNamedAppFromTheAssetAgainOnASecondCallAndReportsEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // FirebaseApp keeps its apps in a static map that outlives an earlier test's application.
        FirebaseApp.clearInstancesForTest();
        FirebaseAnalyticsMedium medium = new FirebaseAnalyticsMedium();

        medium.configure(app);
        FirebaseApp fcm = FirebaseApp.getInstance("FCM_Notification");
        medium.configure(app);

        FirebaseOptions options = fcm.getOptions();
        assertEquals("1:000000000000:android:0000000000000000", options.getApplicationId());
        assertEquals("AIzaSample00000000000000000000000000000", options.getApiKey());
        assertEquals("sample-project", options.getProjectId());
        assertEquals("000000000000", options.getGcmSenderId());
        assertSame(fcm, FirebaseApp.getInstance("FCM_Notification"));
        assertEquals(2, logs("firebase fcm initialized"));
        assertEquals(1, logs("App already exists"));

        // Without Play services measurement stays disabled here, so the event only has to go
        // through FirebaseAnalytics.logEvent without an error.
        HashMap<String, String> data = new HashMap<>();
        data.put("screen", "orders");
        medium.reportEvent("page_open", data);
    }
}
