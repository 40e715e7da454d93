/*
 * Settings for SMS, POST and redirect notifications: a mobile number for SMS, an auth header and
 * API for POST, and return, failure and cancel URLs for redirects. It has only setters, so its
 * values leave the object only when the HppData or HPPPayload holding it is serialised. Booleans
 * default to false and strings to null.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input;

import java.io.Serializable;

public class NotificationOption implements Serializable {
    private boolean notificationBySMS;
    private String mobileNumber;
    private boolean notifyByPOST;
    private String authHeader;
    private String postAPI;
    private boolean notifyByRedirect;
    private String returnUrl;
    private String failureUrl;
    private String cancelUrl;

    public void setNotificationBySMS(boolean notificationBySMS) {
        this.notificationBySMS = notificationBySMS;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setNotifyByPOST(boolean notifyByPOST) {
        this.notifyByPOST = notifyByPOST;
    }

    public void setAuthHeader(String authHeader) {
        this.authHeader = authHeader;
    }

    public void setPostAPI(String postAPI) {
        this.postAPI = postAPI;
    }

    public void setNotifyByRedirect(boolean notifyByRedirect) {
        this.notifyByRedirect = notifyByRedirect;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setFailureUrl(String failureUrl) {
        this.failureUrl = failureUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }
}
