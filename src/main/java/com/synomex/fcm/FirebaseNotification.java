/*
 * Hands the activity's application context to a helper's configure call; the activity itself is
 * kept only to reach that context.
 */
package com.synomex.fcm;

import android.app.Activity;

import com.minolor.firebaseutils.analytics.FirebaseAnalyticsMedium;

/**
 * Sets up Firebase messaging for the app.
 */
public class FirebaseNotification {

    private final Activity activity;

    public FirebaseNotification(Activity activity) {
        this.activity = activity;
    }

    public void configureNotification() {
        new FirebaseAnalyticsMedium().configure(activity.getApplicationContext());
    }
}
