package com.bellera.app.top.business.workmanager;

/**
 * Receives an upload outcome; callers compare its string form against "success" or "retry".
 */
public interface StatusCallBack {
    void getStatus(Object status);
}
