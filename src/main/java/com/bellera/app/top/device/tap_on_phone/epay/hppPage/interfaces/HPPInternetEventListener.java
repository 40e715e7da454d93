/*
 * Callback contract for network connectivity: connected with a type, or disconnected.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.interfaces;

public interface HPPInternetEventListener {
    void onNetworkConnected(String networkType);

    void onNetworkNotConnected();
}
