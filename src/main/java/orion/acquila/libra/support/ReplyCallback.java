/*
 * Retrofit callback for a PIN key request that sends the outcome to the owning PinSessionManager's
 * listener. A successful response with a body goes to onResult tagged PIN_KEY. Any other HTTP
 * response becomes onServiceError with codes parsed from the error body, and a transport failure
 * becomes internal error E104.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ReplyCallback implements Callback<PinKeyResponse> {

    final PinSessionManager owner;

    ReplyCallback(PinSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<PinKeyResponse> call, Throwable tr) {
        // A failure on a cancelled call is dropped, so cancelling never triggers an error
        // callback.
        if (!call.isCanceled()) {
            SoftPosLogger.logStackTrace(tr, false);
            PinSessionManager.getPinListener(owner).onInternalError(InternalErrorCodes.E104, tr.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call<PinKeyResponse> call, Response<PinKeyResponse> response) {
        PinKeyResponse pinKeyResponse = response.body();

        // A 2xx response whose body is null also falls into the service-error branch.
        if (response.isSuccessful() && pinKeyResponse != null) {
            PinSessionManager.getPinListener(owner).onResult(pinKeyResponse, ErrorContext.PIN_KEY);
        } else {
            ErrorResponse errorResponse = ResponseErrorParser.parseError(response);
            // The sub-code is passed first, then the code, then the message.
            PinSessionManager.getPinListener(owner).onServiceError(errorResponse.getErrorSubCode(), errorResponse.getErrorCode(), errorResponse.getMessage());
        }
    }

}
