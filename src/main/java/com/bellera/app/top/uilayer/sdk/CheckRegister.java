/*
 * Holds a TPN, merchant key and device unique id fixed at construction, and this class gives no
 * way to read them back.
 */
package com.bellera.app.top.uilayer.sdk;

public class CheckRegister {
    private String tpn;
    private String merchantKey;
    private String deviceUniqueId;

    public CheckRegister(String tpn, String merchantKey, String deviceUniqueId) {
        this.tpn = tpn;
        this.merchantKey = merchantKey;
        this.deviceUniqueId = deviceUniqueId;
    }
}
