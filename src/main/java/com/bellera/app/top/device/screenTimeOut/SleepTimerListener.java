/*
 * Receives true when the screen-off timeout was written and false when the write threw.
 */
package com.bellera.app.top.device.screenTimeOut;

public interface SleepTimerListener {

    void onSetTimeOut(boolean status);
}
