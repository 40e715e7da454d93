/*
 * Callbacks for a payment status check's outcome: success or failure with response data, a failed
 * check with error data, or still pending.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppPage.interfaces;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.RespData;

public interface PaymentResultInterface {
    void onTransactionSuccess(RespData respData);

    void onTransactionFailed(RespData respData);

    void onStatusCheckFailed(ErrorData errorData);

    void onTransactionPending();
}
