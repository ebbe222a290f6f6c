/*
 * Downloads one S3 object into the app's cache directory and reports state and progress to the
 * caller's TransferListener. startDownload builds an anonymous S3 client for the stored endpoint
 * with path-style addressing, starts a TransferUtility download into a file named after the key,
 * and records that file for getZipFile. Each call builds a new client and replaces the recorded
 * file.
 */
package com.synomex;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.synomex.pref.SynomexPref;

import java.io.File;

/**
 * Downloads an object of the app bucket into a local zip file with the S3 TransferUtility,
 * reporting to the listener. The endpoint and bucket are settings ("S3_ENDPOINT", "S3_BUCKET").
 */
public class DownloadS3FileUtility {

    public static final String DEFAULT_S3_ENDPOINT = "https://s3.amazonaws.com";
    public static final String DEFAULT_S3_BUCKET = "stargate-apps";

    private final Context context;
    private final TransferListener listener;
    private File zipFile;

    public DownloadS3FileUtility(Context context, TransferListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void startDownload(String key) {
        SynomexPref pref = new SynomexPref(context);
        // Anonymous credentials send unsigned requests, so the object must be readable without
        // credentials.
        AmazonS3Client s3Client = new AmazonS3Client(new AnonymousAWSCredentials());
        s3Client.setEndpoint(pref.getHost("S3_ENDPOINT", DEFAULT_S3_ENDPOINT));
        // Path-style access puts the bucket in the path (endpoint/bucket/key) rather than in the
        // host name.
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        TransferNetworkLossHandler.getInstance(context);
        TransferUtility transferUtility = TransferUtility.builder().context(context).s3Client(s3Client).build();
        zipFile = new File(context.getCacheDir(), key);
        TransferObserver observer = transferUtility.download(pref.getHost("S3_BUCKET", DEFAULT_S3_BUCKET), key, zipFile);
        observer.setTransferListener(listener);
    }

    /**
     * This is null until startDownload runs, and the file is complete only once the listener
     * reports the transfer completed.
     */
    public File getZipFile() {
        return zipFile;
    }
}
