/*
 * Reports a request's outcome by request code; success and failure both pass an untyped Object,
 * which receivers must cast, and getCall passes the Call.
 */
package com.bellera.app.top.business.webservice;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface RetrofitUpdateCallBack {
    public void onSuccess(int requestCode,Object result);
    public void onFailure(int requestCode, Object errorResponse);
    public void getCall(Call<ResponseBody> call);
}
