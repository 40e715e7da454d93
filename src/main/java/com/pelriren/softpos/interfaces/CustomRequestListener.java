package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.SoftPosError;

/* Receives the answer to a custom host request. */
public interface CustomRequestListener<T> {
    void onGetCustomResponse(T response);
    void onCustomRequestError(SoftPosError softPosError);
}
