/*
 * Retrofit callback that turns the outcome of a CustomUIResponse request into calls on the outer
 * RequestTask's listener. A successful response with a body goes to the owner's executor as a
 * CustomUiTask. A failed response is parsed by ResponseErrorParser and reported through onError. A
 * call failure that was not cancelled is logged, then reported either as error 15/15 or as
 * internal error E101, depending on the exception's class name. onResponse and onFailure pass
 * fixed codes into dispatchCallback, whose switch picks a case from the code's remainder against a
 * value mixed from PcgRandom.nextInt().
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.model.response.CustomUIResponse;
import com.pelriren.softpos.utils.InternalErrorCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UiResponseCallback implements Callback<CustomUIResponse> {
    /**
     * The outer class instance.
     */
    final RequestTask outer;

    UiResponseCallback(final RequestTask outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(final Call<CustomUIResponse> call, final Response<CustomUIResponse> response) {
        this.dispatchCallback(50473, call, response);
    }

    @Override
    public void onFailure(final Call<CustomUIResponse> call, final Throwable t) {
        this.dispatchCallback(43086, call, t);
    }

    @SuppressWarnings({"unused", "rawtypes", "unchecked"})
    public Object dispatch(int op, Object... args) {
        return this.dispatchCallback(op, args);
    }

    private Object dispatchCallback(int op, Object... args) {
        switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
            case 1:
                Call<CustomUIResponse> call = (Call<CustomUIResponse>) args[0];
                Throwable t = (Throwable) args[1];
                // A cancelled call is ignored entirely: nothing is logged and the listener is not
                // called.
                if (!call.isCanceled()) {
                    SoftPosLogger.logStackTrace(t, false);
                    // The exception's fully qualified name is compared, ignoring case, with a
                    // class name decoded below.
                    String errorClassName = t.getClass().getName();
                    int s1 = ExceptionType.getSeedInt();
                    short s2 = (short) ((~s1 | 0xffffa5c0) & (s1 | 0x5a3f));
                    int s3 = ExceptionType.getSeedInt();
                    short s4 = (short) ((~s3 & 0x5beb) | (~0x5beb & s3));
                    int[] arr = new int[40];
                    CharCursor sc = new CharCursor("");
                    int index = 0;
                    while (sc.hasNext()) {
                        int ch = sc.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int v = codec.decrement(ch);
                        // The mask is (index*s4) XOR s2, and the loop adds it to the decoded
                        // value. Example: index 2, s4 3 and s2 1 give 6 XOR 1 = 7.
                        int mask = (index * s4 | s2) & ~(index * s4 & s2);
                        int r = v;
                        while (mask != 0) {
                            int carry = (r & mask) << 1;
                            r ^= mask;
                            mask = carry;
                        }
                        arr[index++] = codec.increment(r);
                    }
                    String keyClass = new String(arr, 0, index);
                    // Only the matching exception type gets the dedicated 15/15 report. Every
                    // other type falls to E101.
                    if (errorClassName.equalsIgnoreCase(keyClass)) {
                        StringBuilder builder = new StringBuilder();
                        int s5 = PcgRandom.nextInt();
                        short k5 = (short) ((~s5 | 0xffffd07e) & (s5 | 0x2f81));
                        short k6 = (short) (PcgRandom.nextInt() ^ 0x4210);
                        int[] outChars2 = new int[78];
                        CharCursor iter2 = new CharCursor("");
                        int j2 = 0;
                        while (iter2.hasNext()) {
                            int ch2 = iter2.nextChar();
                            IntCodec codec2 = IntCodec.select(ch2);
                            int value2 = codec2.decrement(ch2);
                            short k1v = KeyTable.keyTable[j2 % KeyTable.keyTable.length];
                            // x starts at 2*k5, and the carry loop adds j2*k6 to it.
                            int x = k5 + k5;
                            int y = j2 * k6;
                            while (y != 0) {
                                int carry = x & y;
                                carry <<= 1;
                                x ^= y;
                                y = carry;
                            }
                            // mixed is the KeyTable entry XOR x.
                            int mixed = (~k1v & x) | (~x & k1v);
                            // (a & b) + (a | b) equals a + b, so the key is added to the value.
                            // Example: k5 1, k6 2, j2 3 and table entry 0 give a key of 8, so 60
                            // becomes 68.
                            outChars2[j2++] = codec2.increment((mixed & value2) + (value2 | mixed));
                        }
                        String prefix2 = new String(outChars2, 0, j2);
                        // The logged line is the decoded prefix followed by the exception's class
                        // name.
                        builder.append(prefix2).append(t.getClass().getName());
                        SoftPosLogger.e(builder.toString(), false);
                        ResultListener2 cb = UiResponseCallback.this.outer.callback;
                        StringBuilder msg = new StringBuilder();
                        msg.append(t.getClass().getName());
                        int s6 = DecoyHandler.nextInt2();
                        short k7 = (short) ((~s6 & ~0x2d09) | (0x2d09 & s6));
                        int[] outChars3 = new int[27];
                        CharCursor iter3 = new CharCursor("");
                        int j3 = 0;
                        while (iter3.hasNext()) {
                            int ch3 = iter3.nextChar();
                            IntCodec codec3 = IntCodec.select(ch3);
                            int value3 = codec3.decrement(ch3);
                            short k2v = KeyTable.keyTable[j3 % KeyTable.keyTable.length];
                            int doubled = k7 + k7;
                            // The sum of AND and OR makes x = 2*k7 + j3. The next line XORs it
                            // with the table entry.
                            int x = (doubled & j3) + (doubled | j3);
                            int mixed = (~k2v | ~x) & (k2v | x);
                            outChars3[j3++] = codec3.increment((mixed & value3) + (value3 | mixed));
                        }
                        // Reports subcode and code 15 with a message made of the class name
                        // followed by the decoded suffix.
                        cb.onError(15, 15, msg.append(new String(outChars3, 0, j3)).toString());
                    } else {
                        // The stack trace was already logged at the top of this branch, so it is
                        // logged twice. getLocalizedMessage may be null.
                        SoftPosLogger.logStackTrace(t, false);
                        UiResponseCallback.this.outer.callback.onInternalError(InternalErrorCodes.E101, t.getLocalizedMessage());
                    }
                }
                break;
            case 2:
                Call<CustomUIResponse> responseCall = (Call<CustomUIResponse>) args[0];
                Response<CustomUIResponse> response = (Response<CustomUIResponse>) args[1];
                final CustomUIResponse body = response.body();
                // A 2xx response with a null body is treated as an error as well, and goes to
                // ResponseErrorParser.
                if (response.isSuccessful() && body != null) {
                    // The body is handled off the callback thread, on the owner's executor.
                    // CustomUiTask receives this callback and the body.
                    UiResponseCallback.this.outer.owner.executor.submit(new CustomUiTask(this, body));
                } else {
                    ErrorResponse error = ResponseErrorParser.parseError(response);
                    // The parsed subcode is passed first and the code second, the same order used
                    // for the 15/15 report.
                    UiResponseCallback.this.outer.callback.onError(error.getErrorSubCode(), error.getErrorCode(), error.getMessage());
                }
                break;
        }
        return null;
    }


}
