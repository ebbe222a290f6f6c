/*
 * Routes each launch of the app's entry screen and, when needed, downloads web content before
 * opening the web view. onCreate handles notification extras first, then either opens the barcode
 * scanner or runs the terms, deep-link and bundle checks before handing off to WebAppActivity. A
 * scanned code comes back through onActivityResult, which asks for storage permission and starts
 * an S3 zip download. The activity is its own TransferListener, so onStateChanged extracts the
 * finished zip and reopens the web view. Shared state is chatPref, set in onCreate,
 * launchPageName, filled by loadBundleData, and downloadS3FileUtility, set in the permission
 * callback and read once the download completes.
 */
package com.synomex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.gms.vision.barcode.Barcode;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.barcodereader.BarcodeCaptureActivity;
import com.synomex.dao.AppConfigsDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fcm.FirebaseNotification;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.dto.Organization;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.service.IntegrationManager;
import com.synomex.synchronizer.SyncOSClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements TransferListener {
    /**
     * Created in onCreate and read later by onStateChanged and the routing calls, so it is null
     * until onCreate has run.
     */
    private SynomexPref chatPref;
    private ProgressBar progress_bar;
    /**
     * Built lazily and reset to null on hide, so the next show builds a new dialog with the
     * message passed at that time.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned only after storage permission is granted for a scanned code; onStateChanged takes
     * the zip path from it.
     */
    private DownloadS3FileUtility downloadS3FileUtility;
    /**
     * Stays empty unless loadBundleData finds a "pageName" extra; it is passed as the last
     * argument to WebAppActivity when isRoofingSouthwest is false.
     */
    private String launchPageName = "";
    //region "Constants"
    private static final int DOWNLOAD_SELECTION_REQUEST_CODE = 1;
    private static final int DOWNLOAD_IN_BACKGROUND_SELECTION_REQUEST_CODE = 2;
    //endregion

    public static void launchDashboardActivity(Activity activity) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        // Clearing the task makes this activity the only one in the new task, so Back does not
        // return to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

    }

    public static void launchDashboardActivity(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        // NEW_TASK is required when starting an activity from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // setStatusBarColor exists only from API 21; Color.parseColor throws
        // IllegalArgumentException if the configured colour string is malformed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(IntegrationManager.appStatusBarColor));
        }

        chatPref = new SynomexPref(getApplicationContext());
        // Add the next line to enable Firebase Cloud Messaging
        FirebaseNotification notification = new FirebaseNotification(this);
        notification.configureNotification();

        // Each extra is read as a String; getString yields null for extras of other types, and
        // JSONObject.put with a null value drops that key.
        if (getIntent().getExtras() != null) {
            try {
                JSONObject payload = new JSONObject();
                for (String key : getIntent().getExtras().keySet()) {
                    String value = getIntent().getExtras().getString(key);
                    Log.d("Key: ", "Key: " + key + " Value: " + value);
                    payload.put(key, value);
                }
                Log.e("Notification Data :", "Notification Data :" + payload.toString());
                // Only payloads that carry a "msg" key are handled as chat notifications; any
                // other extras fall through to normal routing.
                if (payload.has("msg")) {
                    payload.put("isRedirect", true);

                    Intent intentMsg = new Intent("android.net.conn.NOTIFICATION");
                    intentMsg.putExtra("extra_notification_data", payload.toString());
                    // Limiting the broadcast to this package keeps it inside the app.
                    intentMsg.setPackage(getPackageName());

                    // If the web view is not open, it is started with the payload flagged
                    // isSyncChat and onCreate returns early, skipping the progress bar, user setup
                    // and page routing; otherwise the running instance gets the broadcast.
                    if (!WebAppActivity.isOpen) {
                        payload.put("isSyncChat", true);
                        Intent intent = new Intent(this, WebAppActivity.class);
                        intent.putExtra("extra_notification_data", payload.toString());
                        startActivity(intent);

                        if (!Utility.isEmpty(chatPref.getUserId())) {
                            App.startSync();
                        }
                        return;
                    } else {
                        sendBroadcast(intentMsg);
                    }

                }
            } catch (Exception e) {
                // Errors are only printed, and control goes on to the normal routing below.
                e.printStackTrace();
            }
        }
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#448aff")));

        AuthenticatedUser user = AuthenticatedUser.currentUser();
        // Ensures a current user record exists before any routing reads it.
        if (user == null) {
            AuthenticatedUser.createNewAndDeactivateAll();
            user = AuthenticatedUser.currentUser();
        }

        if (Utility.isStarGateNext()) {
            // The scan result comes back through onActivityResult under RC_BARCODE_CAPTURE.
            BarcodeCaptureActivity.launchBarcodeReaderActivity(this, true, false, new JSONObject().toString());
        } else {
            Utility.isCampusAffairsLive();
            showOrHideTermAndCondition();
            boolean isAccepted = chatPref.isAcceptedEULA();
            // Starts an asynchronous config fetch; its result is stored whenever it arrives,
            // independent of the page launched below.
            callSyncOsAPI();
            // The terms screen is shown only when the feature is enabled, a user id is stored and
            // the pref flag is set; returning here skips the web page launch and sync.
            if (AppConfigManager.getAppConfig().isEnableTermsCondition() && !Utility.isEmpty(chatPref.getUserId()) && chatPref.isShowATAC()) {
                TermsAndConditionAppCompactActivity.startActivity(this);
                return;
            }
            // Must run before the launch below, which reads launchPageName.
            loadBundleData();
            if (getIntent().getData() != null) {
                Uri link = getIntent().getData();
                String url = link.toString();
                String[] arrUrl = url.split("\\?");
                String queryString = arrUrl.length > 1 ? arrUrl[1] : null;

                String pageName = "";

                if (queryString != null && link.getQueryParameter("pageName") != null) {
                    pageName = link.getQueryParameter("pageName") + ".html";
                }
                Intent intentMsg = new Intent("DeepLinkingData");
                intentMsg.putExtra("extra_deep_link_query_string", queryString);
                intentMsg.putExtra("extra_deep_link_page_name", pageName);
                sendBroadcast(intentMsg);
                // The last argument is the raw query string, so the web page receives every
                // parameter, not only pageName.
                WebAppActivity.loadWebPageForURLWithOrWithoutAuth(this, pageName, false, true, true, !Utility.isEmpty(chatPref.getUserId()), AppConfigManager.getAppConfig().getAppIntID(), AppConfigManager.getAppConfig().getDefaultIntCmdName(), null, queryString);
            } else {
                // With isRoofingSouthwest the last argument is the "rid" parameter of the intent
                // data rather than the bundle page name.
                WebAppActivity.loadWebPageForURLWithOrWithoutAuth(this, "index.html", false, true, true, !Utility.isEmpty(chatPref.getUserId()), AppConfigManager.getAppConfig().getAppIntID(), AppConfigManager.getAppConfig().getDefaultIntCmdName(), null, Utility.isRoofingSouthwest() ? loadAppLinkData() : launchPageName);
            }
            // Sync starts only for a logged-in user, that is, when a user id is stored.
            if (!Utility.isEmpty(chatPref.getUserId())) {
                App.startSync();
            }
        }
    }

    private void loadBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // An absent key gives an empty string, but a key that is present with a non-string
                // value gives null.
                launchPageName = bundle.containsKey("pageName") ? bundle.getString("pageName") : "";
            }
        }
    }

    /**
     * Marks the EULA as accepted for the GWCC app.
     */
    private void showOrHideTermAndCondition() {
        if (Utility.isGWCC()) {
            new SynomexPref(this).setEULA(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity closes itself when there is no user, when terms are not accepted, or when a
        // token is stored; it stays open only for a user who has accepted terms and has no stored
        // token. The scanner path is exempt so the scan result can return here.
        if (!Utility.isStarGateNext()) {
            AuthenticatedUser user = AuthenticatedUser.currentUser();
            boolean firstTimeLogin = (user == null || !user.isTermsAndConditionAccepted());

            if (firstTimeLogin) {
                finish();
            } else {
                String token = new SynomexPref(getApplicationContext()).getToken();
                if (!Utility.isEmpty(token)) {
                    finish();
                }
            }
        }
    }

    private void callSyncOsAPI() {
        // No request is made offline or once configs have already been fetched.
        if (!Utility.isNetworkAvailable(this)) {
            return;
        }
        if (AppConfigManager.isAppConfigsApiSuccess()) {
            return;
        }

        try {
            Organization org = Organization.currentOrganization(this);
            // A missing organization gives a null subdomain for the event.
            String subDomain = org == null ? null : org.getSubDomain();
            SyncOSClientEvent event = new SyncOSClientEvent(this, null, subDomain);
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
                    // Only a successful non-null result is stored; the cast to JSONObject throws
                    // ClassCastException for other types, which the inner catch absorbs.
                    if (error == null && result != null) {
                        try {
                            AppConfigsDAO.addOrUpdateAppConfigItem((JSONObject) result, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            event.setLooper(Looper.getMainLooper());
            event.fire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BarcodeCaptureActivity.RC_BARCODE_CAPTURE && data != null) {
            try {
                // getExtras() returning null throws here, and the outer catch swallows it; a
                // scanned Barcode then replaces the extra with its displayValue.
                String requestJsonStr = data.getExtras().getString("requestJsonStr");
                Barcode barcode = data.getParcelableExtra("Barcode");
                if (barcode != null) {
                    requestJsonStr = barcode.displayValue;
                }
                // The raw scanned string is saved under "stargateUrl" before it is parsed.
                new SynomexPref(App.getInstance()
                        .getApplicationContext()).setValue("stargateUrl", requestJsonStr);
                // A separate local is needed because requestJsonStr is reassigned, and the
                // anonymous listener can capture only effectively final variables.
                String launchUrl = requestJsonStr;
                new TedPermission(this).setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            // The scan must be JSON with appProjectId, url and a replaceKey
                            // object; a missing key throws JSONException and shows a toast.
                            JSONObject responseObj = new JSONObject(launchUrl);
                            String appId = responseObj.getString("appProjectId");
                            String url = responseObj.getString("url");
                            JSONObject jsonObject = responseObj.getJSONObject("replaceKey");

                            Iterator<String> keys = jsonObject.keys();
                            JSONArray replaceJsonArr = new JSONArray();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Each replacement is joined as key + "AND" + value, for example
                                // {"host":"a"} becomes "hostAND" followed by "a", that is
                                // "hostANDa".
                                replaceJsonArr.put(key + "AND" + Utility.getStringObjectValue(jsonObject, key));
                            }

                            // This activity serves as both the context and the transfer listener.
                            downloadS3FileUtility = new DownloadS3FileUtility(DashboardActivity.this, DashboardActivity.this);
                            Utility.saveStargateUrlData(appId, replaceJsonArr);
                            // The object key is the app id plus ".zip"; completion is handled in
                            // onStateChanged.
                            downloadS3FileUtility.startDownload(appId + ".zip");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(DashboardActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                }).setPermissions("android.permission.WRITE_EXTERNAL_STORAGE").check();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The message is set only when the dialog is first built, so a later call with a new title
     * keeps the old text until a hide resets the dialog.
     */
    private void showOrHideProgressDialogPopup(boolean isShow, String loadingTitle) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setCancelable(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before API 21 the dialog window gets a transparent background.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setMessage(loadingTitle);
        }
        if (isShow) {
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private String loadAppLinkData() {
        Intent intent = getIntent();
        if (intent.getData() != null) {
            Uri data = intent.getData();
            // Returns the "rid" parameter, or null when there is no intent data or the parameter
            // is absent.
            return data.getQueryParameter("rid");
        }
        return null;
    }

    @Override
    public void onStateChanged(int id, TransferState transferState) {
        // Only COMPLETED is handled; the order is extract into the HTML directory, delete the zip,
        // hide the dialog, open the web view, then finish.
        if (transferState == TransferState.COMPLETED) {
            System.out.println("AWS FILE STATE: " + transferState);
            Utility.extractZipFileToHtmlDir(DashboardActivity.this, downloadS3FileUtility.getZipFile().getPath(), Utility.getHtmlDirFromSandbox().getAbsolutePath());
            Utility.deleteFile(downloadS3FileUtility.getZipFile().getPath());
            showOrHideProgressDialogPopup(false, "Downloading please wait...");
            WebAppActivity.loadWebPageForURLWithOrWithoutAuth(DashboardActivity.this, "index.html", true, true, true, !Utility.isEmpty(chatPref.getUserId()), AppConfigManager.getAppConfig().getAppIntID(), AppConfigManager.getAppConfig().getDefaultIntCmdName(), null, Utility.isRoofingSouthwest() ? loadAppLinkData() : launchPageName);
            finish();
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // The bandwidth figures are gathered only for the log line below; a missing capabilities
        // object gives 0 for both.
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Network network = cm.getActiveNetwork();
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
        int downSpeed = networkCapabilities == null ? 0 : networkCapabilities.getLinkDownstreamBandwidthKbps();
        int upSpeed = networkCapabilities == null ? 0 : networkCapabilities.getLinkUpstreamBandwidthKbps();
        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance();
        String dateTimeString = dateTimeInstance.format(new Date());

        // Example: 512 of 2048 bytes gives 25.0, so the bar is set to 25.
        float percentage = (float) bytesCurrent / bytesTotal * 100;
        progress_bar.setProgress((int) percentage);
        // downSpeed is divided by 1024 with integer division, so 20480 kbps is logged as 20, while
        // upSpeed is logged unscaled.
        Log.d("TimeTakenDevice", "Percentage" + (int) percentage + "% Time :" + dateTimeString + " downSpeed" + downSpeed / 1024 + " upSpeed" + upSpeed);
    }

    @Override
    public void onError(int id, Exception ex) {
        System.out.println("AWS ERROR: " + ex.getMessage());
        Toast.makeText(DashboardActivity.this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
