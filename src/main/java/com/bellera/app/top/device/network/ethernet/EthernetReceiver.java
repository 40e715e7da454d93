/*
 * Listens for broadcasts and, on each one, reads the current Ethernet state from the connectivity
 * service. It forwards "ETHERNET" as connected, or a not-connected event, to a listener set
 * beforehand. The intent itself is not inspected, so any broadcast this receiver gets triggers a
 * fresh query.
 */
package com.bellera.app.top.device.network.ethernet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellera.app.top.device.internet_service.InternetEventListener;

public class EthernetReceiver extends BroadcastReceiver {
    /**
     * Stays null until a listener is set; the private forwarders check it, so early broadcasts
     * cause no callback.
     */
    private InternetEventListener internetEventListener = null;

    public void setInternetEventListener(InternetEventListener internetEventListener) {
        this.internetEventListener = internetEventListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ethernet = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        // A null NetworkInfo is treated the same as a disconnected one and goes to the
        // not-connected branch.
        if (ethernet != null && ethernet.isConnected()) {  //If Ethernet is connected
            onNetworkConnected("ETHERNET");

        } else {
            onNetworkNotConnected();
        }
    }

    private void onNetworkConnected(String networkType) {
        if (internetEventListener != null) {
            internetEventListener.onNetworkConnected(networkType);
        }
    }

    private void onNetworkNotConnected() {
        if (internetEventListener != null) {
            internetEventListener.onNetworkNotConnected();
        }
    }
}
