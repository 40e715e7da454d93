package com.bellera.app.top.uilayer.interfaces;

/**
 * Hands back two results of one request.
 */
public interface MultiStatusCallBack {

    void getStatus(Object status, Object object);
}
