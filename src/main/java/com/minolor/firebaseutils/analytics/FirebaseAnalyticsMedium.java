/*
 * Sets up Firebase Analytics and a second, separately named Firebase app, then forwards
 * string-valued events to analytics. configure gets the default analytics instance, reads
 * google-services.json from assets, parses it with Gson into GoogleJason, and builds
 * FirebaseOptions from the first client entry and the project info. The named app
 * "FCM_Notification" is created, or fetched when it already exists, and its instance id token is
 * requested asynchronously, logging only whether a token arrived. configure must run before
 * reportEvent, because the analytics field is assigned only in configure.
 */
package com.minolor.firebaseutils.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.minolor.firebaseutils.FcmModel.GoogleJason;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class FirebaseAnalyticsMedium responsible for providing and managing firebase analytics.
 */
public class FirebaseAnalyticsMedium implements IAnalyticsEventMedium {


    /**
     * The FirebaseAnalytics instance for the medium.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * {@inheritDoc}
     */
    @Override
    public void configure(Context context) {
        // Assigned first so reportEvent works even when the asset parsing below is skipped.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);


        firebaseAnalytics.setUserProperty("Age", "10");



        // A null result from the loader makes Gson return null, so the block below is skipped and
        // no named app is created.
        String json = null;
        json = loadJSONFromAsset(context);
        Gson gson = new Gson();
        GoogleJason googleJason = gson.fromJson(json, GoogleJason.class);
        if (googleJason != null) {
            Log.i("@Google", "projectId==" + googleJason.getProject_info().getProject_id());
            Log.i("@Google", "gcmSenderId==" + googleJason.getProject_info().getProject_number());
            // Logs only whether the key is present, never its value.
            Log.i("@Google", "apiKey==" + (googleJason.getClient()[0].getApi_key()[0].getCurrent_key() != null ? "<redacted>" : "null"));
            Log.i("@Google", "applicationId==" + googleJason.getClient()[0].getClient_info().getMobilesdk_app_id());

            // Only the first client and its first API key are used.
            String applicationId = googleJason.getClient()[0].getClient_info().getMobilesdk_app_id().toString();
            String apiKey = googleJason.getClient()[0].getApi_key()[0].getCurrent_key().toString();
            String projectId = googleJason.getProject_info().getProject_id().toString();
            String gcmSenderId = googleJason.getProject_info().getProject_number().toString();

            initFCMFirebaseAcct(context, applicationId, apiKey, projectId, gcmSenderId);
        }


    }

    public void initFCMFirebaseAcct(Context applicationContext, String applicationId, String apiKey, String projectId, String gcmSenderId) {
        // The four values come straight from the parsed asset; nothing here checks them.
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(applicationId)


                .setApiKey(apiKey)


                .setProjectId(projectId)


                .setGcmSenderId(gcmSenderId)
                .build();
        try {
            Log.i("@Google", "firebase fcm initialized");
            // A fixed name keeps this app apart from the default one and lets the catch branch
            // look it up again.
            FirebaseApp app = FirebaseApp.initializeApp(applicationContext, options, "FCM_Notification");
            loadToken(app);
        } catch (Exception e) {
            // The named app was already initialized, so reuse it
            FirebaseApp app = FirebaseApp.getInstance("FCM_Notification");
            // Both branches end by requesting a token, so a repeated configure still triggers the
            // token fetch.
            loadToken(app);

            Log.d("@Google", "App already exists");
        }
    }

    private void loadToken(FirebaseApp firebaseApp) {
        // The callback runs later on success only; failures add no listener here and are not
        // logged.
        FirebaseInstanceId.getInstance(firebaseApp).getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                Log.e("notificationToken: ", instanceIdResult.getToken() != null ? "<redacted>" : "null");
            }
        });
    }


    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("google-services.json");
            // The buffer is sized from available() and decoded as UTF-8 after a single read.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            // Returning null on IO failure leads configure to skip Firebase app setup.
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Gets the FirebaseAnalytics instance.
     *
     * @return the firebase analytics
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * Make bundle.
     *
     * @return the bundle
     */
    private Bundle makeBundle() {
        Bundle bundle = new Bundle();
        return bundle;
    }

    @Override
    public void reportEvent(String eventName, HashMap<String, String> data) {
        Bundle params = makeBundle();
        // Each map entry becomes one string parameter under the same key; a null map would throw
        // here.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        getFirebaseAnalytics().logEvent(eventName, params);
    }

}
