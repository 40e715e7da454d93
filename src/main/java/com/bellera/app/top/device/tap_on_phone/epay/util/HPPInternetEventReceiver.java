package com.bellera.app.top.device.tap_on_phone.epay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.tap_on_phone.epay.hppPage.interfaces.HPPInternetEventListener;

/**
 * Tells the hosted payment page when the network comes and goes; events before a listener is set
 * are dropped.
 */
public class HPPInternetEventReceiver extends BroadcastReceiver {

    private HPPInternetEventListener internetEventListener;

    public void setInternetEventListener(HPPInternetEventListener listener) {
        this.internetEventListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (internetEventListener == null) {
            return;
        }
        String network = new ConnectivityListener().getConnectivityInstance(context);
        if ("NO-INTERNET".equals(network)) {
            internetEventListener.onNetworkNotConnected();
        } else {
            internetEventListener.onNetworkConnected(network);
        }
    }
}
