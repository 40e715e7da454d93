package com.bellera.app.top.utility;

/**
 * Told when a screen timer runs out.
 */
public interface IScreenTimerListener {

    void screenTimerListenerCallback();
}
