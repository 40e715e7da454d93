/*
 * Handles a Retrofit call whose body is a JSON array of strings. On success the strings are
 * appended to the owner's pendingEntries and the listener gets onSuccess(null). Transport
 * failures, parse failures and HTTP errors each reach the listener through a different error
 * callback. Both Retrofit methods route through the handleCallback selector.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RetrofitStringCallback implements Callback<String> {
    final EncryptedLogQueue owner;
    final ResultListener2 callback;

    RetrofitStringCallback(EncryptedLogQueue owner, ResultListener2 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    private Object handleCallback(int mode, Object... params) {
        int methodId = (int) mode % (PcgRandom.nextInt() ^ 0xeaea77f8);

        switch (methodId) {

            case 1: {
                Call<String> call = (Call<String>) params[0];
                Throwable t = (Throwable) params[1];

                // Cancelled calls end silently; only live failures are logged and reported as
                // E101.
                if (!call.isCanceled()) {
                    SoftPosLogger.logStackTrace(t, false);
                    callback.onInternalError(InternalErrorCodes.E101, t.getLocalizedMessage());
                }
                break;
            }

            case 2: {
                Call<String> call = (Call<String>) params[0];
                Response<String> response = (Response<String>) params[1];

                String responseBody = response.body();
                // A successful status with a null body takes the error branch below, just like an
                // HTTP error.
                if (response.isSuccessful() && responseBody != null) {

                    try {

                        Moshi moshi = new Moshi.Builder().build();
                        JsonAdapter<String[]> adapter = moshi.adapter(String[].class);
                        // An IOException from malformed JSON is reported as E100 without touching
                        // pendingEntries, because the append comes after parsing.
                        String[] entries = adapter.fromJson(responseBody);

                        owner.pendingEntries.addAll(Arrays.asList(entries));
                        callback.onSuccess(null);

                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onInternalError(InternalErrorCodes.E100, e.getLocalizedMessage());
                    }

                } else {
                    // The parsed ErrorResponse supplies the subcode, code and message handed to
                    // onServiceError.
                    ErrorResponse errorResponse = ResponseErrorParser.parseError(response);
                    callback.onServiceError(errorResponse.getErrorSubCode(), errorResponse.getErrorCode(), errorResponse.getMessage());
                }
                break;
            }
        }
        return null;
    }

    public Object dispatch(int dispatchTag, Object... args) {
        return handleCallback(dispatchTag, args);
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // These arguments follow the case 1 layout; onResponse passes the case 2 layout.
        handleCallback(41855, call, t);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        handleCallback(87403, call, response);
    }


}
