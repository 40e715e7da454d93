/*
 * Callbacks HppService uses to report progress and the payment outcome: success, failure with the
 * raw result (which may be null), or an error code with a message.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.interfaces;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.output.ResultData;

public interface HPPTransactionListener {
    void onShowProgress(boolean show);
    void onTransactionSuccess(ResultData response);
    void onTransactionFailed(ResultData response);
    void onTransactionError(ErrorData errorData);
}
