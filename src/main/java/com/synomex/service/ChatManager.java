/*
 * Sends a broadcast with no extras under an action name built from the application id plus
 * ".PEOPLE_GROUP_UPDATE".
 */
package com.synomex.service;

import android.content.Context;
import android.content.Intent;

import com.synomex.BuildConfig;

public class ChatManager {

    public static final String ACTION_PEOPLE_GROUP_UPDATE = BuildConfig.APPLICATION_ID + ".PEOPLE_GROUP_UPDATE";

    public static void sendBroadcastPeopleGroupUpdate(Context context) {
        context.sendBroadcast(new Intent(ACTION_PEOPLE_GROUP_UPDATE));
    }
}
