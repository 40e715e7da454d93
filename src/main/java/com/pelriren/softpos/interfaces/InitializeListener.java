package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.SoftPosError;
import java.util.ArrayList;

/* Reports the outcome of SoftPOS initialisation. */
public interface InitializeListener {
    void onPOSReady();
    void onRegisterNeed();
    void onPermissionNeed(ArrayList<String> permissions);
    void onInitializeError(SoftPosError softPosError);
}
