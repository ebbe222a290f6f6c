/*
 * Shows a dialog holding a WebView that loads the add-new-space page URL taken from the running
 * AdvanceCameraActivity instance. The page's JavaScript can call updateSpace through an object
 * exposed under the name Android. That call hands the parsed spaceNameArr array to the activity,
 * has the activity reload images from its directory on the UI thread, and closes the dialog.
 * onViewCreated applies the WebView settings and the interface before loading the URL, so both are
 * in place when the page starts.
 */
package com.synomex.AdvanceCamera.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.synomex.AdvanceCamera.activity.AdvanceCameraActivity;
import com.synomex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaDialogFragment extends DialogFragment {

    /**
     * Stays null when the system recreates the dialog through the no-argument constructor. Its
     * only use is to be handed to the JavaScript interface, which stores it.
     */
    private Context context;

    public AreaDialogFragment(Context context) {
        this.context = context;
    }

    /** Used when the system recreates the dialog, e.g. after a rotation. */
    public AreaDialogFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        WebView webView = view.findViewById(R.id.webViewArea);
        // Any exception while getting the URL or setting up the WebView is printed and swallowed,
        // which leaves the dialog open with no page loaded.
        try{
            // Below Lollipop the WebView is neither configured nor loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                String url = AdvanceCameraActivity.getInstance().getAddNewSpacePageURL();
                setWebViewSettings(webView);
                webView.loadUrl(url);
                Log.e("url",url);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView(View view){

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setWebViewSettings(WebView mWebView) {
        WebSettings mWebSettings = mWebView.getSettings();
        // JavaScript must be on for the page's script to reach the Android interface at all.
        mWebSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setupDebuggingModeForWebView();
        // Page scripts see this object as window.Android, and only its methods marked
        // @JavascriptInterface, here updateSpace, can be called from JavaScript.
        mWebView.addJavascriptInterface(new WebAppJavascriptInterface(context), "Android");
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File access itself stays on, but a page loaded from a file URL is blocked from reading
        // other file URLs or cross-origin content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        mWebSettings.setAllowFileAccess(true);
        String userAgent = mWebSettings.getUserAgentString();
        System.out.println("CURRENT USER AGENT:" + userAgent);
        // KitKat and later render the WebView on a hardware layer; older versions fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The check is strictly greater than Lollipop, so API 21 itself keeps the default
        // third-party cookie setting and only later versions accept them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    private void setupDebuggingModeForWebView() {
    }

    public class WebAppJavascriptInterface {
        int count = 0;
        Context mContext;

        /* Instantiate the interface and set the context */ WebAppJavascriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void updateSpace(String jsonData){
            JSONObject jsonObject = null;
            if(jsonData!=null){
                try {
                    // Expects an object with a spaceNameArr array, such as {"spaceNameArr":[...]}.
                    // Malformed text or a missing key throws JSONException, which is printed, and
                    // the activity is then not updated.
                    jsonObject= new JSONObject(jsonData);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AdvanceCameraActivity.getInstance().bindSpaceNameData(jsonObject.getJSONArray("spaceNameArr"));
                        AdvanceCameraActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdvanceCameraActivity.getInstance().getImagesFromDirectory();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The dialog closes in every case: after success, on bad JSON, or when jsonData is null.
            dismiss();

        }
    }
}
