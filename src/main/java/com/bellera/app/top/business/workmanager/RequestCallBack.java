package com.bellera.app.top.business.workmanager;

/**
 * Hands back the upload request built for a transaction (or null) and whether it is a gift one.
 */
public interface RequestCallBack {

    void getStatus(Object request, Object isGiftTxn);
}
