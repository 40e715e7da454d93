/*
 * Receives the outcome of a Retrofit call that returns a raw ResponseBody, tagged with the
 * caller's request code, and receives the Call itself through getCall.
 */
package com.bellera.app.top.business.webservice;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public interface RetrofitImageCallBack {
    public void onSuccess(int requestCode, Response<ResponseBody> result);
    public void onFailure(int requestCode, Object errorResponse);
    public void getCall(Call<ResponseBody> call);
}
