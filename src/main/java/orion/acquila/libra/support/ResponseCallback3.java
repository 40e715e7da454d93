/*
 * Retrofit callback that turns a host reply into either background processing or an error report
 * to a ResultListener2. Both callback methods forward their arguments to handle, which picks a
 * branch from the remainder of the operation code by a PcgRandom-derived value. One branch reads a
 * call and a response, the other a call and a throwable. A successful response with a body is
 * handed to the HostGateway's executor as a ParameterResponseTask. Otherwise the fields parsed
 * from the error response go to onError.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResponseCallback3 implements Callback<ResponseBody2> {

    final HostGateway outer;
    final ResultListener2 callback;

    ResponseCallback3(final HostGateway outer, final ResultListener2 callback) {
        this.outer = outer;
        this.callback = callback;
    }


    private Object handle(int opCode, Object... args) {
        int roll = PcgRandom.nextInt() ^ 0xeaea77f8;
        switch ((int) (opCode % roll)) {
            case 2:
                Call call = (Call) args[0];
                Response<ResponseBody2> response = (Response<ResponseBody2>) args[1];
                ResponseBody2 body = response.body();
                // A successful status with a null body is treated like an error and goes through
                // ResponseErrorParser.
                if (response.isSuccessful() && body != null) {
                    HostGateway.getExecutor(outer).submit(new ParameterResponseTask(this, body));
                } else {
                    ErrorResponse errorModel = ResponseErrorParser.parseError(response);
                    // The parsed fields are passed as sub-code first, then code, then message.
                    callback.onError(errorModel.getErrorSubCode(), errorModel.getErrorCode(), errorModel.getMessage());
                }
                break;
            case 1:
                Call call1 = (Call) args[0];
                Throwable throwable = (Throwable) args[1];
                // A cancelled call reports nothing to the listener, so cancelling a request
                // silences its failure.
                if (!call1.isCanceled()) {
                    SoftPosLogger.logStackTrace(throwable, false);
                    String cn = throwable.getClass().getName();
                    int seed = PcgRandom.nextInt();
                    short dk = (short) (~seed & 0x671b | ~0x671b & seed);
                    int c;
                    int[] chars;
                    int count;
                    CharCursor cursor;
                    // The exception class name to match is decoded into forty slots, each
                    // character offset by dk xored with its index.
                    chars = new int[40];
                    count = 0;
                    cursor = new CharCursor("");
                    while (cursor.hasNext()) {
                        c = cursor.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        int c1 = codec.decrement(c);
                        chars[count] = codec.increment((dk ^ count) + c1);
                        count = (count & 1) + (count | 1);
                    }
                    String dec = new String(chars, 0, count);
                    // A failure of this particular exception class gets its own error report.
                    if (cn.equalsIgnoreCase(dec)) {
                        SoftPosLogger.e(StringDecoder3.decode("", (short) (SeedGenerator.getSeedInt() ^ 0xffffeb12), (short) (SeedGenerator.getSeedInt() ^ 0xffff8cc0)) + throwable.getClass().getName(), false);
                        String name = throwable.getClass().getName();
                        int streamSeed = SeedStream.nextInt3();
                        // Both error codes are 15 here, and the message is the exception's class
                        // name followed by a decoded suffix.
                        callback.onError(15, 15, name + SessionController.decode("", (short) (~streamSeed & 0x12f7 | ~0x12f7 & streamSeed), (short) (SeedStream.nextInt3() ^ 21417)));
                    } else {
                        SoftPosLogger.logStackTrace(throwable, false);
                        // Any other failure is reported as internal error E101 with the
                        // throwable's localized message, which may be null.
                        callback.onInternalError(InternalErrorCodes.E101, throwable.getLocalizedMessage());
                    }
                }
                break;
        }
        return null;
    }

    /**
     * Dispatch entry point keyed by operation code.
     */
    public Object dispatch(int opCode, Object... args) {
        return handle(opCode, args);
    }

    @Override
    public void onFailure(Call<ResponseBody2> call, Throwable throwable) {
        handle(41855, call, throwable);
    }

    @Override
    public void onResponse(Call<ResponseBody2> call, Response<ResponseBody2> response) {
        handle(49242, call, response);
    }


}
