package com.synomex.restrequest;

import com.synomex.model.AppMediaDetails;

/**
 * A finished upload request and the media record it was for.
 */
public class ServiceRequest {

    private final AppMediaDetails appMediaDetails;

    public ServiceRequest(AppMediaDetails appMediaDetails) {
        this.appMediaDetails = appMediaDetails;
    }

    public AppMediaDetails getAppMediaDetails() {
        return appMediaDetails;
    }
}
