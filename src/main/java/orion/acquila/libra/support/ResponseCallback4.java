/*
 * Retrofit callback for a key request made through HostGateway. onFailure and onResponse both
 * forward to handle with different codes. A failure on a call that was not cancelled is logged and
 * then reported to the ResultListener2 in one of two ways: as onError(15, 15, ...) when the
 * exception's class name matches a name built at runtime, or as onFailure with E101 otherwise. A
 * successful response with a body is passed on as a KeyResponseTask through the gateway. Any other
 * response is parsed into an ErrorResponse and given to the gateway's error handler with
 * ErrorType.KEY_RESPONSE and no retry data.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResponseCallback4 implements Callback<ApiResponse> {

    final ResultListener2 callback;

    ResponseCallback4(HostGateway hostGateway, ResultListener2 cb) {
        owner = hostGateway;
        callback = cb;
    }

    private Object handle(int i, Object... objects) {
        //ResponseCallback4
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                Call<ApiResponse> call1 = (Call<ApiResponse>) objects[0];
                Throwable throwable = (Throwable) objects[1];

                // Cancelled calls are ignored completely, so the listener receives no callback for
                // them.
                if (!call1.isCanceled()) {
                    SoftPosLogger.logStackTrace(throwable, false);
                    String errorDef = throwable.getClass().getName();
                    short errorKey = (short) (MersenneRandom.nextInt() ^ 0x6b6a);
                    int[] errorChars = new int[40];
                    CharStream errorStream = new CharStream("");
                    int errorLength = 0;
                    while (errorStream.hasNext()) {
                        int codePoint = errorStream.next();
                        CharMapper mapper = CharMapper.forChar(codePoint);
                        // Each character is shifted up by the key plus its index. The array has
                        // room for 40 characters.
                        errorChars[errorLength] = mapper.fromValue(errorKey + errorLength + mapper.toValue(codePoint));
                        errorLength++;
                    }
                    // Compares against the runtime class name of the throwable, ignoring case. A
                    // subclass has a different name and therefore goes to the E101 branch.
                    if (errorDef.equalsIgnoreCase(new String(errorChars, 0, errorLength))) {
                        SoftPosLogger.e(SessionController.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xffffcb69), (short) (ScrambledRandom.nextInt2() ^ 0xffffff05)) + throwable.getClass().getName(), false);
                        String errorName = throwable.getClass().getName();
                        short suffixKey = (short) (MersenneRandom.nextInt() ^ 0xca2);
                        int[] suffixChars = new int[27];
                        CharStream suffixStream = new CharStream("");
                        int suffixLength = 0;
                        while (suffixStream.hasNext()) {
                            int codePoint = suffixStream.next();
                            CharMapper mapper = CharMapper.forChar(codePoint);
                            // Shifted down by the key plus the index. This suffix is appended to
                            // the class name in the error message.
                            suffixChars[suffixLength] = mapper.fromValue(mapper.toValue(codePoint) - (suffixKey + suffixLength));
                            suffixLength++;
                        }
                        // Both numeric codes are 15. The message is the exception class name
                        // followed by the suffix built above.
                        callback.onError(15, 15, errorName + new String(suffixChars, 0, suffixLength));
                    } else {
                        SoftPosLogger.logStackTrace(throwable, false);
                        callback.onFailure(InternalErrorCodes.E101, throwable.getLocalizedMessage());

                    }
                }
                break;
            case 2:
                Call<ApiResponse> call2 = (Call<ApiResponse>) objects[0];
                Response<ApiResponse> response = (Response<ApiResponse>) objects[1];

                ApiResponse apiRes = response.body();

                // A 2xx status whose body is null is handled the same way as an error response.
                if (response.isSuccessful() && apiRes != null) {
                    // The body and this callback are handed to a KeyResponseTask, which is
                    // submitted through the object that access$60800 returns.
                    HostGateway.access$60800(owner).submit(new KeyResponseTask(this, apiRes));
                } else {
                    ErrorResponse error = ResponseErrorParser.parseError(response);
                    // Passing null as the retry data means no request is sent along for a retry,
                    // unlike in StringResponseCallback.
                    HostGateway.access$58500(owner).handleError(error, ErrorType.KEY_RESPONSE, null, callback);

                }

        }
        return null;
    }

    final HostGateway owner;

    public Object dispatch(int i, Object... objects) {
        return handle(i, objects);
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable t) {
        handle(116946, call, t);
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        handle(99713, call, response);
    }


}
