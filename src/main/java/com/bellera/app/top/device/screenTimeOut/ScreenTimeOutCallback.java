/*
 * Called once when a ScreenTimeOut delay elapses without being stopped.
 */
package com.bellera.app.top.device.screenTimeOut;

public interface ScreenTimeOutCallback {
    void timeOut();
}
