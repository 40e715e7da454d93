/*
 * Callback contract that takes a status and returns an object.
 */
package com.bellera.app.top.business.workmanager;

public interface WorkerCallBack {
    Object getStatus(Object status);
}
