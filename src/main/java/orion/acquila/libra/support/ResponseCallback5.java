/*
 * Retrofit callback for a request tied to a transaction ID and TC data; onFailure and onResponse
 * route through handle's code-selected switch. On failure it logs and reports E101, unless the
 * call was cancelled. A successful response calls onSuccess(null). Otherwise the error body is
 * parsed and handed, with the transaction data, to the transaction helper's error handler under
 * CardEvent.SEND_TC, with the same callback to finish.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResponseCallback5 implements Callback<ResponseBody> {
    final TransactionManager2 owner;
    final ResultListener2 callback;
    final String transactionId;
    final String tcData;

    ResponseCallback5(final TransactionManager2 owner, final ResultListener2 callback, final String transactionId, final String tcData) {
        this.owner = owner;
        this.callback = callback;
        this.transactionId = transactionId;
        this.tcData = tcData;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        handle(57858, call, t);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        handle(62783, call, response);
    }

    private Object handle(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:
                break;
            case 1:
                Call call1 = (Call) args[0];
                Throwable t = (Throwable) args[1];

                // A cancelled call gets no callback at all, so a caller that cancels must not wait
                // for one.
                if (!call1.isCanceled()) {
                    SoftPosLogger.logStackTrace(t, false);
                    callback.onError(InternalErrorCodes.E101, t.getLocalizedMessage());
                }
                break;
            case 2:
                Call call2 = (Call) args[0];
                Response<ResponseBody> response = (Response) args[1];

                ResponseBody responseBody = response.body();

                if (response.isSuccessful()) {
                    // The response body is not passed on; success carries a null result.
                    callback.onSuccess(null);
                } else {
                    ErrorResponse error = ResponseErrorParser.parseError(response);
                    // The extras are positional: transactionId first, then tcData.
                    ArrayList<Object> withExtra = new ArrayList<>();
                    withExtra.add(transactionId);
                    withExtra.add(tcData);
                    TransactionManager2.getTransactionHelper(owner).getErrorHandler().handleError(error, CardEvent.SEND_TC, withExtra, callback);
                }
                break;
        }
        return null;
    }

    public Object dispatch(int code, Object... args) {
        return handle(code, args);
    }


}
