/*
 * Listens for broadcasts and, on each one, reads the current Wi-Fi state from the connectivity
 * service. It reports "WIFI" connected, or not connected, to one optional listener. The broadcast
 * intent is ignored, so the reported state always comes from the query made at receive time.
 */
package com.bellera.app.top.device.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellera.app.top.device.internet_service.InternetEventListener;

public class WifiChangeReceiver extends BroadcastReceiver {
    /**
     * Null until assigned; while null, both forwarders skip the call and the event is lost.
     */
    private InternetEventListener internetEventListener = null;

    public void setInternetEventListener(InternetEventListener internetEventListener) {
        this.internetEventListener = internetEventListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // When getNetworkInfo returns null for this type, the receiver reports not connected.
        if (wifi != null && wifi.isConnected()) {  //If wifi is connected
            onNetworkConnected("WIFI");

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
