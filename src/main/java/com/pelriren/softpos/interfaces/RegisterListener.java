package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.SoftPosError;

/* Reports the end of a terminal registration. */
public interface RegisterListener {
    void onRegisterSuccess();
    void onRegisterError(SoftPosError softPosError);
}
