/*
 * Retrofit callback for a settlement request that reports to a ResultListener2. A successful
 * response with a body goes to onSuccess, and a successful but empty one becomes internal error
 * E104 with a message built at runtime. A non-successful response is parsed and handed, with the
 * merchant and terminal IDs, to the owner's result helper under CardEvent.SETTLE, and a transport
 * failure becomes internal error E101.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.response.SettleResponse;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SettleCallback2 implements Callback<SettleResponse> {

    final HostGateway owner;
    final ResultListener2 callback;
    /**
     * The merchant and terminal IDs are used only as the parameters that go along with an error
     * response.
     */
    final String merchantId;
    final String terminalId;

    SettleCallback2(HostGateway owner, ResultListener2 callback, String merchantId, String terminalId) {
        this.owner = owner;
        this.callback = callback;
        this.merchantId = merchantId;
        this.terminalId = terminalId;
    }

    @Override
    public void onFailure(Call<SettleResponse> call, Throwable tr) {
        // A cancelled call reports nothing, so the listener hears neither success nor failure for
        // it.
        if (!call.isCanceled()) {
            SoftPosLogger.logStackTrace(tr, false);
            callback.onInternalError(InternalErrorCodes.E101, tr.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call<SettleResponse> call, Response<SettleResponse> response) {
        SettleResponse responseSettle = response.body();

        if (response.isSuccessful()) {
            if (responseSettle != null) {
                callback.onSuccess(responseSettle);
            } else {
                // The message text is decoded at runtime
                short key = (short) ~(KeySeed.value() ^ 0x613e);
                // Room for at most 36 message characters.
                int[] codePoints = new int[36];
                CodePointIterator iterator = new CodePointIterator("");
                int length = 0;
                while (iterator.hasNext()) {
                    int codePoint = iterator.next();
                    CodePointCodec codec = CodePointCodec.of(codePoint);
                    // Each output value is the input value plus twice key plus the character's
                    // index.
                    codePoints[length] = codec.fromValue(key + key + length + codec.toValue(codePoint));
                    length++;
                }
                callback.onInternalError(InternalErrorCodes.E104, new String(codePoints, 0, length));
            }
        } else {
            ErrorResponse errorResponse = ResponseErrorParser.parseError(response);

            // Holds the merchant ID then the terminal ID, in that order, for handleErrorResponse
            // alongside the SETTLE event and the same callback.
            ArrayList<Object> params = new ArrayList<>();

            params.add(merchantId);
            params.add(terminalId);

            HostGateway.getResultHelper(owner).handleErrorResponse(errorResponse, CardEvent.SETTLE, params, callback);
        }
    }
}
