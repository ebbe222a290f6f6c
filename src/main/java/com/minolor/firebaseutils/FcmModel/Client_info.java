/*
 * Gson-mapped holder for the mobile SDK app id of a client entry.
 */
package com.minolor.firebaseutils.FcmModel;

public class Client_info {
    private String mobilesdk_app_id;

    public String getMobilesdk_app_id ()
    {
        return mobilesdk_app_id;
    }

    public void setMobilesdk_app_id (String mobilesdk_app_id)
    {
        this.mobilesdk_app_id = mobilesdk_app_id;
    }
}
