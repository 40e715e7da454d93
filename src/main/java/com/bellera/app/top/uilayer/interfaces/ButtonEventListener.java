package com.bellera.app.top.uilayer.interfaces;

/**
 * Events of the network set-up fragments for their activity.
 */
public interface ButtonEventListener {

    void onButtonClicked();

    void onActionDone();

    void onTouchEvent();
}
