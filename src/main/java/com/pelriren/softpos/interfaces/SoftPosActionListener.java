package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.SoftPosError;

/* Reports the end of a SoftPOS action. */
public interface SoftPosActionListener {
    void onSuccess();
    void onError(SoftPosError softPosError);
}
