/*
 * Uploads one local file as a raw POST body to the file host. On a 200 answer it copies the
 * returned media id, S3 path and status into the given AppMediaDetails and saves them. Callers get
 * an instance, set the path, app id, token and callback, then call startUpload. The upload runs on
 * its own thread, and the result is posted to the main thread with a ServiceRequest wrapping the
 * same AppMediaDetails.
 */
package com.synomex.backgroundtask;

import android.os.Handler;
import android.os.Looper;

import com.synomex.App;
import com.synomex.BuildConfig;
import com.synomex.model.AppMediaDetails;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Uploads a captured file to the file host off the main thread, stores the server's answer in
 * its AppMediaDetails and calls back on the main thread.
 */
public class RoofingUploader {

    public interface IUICallBackRoofing {
        void onSuccess(ServiceRequest serviceRequest);

        void onFailure(ServiceRequest serviceRequest);
    }

    private final AppMediaDetails appMediaDetails;
    private String filePath;
    private String appID;
    private String appsServerToken;
    private IUICallBackRoofing uiCallBack;

    private RoofingUploader(AppMediaDetails appMediaDetails) {
        this.appMediaDetails = appMediaDetails;
    }

    public static RoofingUploader getInstance(AppMediaDetails appMediaDetails) {
        // Every call returns a new uploader, so separate uploads never share settings.
        return new RoofingUploader(appMediaDetails);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppsServerToken(String appsServerToken) {
        this.appsServerToken = appsServerToken;
    }

    public void setUiCallBack(IUICallBackRoofing uiCallBack) {
        this.uiCallBack = uiCallBack;
    }

    public void startUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean uploaded = upload();
                // Only the callback moves to the main looper, so it may touch views while the
                // network work stays off the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback set the result is dropped, although on success the
                        // details have already been saved.
                        if (uiCallBack == null) {
                            return;
                        }
                        ServiceRequest serviceRequest = new ServiceRequest(appMediaDetails);
                        if (uploaded) {
                            uiCallBack.onSuccess(serviceRequest);
                        } else {
                            uiCallBack.onFailure(serviceRequest);
                        }
                    }
                });
            }
        }, "RoofingUploader").start();
    }

    private boolean upload() {
        try {
            File file = new File(filePath);
            String host = new SynomexPref(App.getInstance()).getHost("FILE_HOST", BuildConfig.FILE_HOST);
            // The stored "FILE_HOST" setting overrides the build default. For example, the file
            // "roof 1.jpg" is encoded as "roof+1.jpg" and posted to host + "/upload/roof+1.jpg".
            String name = URLEncoder.encode(file.getName(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(host + "/upload/" + name).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Authorization", appsServerToken);
            connection.setRequestProperty("appID", appID);
            // The whole file is written from the bytes Utility.readAll returns, and both streams
            // close before the response is read.
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                out.write(Utility.readAll(in));
            }
            // getResponseCode completes the request, and any status other than 200, including
            // other 2xx codes, counts as failure and leaves the details unchanged.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            JSONObject answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(new String(Utility.readAll(in), StandardCharsets.UTF_8));
            }
            // optString and optInt fall back to "" and 0 for missing keys, so an answer with
            // missing fields still succeeds, with empty values.
            appMediaDetails.setMediaID(answer.optString("mediaID"));
            appMediaDetails.setS3FilePath(answer.optString("S3FilePath"));
            appMediaDetails.setUploadStatus(answer.optInt("status"));
            appMediaDetails.setFilePath(file.getAbsolutePath());
            appMediaDetails.save(App.getInstance());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
