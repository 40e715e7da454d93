/*
 * Callback for connectivity changes: connected events carry a type label, disconnected events
 * carry nothing.
 */
package com.bellera.app.top.device.internet_service;

public interface InternetEventListener {

     void onNetworkConnected(String type);

     void onNetworkNotConnected();
}
