package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.SoftPosError;

/* Reports the end of a terminal unregistration. */
public interface UnregisterListener {
    void onUnregisterSuccess();
    void onUnregisterError(SoftPosError softPosError);
}
