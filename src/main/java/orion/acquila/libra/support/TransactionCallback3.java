/*
 * Retrofit callback for a request returning an EmvElementList. onFailure and onResponse pass their
 * arguments with fixed op ids to accessField, where case 1 handles a failed call and case 2 a
 * received response. Failures of one exception class, matched by name, are logged and reported
 * through onError with codes 15; other failures go to onFailure with E101. Successful responses
 * with a body go to onSuccess; the rest are parsed and passed, with the request, to the owner's
 * error handler.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TransactionCallback3 implements Callback<EmvElementList> {

    private Object accessField(int opId, Object... args) {
        int index = opId % (PcgRandom.nextInt() ^ 0xEAEA77F8);
        switch (index) {
            case 1: {
                Call<EmvElementList> call = (Call<EmvElementList>) args[0];
                Throwable t = (Throwable) args[1];

                // A cancelled call is dropped without any callback.
                if (!call.isCanceled()) {
                    SoftPosLogger.logStackTrace(t, false);
                    String name = t.getClass().getName();
                    int key1 = NoiseSource.nextInt();
                    int key2 = NoiseSource.nextInt();
                    // The exception's class name is matched case-insensitively against a decoded
                    // name.
                    if (name.equalsIgnoreCase(StringDecoder3.decode("", (short) (key1 ^ 0x1E3), (short) (key2 ^ 0x1680)))) {
                        String simpleName = getClass().getSimpleName();
                        StringBuilder sb = new StringBuilder();
                        short step = (short) (StringDecryptor.getSeedInt() ^ 0x4BA0);
                        short offset = (short) (StringDecryptor.getSeedInt() ^ 0x18C8);
                        // The log prefix is decoded into a 78-slot buffer, each character shifted
                        // down by the step plus its position, then up by the offset.
                        int[] chars = new int[78];
                        CharCursor it = new CharCursor("");
                        int i = 0;
                        while (it.hasNext()) {
                            int ch = it.nextChar();
                            IntCodec k = IntCodec.select(ch);
                            int d = k.decrement(ch);
                            chars[i] = k.increment(d - (step + i) + offset);
                            i++;
                        }
                        SoftPosLogger.e(simpleName,
                                sb.append(new String(chars, 0, i)).append(t.getClass().getName()).toString(), false);
                        // After reporting this error the case returns, so the generic failure path
                        // below is not reached.
                        callback.onError(15, 15,
                                t.getClass().getName()
                                + TextDecoder.decode("", (short) (SeedSource.randomInt() ^ 0xFFFFD99A)));
                        return null;
                    }
                    SoftPosLogger.logStackTrace(t, false);
                    // Every other failure reports E101 with the exception's localized message,
                    // which may be null.
                    callback.onFailure(InternalErrorCodes.E101, t.getLocalizedMessage());
                }
                return null;
            }
            case 2: {
                Call<EmvElementList> call = (Call<EmvElementList>) args[0];
                Response<EmvElementList> response = (Response<EmvElementList>) args[1];
                EmvElementList body = response.body();
                // Success needs both a successful status and a non-null body; a successful status
                // with no body falls to the error path.
                if (response.isSuccessful() && body != null) {
                    callback.onSuccess(body);
                    return null;
                }
                // The parsed error goes to the owner's error handler tagged as a transaction
                // event, with the original encrypted request as its only parameter.
                ErrorResponse parseError = ResponseErrorParser.parseError(response);
                ArrayList<Object> errorParams = new ArrayList<>();
                errorParams.add(transactionRequest);
                owner.core.getErrorHandler().handleError(parseError, CardEvent.TRANSACTION, errorParams, callback);
                return null;
            }
            default:
                return null;
        }
    }

    public Object invoke(int methodId, Object... args) {
        return accessField(methodId, args);
    }

    /**
     * Set once in the constructor and read by both callback paths.
     */
    final TransactionManager2 owner;
    final ResultListener2 callback;
    final EncryptedPayload transactionRequest;

    TransactionCallback3(
            final TransactionManager2 owner,
            final ResultListener2 callback,
            final EncryptedPayload transactionRequest
    ) {
        this.owner = owner;
        this.callback = callback;
        this.transactionRequest = transactionRequest;
    }

    @Override
    public void onFailure(final Call<EmvElementList> call, final Throwable t) {
        accessField(80016, call, t);
    }

    @Override
    public void onResponse(final Call<EmvElementList> call, final Response<EmvElementList> response) {
        accessField(93558, call, response);
    }


    /**
     * Returns an empty string; the log tag in case 1 comes from getClass().getSimpleName(), not
     * this method.
     */
    public String getSimpleName() {
        return "";
    }
}
