package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.SoftPosError;

/* Reports the result of the app version check. */
public interface CheckAppVersionListener {
    void onValid();
    void onUpdateRequired();
    void onForceUpdateRequired();
    void onCheckAppVersionError(SoftPosError softPosError);
}
