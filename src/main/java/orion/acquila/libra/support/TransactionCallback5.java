/*
 * A Retrofit callback for a host transaction request, carrying its id and MTI. onResponse passes a
 * successful response with a body to onSuccess. Otherwise it parses an ErrorResponse and gives it
 * to HostGateway's storage manager with ErrorType.TRANSACTION, the id and the MTI. onFailure
 * ignores cancelled calls; otherwise it logs the stack trace. If the throwable's class name
 * matches a decoded name it reports onError with the class name, and otherwise onErrorCode with
 * E101. Both callbacks reach handleCallback through fixed op codes whose case depends on a divisor
 * derived from PcgRandom.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TransactionCallback5 implements Callback<ApiResponse> {
    final HostGateway outer;
    final ResultListener2 callback;
    /**
     * Sent, followed by transactionMti, as the list given to handleError.
     */
    final String transactionId;
    final String transactionMti;

    TransactionCallback5(HostGateway outer, ResultListener2 callback, String transactionId, String transactionMti) {
        this.outer = outer;
        this.callback = callback;
        this.transactionId = transactionId;
        this.transactionMti = transactionMti;
    }

    private Object handleCallback(int op, Object... args) {
        switch (op % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1: {
                Call call = (Call) args[0];
                Throwable t = (Throwable) args[1];
                // A cancelled call returns with no callback, so the listener hears nothing.
                if (!call.isCanceled()) {
                    SoftPosLogger.logStackTrace(t, false);
                    String name = t.getClass().getName();
                    int seedInt = StringDecryptor.getSeedInt();
                    short key = (short) ((~seedInt | 0xfffff65c) & (seedInt | 0x9a3));
                    int seedInt2 = StringDecryptor.getSeedInt();
                    short step = (short) ((~seedInt2 | 0xffff95e2) & (seedInt2 | 0x6a1d));
                    int[] codePoints = new int[40];
                    CharCursor charCursor = new CharCursor("");
                    int i = 0;
                    while (charCursor.hasNext()) {
                        int next = charCursor.nextChar();
                        IntCodec codec = IntCodec.select(next);
                        // * binds before ^, so each code point drops by (i * step) ^ key.
                        codePoints[i] = codec.increment(codec.decrement(next) - (i * step ^ key));
                        i++;
                    }
                    // Matches the exact runtime class name, ignoring case; subclasses with other
                    // names take the else branch.
                    if (name.equalsIgnoreCase(new String(codePoints, 0, i))) {
                        StringBuilder sb = new StringBuilder();
                        int seedInt3 = SeededRandom.getSeedInt();
                        short key2 = (short) ((~seedInt3 | 0xffffe7e1) & (seedInt3 | 0x181e));
                        int seedInt4 = SeededRandom.getSeedInt();
                        short step2 = (short) (~seedInt4 & 0x737c | ~0x737c & seedInt4);
                        int[] codePoints2 = new int[78];
                        CharCursor charCursor2 = new CharCursor("");
                        int i2 = 0;
                        while (charCursor2.hasNext()) {
                            int next2 = charCursor2.nextChar();
                            IntCodec codec2 = IntCodec.select(next2);
                            int value2 = codec2.decrement(next2);
                            short tableKey = KeyTable.keyTable[i2 % KeyTable.keyTable.length];
                            int mixed = i2 * step2;
                            // + binds before ^, and (m & k) + (m | k) equals m + k: m = 6 and k =
                            // 3 give 2 + 7 = 9.
                            codePoints2[i2] = codec2.increment(value2 - (tableKey ^ (mixed & key2) + (mixed | key2)));
                            // adds one to i2 through a carry loop
                            int i3 = 1;
                            while (i3 != 0) {
                                int i4 = i2 ^ i3;
                                i3 = (i2 & i3) << 1;
                                i2 = i4;
                            }
                        }
                        sb.append(new String(codePoints2, 0, i2)).append(t.getClass().getName());
                        // The message is the decoded text followed by the class name.
                        SoftPosLogger.e(sb.toString(), false);
                        String className = t.getClass().getName();
                        short key3 = (short) (StringDecryptor.getSeedInt() ^ 0x437e);
                        int seedInt5 = StringDecryptor.getSeedInt();
                        short step3 = (short) ((~seedInt5 | 0xffff9547) & (seedInt5 | 0x6ab8));
                        int[] codePoints3 = new int[27];
                        CharCursor charCursor3 = new CharCursor("");
                        int i5 = 0;
                        while (charCursor3.hasNext()) {
                            int next3 = charCursor3.nextChar();
                            IntCodec codec3 = IntCodec.select(next3);
                            int value3 = codec3.decrement(next3);
                            int mask = i5 * step3 ^ key3;
                            // (mask & v) + (v | mask) equals v + mask, so each code point rises by
                            // (i5 * step3) ^ key3.
                            codePoints3[i5] = codec3.increment((mask & value3) + (value3 | mask));
                            i5++;
                        }
                        // Both numeric arguments are the constant 15; the text is the class name
                        // followed by the decoded suffix.
                        this.callback.onError(15, 15, className + new String(codePoints3, 0, i5));
                        break;
                    } else {
                        SoftPosLogger.logStackTrace(t, false);
                        // getLocalizedMessage may be null and is passed on unchanged.
                        this.callback.onErrorCode(InternalErrorCodes.E101, t.getLocalizedMessage());
                        break;
                    }
                }
                break;
            }
            case 2: {
                Call call2 = (Call) args[0];
                Response response = (Response) args[1];
                ApiResponse apiResponse = (ApiResponse) response.body();
                // Retrofit gives a null body for non-2xx responses, so both conditions lead to the
                // error path.
                if (!response.isSuccessful() || apiResponse == null) {
                    ErrorResponse parseError = ResponseErrorParser.parseError(response);
                    // The id comes first, then the MTI.
                    ArrayList<Object> arrayList = new ArrayList<>();
                    arrayList.add(this.transactionId);
                    arrayList.add(this.transactionMti);
                    HostGateway.getStorageManager(this.outer).handleError(parseError, ErrorType.TRANSACTION, arrayList, this.callback);
                    break;
                } else {
                    this.callback.onSuccess(apiResponse);
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Reaches the same switch with any op code; case 1 needs a Call and a Throwable, and case 2
     * needs a Call and a Response.
     */
    public Object dispatch(int i, Object... args) {
        return handleCallback(i, args);
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable th) {
        handleCallback(54165, call, th);
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        handleCallback(72631, call, response);
    }


}
