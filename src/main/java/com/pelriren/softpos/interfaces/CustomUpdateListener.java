package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.model.response.CustomUIResponse;

/* Receives the custom UI that the backend sends. */
public interface CustomUpdateListener {
    void onUIUpdated(CustomUIResponse customUIResponse);
}
