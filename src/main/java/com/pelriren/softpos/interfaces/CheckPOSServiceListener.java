package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.SoftPosError;

/* Reports whether the POS service can take a transaction. */
public interface CheckPOSServiceListener {
    void onCheckPOSSuccess();
    void onCheckPOSError(SoftPosError softPosError);
}
