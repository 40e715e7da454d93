package com.bellera.app.top.uilayer.uibatch;

/**
 * Hands back batch data read from the host or the database.
 */
public interface BatchCallBack {

    void getData(Object object);
}
