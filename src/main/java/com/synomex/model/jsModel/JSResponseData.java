package com.synomex.model.jsModel;

/**
 * The page's request to the camera, filled by Gson from the "modelObj" extra.
 */
public class JSResponseData {

    private String appID;
    private String srcImageName;
    private String callbackfunction;
    private boolean waitForResponse;
    private String responseData;
    /** In MB; 0 means 1 MB. */
    private int maxFileSize;
    private boolean profileImage;
    private boolean selectVideo;

    public String getAppID() {
        return appID;
    }

    public String getSrcImageName() {
        return srcImageName;
    }

    public String getCallbackfunction() {
        return callbackfunction;
    }

    public boolean isWaitForResponse() {
        return waitForResponse;
    }

    /** A JSON string. */
    public String getResponseData() {
        return responseData;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public boolean isProfileImage() {
        return profileImage;
    }

    public boolean isSelectVideo() {
        return selectVideo;
    }
}
