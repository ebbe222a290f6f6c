package com.minolor.firebaseutils.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * A medium that analytics events are reported through.
 */
public interface IAnalyticsEventMedium {

    void configure(Context context);

    void reportEvent(String eventName, HashMap<String, String> data);
}
