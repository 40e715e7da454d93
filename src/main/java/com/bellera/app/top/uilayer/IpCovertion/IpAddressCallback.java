/*
 * Receives the result of an IP lookup: a stored address or "Same Ip Address".
 */
package com.bellera.app.top.uilayer.IpCovertion;

public interface IpAddressCallback {
    void onIpAddressReceived(String ipAddress);
}
