package com.bellera.app.top.business.models;

/**
 * Host answer to the app update request: message and the update link data.
 */
public class UpdgradeAppResponse {

    private String message;
    private UpgradeApp data;

    public String getMessage() {
        return message;
    }

    public UpgradeApp getData() {
        return data;
    }
}
