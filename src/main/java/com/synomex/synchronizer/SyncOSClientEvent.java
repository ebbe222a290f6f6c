package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.BuildConfig;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.Utility;

import org.json.JSONObject;

/**
 * Asks the socket host for the app configs of a subdomain; the result is a JSONObject.
 */
public class SyncOSClientEvent extends WebSocketClientEvent {

    private final String subDomain;

    public SyncOSClientEvent(Context context, Object data, String subDomain) {
        super(context, data);
        this.subDomain = Utility.isEmpty(subDomain) ? BuildConfig.DEFAULT_TEMPLATE_SUB_DOMAIN : subDomain;
    }

    @Override
    protected Object send() throws Exception {
        String host = new SynomexPref(context).getHost("SOCKET_HOST", BuildConfig.SOCKET_HOST);
        return new JSONObject(get(host + "/appconfigs/" + subDomain + ".json"));
    }
}
