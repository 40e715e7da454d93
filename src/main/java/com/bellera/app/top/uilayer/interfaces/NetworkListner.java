package com.bellera.app.top.uilayer.interfaces;

/**
 * Told when a request finds no network.
 */
public interface NetworkListner {

    void onNetworkNotAvailable();
}
