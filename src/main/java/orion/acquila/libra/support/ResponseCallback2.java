/*
 * A Retrofit callback that forwards both outcomes to dispatchResponse, where the remainder of a
 * fixed code modulo a SeedSource-derived value chooses the branch. A failure is classified by its
 * exception's class name and reported to the ResultListener2 given at construction. A response is
 * handed to the HostGateway's executor, so it is processed on another thread.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles API response callbacks
 */
class ResponseCallback2 implements Callback<ResponseBody> {

    private Object dispatchResponse(int method, Object... args) {
        switch (method % (SeedSource.randomInt() ^ 0xeaea77f8)) {
            case 1: {
                Call<ResponseBody> call = (Call<ResponseBody>) args[0];
                Throwable t = (Throwable) args[1];
                // The exception's fully qualified class name is compared, ignoring case, with text
                // built below. A match is logged as an error with a built prefix and reported as
                // failure 15, 15. Anything else has its stack trace logged and is reported as E101
                // with the exception's localized message.
                String name = t.getClass().getName();
                int seed = SeedStream.nextInt();
                short key = (short) (seed ^ 0x339a);
                int seed2 = SeedStream.nextInt();
                short shift = (short) (seed2 ^ 0x94a);
                int[] text = new int[40];
                CharCursor cursor = new CharCursor("");
                int index = 0;
                while (cursor.hasNext()) {
                    int charFormat = cursor.nextChar();
                    CharDecoder decoder = CharDecoder.select(charFormat);
                    int next = decoder.decrement(charFormat);
                    // Each output char is the cursor char decremented, minus key plus its
                    // position, minus shift, then re-incremented, so a given char maps differently
                    // at each position.
                    text[index] = decoder.increment(next - (key + index) - shift);
                    index++;
                }
                if (name.equalsIgnoreCase(new String(text, 0, index))) {
                    StringBuilder append = new StringBuilder();
                    int random = MersenneRandom.nextInt();
                    short prefixKey = (short) (random ^ 0x4430);
                    int random2 = MersenneRandom.nextInt();
                    short prefixShift = (short) (random2 ^ 0x4934);
                    int[] prefix = new int[78];
                    CharCursor cursor2 = new CharCursor("");
                    int column = 0;
                    while (cursor2.hasNext()) {
                        int charFormat = cursor2.nextChar();
                        CharDecoder decoder = CharDecoder.select(charFormat);
                        int next = decoder.decrement(charFormat) - (prefixKey + column);
                        prefix[column] = decoder.increment(next + prefixShift);
                        column++;
                    }

                    SoftPosLogger.e(append.append(new String(prefix, 0, column)).append(t.getClass().getName()).toString(), false);
                    // The failure text is the class name followed by a suffix from
                    // SecureProfileSaver. The early return keeps the E101 report below from also
                    // firing.
                    callback.reportFailure(15, 15,
                            t.getClass().getName()
                                    + SecureProfileSaver.decodeText(
                                    "",
                                    (short) (SeedStream.nextInt() ^ 0x6907)
                            ));
                    return null;
                }
                SoftPosLogger.logStackTrace(t, false);
                callback.reportError(InternalErrorCodes.E101, t.getLocalizedMessage());
                return null;
            }
            case 2:
                final Call<ResponseBody> call2 = (Call<ResponseBody>) args[0];
                final Response<ResponseBody> response = (Response<ResponseBody>) args[1];

                // ResponseCallbackTask processes the response on the owner's executor rather than
                // on the thread Retrofit calls back on. Execution then falls through to the
                // default return.
                HostGateway.getExecutor(this.owner).submit(new ResponseCallbackTask(this, response));
            default:
                return null;
        }
    }

    public Object dispatchCall(int method, Object... args) {
        return dispatchResponse(method, args);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        dispatchResponse(56627, call, t);
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        dispatchResponse(19698, call, response);
    }

    final HostGateway owner;
    final ResultListener2 callback;

    /**
     * Both references are stored as given, and callback receives every failure report.
     */
    ResponseCallback2(final HostGateway outer,
                      final ResultListener2 callback) {
        this.owner = outer;
        this.callback = callback;
    }


}
