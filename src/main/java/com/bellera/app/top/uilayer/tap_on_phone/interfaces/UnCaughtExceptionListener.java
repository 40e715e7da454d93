/*
 * Callback that is handed a Throwable reported as caught.
 */
package com.bellera.app.top.uilayer.tap_on_phone.interfaces;

public interface UnCaughtExceptionListener {
    void onExceptionCaught(Throwable throwable);
}
