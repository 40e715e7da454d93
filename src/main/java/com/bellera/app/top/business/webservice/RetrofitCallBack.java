package com.bellera.app.top.business.webservice;

/**
 * Result of a host request; the result is untyped and the listener casts it.
 */
public interface RetrofitCallBack {

    void onSuccess(int requestCode, Object result);

    void onFailure(int requestCode, Object errorResponse);
}
