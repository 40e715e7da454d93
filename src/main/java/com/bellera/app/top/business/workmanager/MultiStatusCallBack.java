package com.bellera.app.top.business.workmanager;

/**
 * Upload result: a status ("success" or "failure") and the response or error.
 */
public interface MultiStatusCallBack {

    void getStatus(Object status, Object object);
}
