/*
 * Turns connectivity broadcasts into calls on one optional InternetEventListener. On each
 * broadcast it reads the active network from ConnectivityManager. If that network is connected, it
 * passes a type label of "MOBILE", "WIFI", "ETHERNET" or "UNDEFINED". A missing service, no active
 * network, a network that is not connected, or an exception all lead to the not-connected callback
 * instead. With no listener set, both callbacks are dropped silently.
 */
package com.bellera.app.top.device.internet_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellera.app.top.utility.Utils;

public class InternetEventReceiver extends BroadcastReceiver {

    /**
     * Holds at most one listener: a later call to the setter replaces the earlier one, and passing
     * null stops delivery.
     */
    private InternetEventListener internetEventListener = null;


    public void setInternetEventListener(InternetEventListener listener){
        this.internetEventListener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The catch falls back to the not-connected callback, so a failure while reading the
        // network is reported as no connectivity rather than thrown to the framework.
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        int netType = networkInfo.getType();
                        switch (netType) {
                            case ConnectivityManager.TYPE_MOBILE:
                                onNetworkConnected("MOBILE");
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                onNetworkConnected("WIFI");
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                onNetworkConnected("ETHERNET");
                                break;
                            // Any other connected network type is still reported as connected,
                            // with the label "UNDEFINED", not as a loss of connectivity.
                            default:
                                onNetworkConnected("UNDEFINED");
                                break;
                        }
                    } else {
                        onNetworkNotConnected();
                    }
                } else {
                    onNetworkNotConnected();
                }
            } else {
                onNetworkNotConnected();
            }
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
            onNetworkNotConnected();
        }
    }

    /**
     * Both private helpers check for a null listener, so broadcasts that arrive before a listener
     * is set are ignored.
     */
    private void onNetworkConnected(String connectionMode){
        if(internetEventListener!=null){
            internetEventListener.onNetworkConnected(connectionMode);
        }
    }

    private void onNetworkNotConnected(){
        if(internetEventListener!=null){
            internetEventListener.onNetworkNotConnected();
        }
    }

}
