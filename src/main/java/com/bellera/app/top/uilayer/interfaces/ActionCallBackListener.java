package com.bellera.app.top.uilayer.interfaces;

/**
 * Told when an action of a sheet is done.
 */
public interface ActionCallBackListener {

    void onActionDone();
}
