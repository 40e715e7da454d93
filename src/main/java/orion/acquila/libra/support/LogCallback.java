/*
 * Serves as the Retrofit callback for two callers, chosen by constructor. For a
 * SecurityUploadTask, responses are logged and may refresh its session or enable
 * SecurityTaskManager. For a HostGateway with a ResultListener2, the listener receives success,
 * failure or error directly. onFailure and onResponse test owner to pick the path: a non-null
 * owner goes to the gateway handlers, otherwise the call goes through the dispatch switch. Each
 * constructor nulls the other caller's fields, so one path is live per instance.
 */
package orion.acquila.libra.support;

import android.util.Log;
import com.pelriren.softpos.utils.InternalErrorCodes;
import java.util.ArrayList;
import okhttp3.ResponseBody;

import com.pelriren.softpos.log.SoftPosLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LogCallback implements Callback {

    /**
     * Upload task whose session is refreshed on one error response; it is null when the instance
     * is built for a HostGateway.
     */
    final SecurityUploadTask task;

    LogCallback(final SecurityUploadTask this$0) {

        task = this$0;
        owner = null;
        callback = null;
    }

    private Object dispatch(int cmd, Object... args) {

        switch (cmd % (PcgRandom.nextInt() ^ 0XEAEA77F8)) {

            case 1: {
                Call call = (Call) args[0];
                Throwable throwable = (Throwable) args[1];

                // A cancelled call is ignored entirely, and nothing is logged.
                if (call.isCanceled())
                    break;

                // Logs the throwable's stack trace, then an embedded failure message under this
                // class's simple name; the upload task is not notified on this path.
                SoftPosLogger.logStackTrace(throwable, false);
                String tag = getClass().getSimpleName();
                int seed = LcgRandom.nextInt();
                short key1 = (short) (~seed & 0x39f9 | ~0x39f9 & seed);
                int index1 = 0;
                int[] chars = new int[26];
                // decode the embedded failure message
                CharCursor cursor1 = new CharCursor("");
                while (cursor1.hasNext()) {
                    int current = cursor1.nextChar();
                    IntCodec deob = IntCodec.select(current);
                    // Each character is shifted down by key1 plus its index before being
                    // re-encoded.
                    chars[index1] = deob.increment(deob.decrement(current) - (key1 + index1));
                    index1++;
                }
                SoftPosLogger.e(tag, new String(chars, 0, index1));
                break;
            }
            case 2: {
                Call callWrapper = (Call) args[0];
                Response responseWrapper = (Response) args[1];

                // A successful response only logs an info message and changes nothing else.
                if (responseWrapper.isSuccessful()) {
                    String tag = getClass().getSimpleName();
                    int seed = MersenneRandom.nextInt();
                    SoftPosLogger.i(tag,
                            MessageCipher.decode("", (short) ((~seed | 0x7a2d) & (seed | 0xffff85d2))));
                    break;
                }
                String errorTag = getClass().getSimpleName();
                int errorSeed = SeededRandom.getSeedInt();
                short errorKey = (short) ((~errorSeed | 0xffffff40) & (errorSeed | 0xbf));
                int charCount = 0;
                int[] decoded = new int[15];
                // decode the embedded error message
                CharCursor decryptor = new CharCursor("");
                while (decryptor.hasNext()) {
                    int c = decryptor.nextChar();
                    IntCodec codec = IntCodec.select(c);
                    int rawVal = codec.decrement(c);
                    decoded[charCount] = codec.increment((errorKey ^ charCount) + rawVal);
                    charCount++;
                }
                SoftPosLogger.e(errorTag, new String(decoded, 0, charCount));
                // In the code shown, the parser yields an empty ErrorResponse rather than null
                // when the body is absent or unreadable, so the getters below can be called
                // directly.
                ErrorResponse response = ResponseErrorParser.parseError(responseWrapper);
                // One specific sub-code and code pair, compared against AssetLoader and SlotTable
                // constants, triggers a session refresh. That branch ends without the generic
                // error log further down.
                if (response.getErrorSubCode() == AssetLoader.LEVEL_1 && response.getErrorCode() == SlotTable.slot11) {
                    String refreshTag = getClass().getSimpleName();
                    int refreshSeed = SeededRandom.getSeedInt();
                    short refreshKey = (short) ((~refreshSeed | 0xffffaa24) & (refreshSeed | 0x55db));
                    short refreshStep = (short) (SeededRandom.getSeedInt() ^ 0x4ffb);
                    int[] refreshChars = new int[17];
                    int refreshCount = 0;
                    CharCursor refreshCursor = new CharCursor("");
                    while (refreshCursor.hasNext()) {
                        int c = refreshCursor.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        refreshChars[refreshCount] = codec.increment(codec.decrement(c) - (refreshKey + refreshCount) - refreshStep);
                        refreshCount++;
                    }
                    SoftPosLogger.e(refreshTag, new String(refreshChars, 0, refreshCount), false, true);
                    task.session.refresh();
                    break;
                }
                // A second pair sets the static SecurityTaskManager.enabled flag to true and ends
                // without logging anything more.
                if (response.getErrorSubCode() == AssetLoader.LEVEL_11 && response.getErrorCode() == SlotTable.slot28) {
                    SecurityTaskManager.enabled = true;
                    break;
                }
                String errorStr = getClass().getSimpleName();
                StringBuilder builder = new StringBuilder();
                short defaultKey = (short) (LcgRandom.nextInt() ^ 0x2c47);
                short defaultStep = (short) (LcgRandom.nextInt() ^ 0x20c4);
                int[] buffer2 = new int[18];
                int charCount2 = 0;
                CharCursor decryptor2 = new CharCursor("");
                while (decryptor2.hasNext()) {
                    int b = decryptor2.nextChar();
                    IntCodec codec = IntCodec.select(b);
                    int raw = codec.decrement(b) - (defaultKey + charCount2);
                    buffer2[charCount2] = codec.increment(raw + defaultStep);
                    charCount2++;
                }
                // Any other error logs an embedded prefix followed by the server message taken
                // from the ErrorResponse.
                SoftPosLogger.e(errorStr, builder.append(new String(buffer2, 0, charCount2)).append(response.getMessage()).toString());
                break;
            }
        }
        return null;
    }

    public Object invoke(int i, Object... args) {
        return this.dispatch(i, args);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A non-null owner marks a gateway instance, so the failure bypasses dispatch.
        if (this.owner != null) {
            onGatewayFailure(call, t);
            return;
        }
        this.dispatch(103405, call, t);
    }

    @Override
    public void onResponse(Call call, final Response response) {
        if (this.owner != null) {
            onGatewayResponse(call, response);
            return;
        }
        this.dispatch(51704, call, response);
    }

    /**
     * Gateway and listener for the second path; both are null when the instance is built from a
     * SecurityUploadTask.
     */
    final HostGateway owner;
    final ResultListener2 callback;

    LogCallback(HostGateway reversalService, ResultListener2 responseHandler) {
        this.owner = reversalService;
        this.callback = responseHandler;
        this.task = null;
    }

    private void onGatewayResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A successful response reports onSuccess with null. Otherwise the parsed error's
        // sub-code, code and message go to onFailure in that order.
        if (response.isSuccessful()) {
            this.callback.onSuccess(null);
        } else {
            ErrorResponse errorResponse = ResponseErrorParser.parseError(response);
            ArrayList items = new ArrayList();
            this.callback.onFailure(errorResponse.getErrorSubCode(), errorResponse.getErrorCode(), errorResponse.getMessage());
        }
    }

    private void onGatewayFailure(Call<ResponseBody> call, Throwable t) {
        // Logging is skipped for a cancelled call, but onError with E101 is reported either way.
        // String.valueOf turns a null localized message into the text null for Log.e.
        if (!call.isCanceled()) {
            Log.e(this.getClass().getSimpleName(), String.valueOf(t.getLocalizedMessage()));
        }
        this.callback.onError(InternalErrorCodes.E101, t.getLocalizedMessage());

    }


    /**
     * Returns an empty string; the log tags above come from getClass().getSimpleName(), not from
     * this method.
     */
    public String getSimpleName() {
        return "";
    }
}
