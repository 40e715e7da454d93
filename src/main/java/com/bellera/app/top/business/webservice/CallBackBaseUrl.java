/*
 * Callback delivering one status value, of any type, through getStatus.
 */
package com.bellera.app.top.business.webservice;

public interface CallBackBaseUrl {
    void getStatus(Object status);
}
