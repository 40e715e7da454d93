package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.model.response.SettleResponse;
import com.pelriren.softpos.results.SoftPosError;

/* Reports the end of a settlement. */
public interface SettleListener {
    void onSuccess(SettleResponse settleResponse);
    void onError(SoftPosError softPosError);
}
