/*
 * Handles the outcome of a Retrofit call that returns a raw body. Failures are logged and reported
 * to a listener, error responses are parsed and reported, and successful responses hand this
 * context to a StoreWriteTask on the gateway's executor. Both Retrofit callbacks go through one
 * selector-driven handler. The gateway, device data, application data and listener captured at
 * construction travel with this object into that task.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TaskContext implements Callback<ResponseBody> {

    /**
     * These are final, so they cannot change between starting the request and handling its
     * callback.
     */
    final HostGateway gateway;
    final DeviceInfo2 deviceInfo;
    final ApplicationInfo2 appInfo;
    final ResultListener2 callback;

    TaskContext(HostGateway sessionService, DeviceInfo2 deviceProperty, ApplicationInfo2 applicationProperty, ResultListener2 callback) {
        this.gateway = sessionService;
        this.deviceInfo = deviceProperty;
        this.appInfo = applicationProperty;
        this.callback = callback;
    }

    // Routes the Retrofit callbacks by selector.
    private Object handle(int switchSel, Object... args) {
        Call<ResponseBody> call;
        Throwable t;
        Response<ResponseBody> response;
        // The remainder decides which branch runs; a divisor of zero would throw
        // ArithmeticException, and values that match no case do nothing.
        switch (switchSel % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                call = (Call<ResponseBody>)args[0];
                t = (Throwable)args[1];
                // A cancelled call reports nothing, so cancelling does not show up as an error.
                if (!call.isCanceled()) {
                    t.printStackTrace();
                    String name = t.getClass().getName();
                    short key = (short) (StringDecryptor.getSeedInt() ^ 0xffff89c4);
                    short step = (short) (StringDecryptor.getSeedInt() ^ 0xffffb5d2);
                    // Decodes an exception class name of up to 40 code points, to compare against
                    // the failure's class.
                    int[] codes = new int[40];
                    CodePointIterator reader = new CodePointIterator("");
                    int n = 0;
                    while (reader.hasNext()) {
                        int code = reader.next();
                        CharCodec codec = CharCodec.forCode(code);
                        int value = codec.toValue(code);
                        short shift = ShiftTable.values[n % ShiftTable.values.length];
                        codes[n] = codec.fromValue((shift ^ (key + key + n * step)) + value);
                        n++;
                    }
                    // Compares the fully qualified name without regard to case; a subclass has a
                    // different name and takes the else branch.
                    if (name.equalsIgnoreCase(new String(codes, 0, n))) {
                        short messageKey = (short) (StringDecryptor.getSeedInt() ^ 0xffffc8ca);
                        int[] messageCodes = new int[78];
                        CodePointIterator messageReader = new CodePointIterator("");
                        int m = 0;
                        while (messageReader.hasNext()) {
                            int code = messageReader.next();
                            CharCodec codec = CharCodec.forCode(code);
                            int value = codec.toValue(code);
                            short shift = ShiftTable.values[m % ShiftTable.values.length];
                            messageCodes[m] = codec.fromValue((shift ^ (messageKey + messageKey + m)) + value);
                            m++;
                        }
                        SoftPosLogger.e(new String(messageCodes, 0, m) + t.getClass().getName(), false);
                        // Reports code 15 in both positions, with the class name followed by a
                        // decoded suffix.
                        this.callback.onError(15, 15, t.getClass().getName() + MethodNameDecoder.decode("", (short)(StringDecryptor.getSeedInt() ^ 0xffffb71a), (short)(StringDecryptor.getSeedInt() ^ 0xffffe04e)));
                    } else {
                        SoftPosLogger.logStackTrace(t, false);
                        // Any other failure is reported as internal error E101 with the
                        // exception's localized message, which may be null.
                        this.callback.onInternalError(InternalErrorCodes.E101, t.getLocalizedMessage());
                    }
                }
                return null;
            case 2:
                call = (Call<ResponseBody>)args[0];
                response = (Response<ResponseBody>)args[1];
                // isSuccessful covers status codes 200 to 299; any other status is parsed from the
                // error body.
                if (!response.isSuccessful()) {
                    ErrorResponse errorContainer = ResponseErrorParser.parseError(response);
                    // The sub code goes first, then the code, then the message.
                    this.callback.onError(errorContainer.getErrorSubCode(), errorContainer.getErrorCode(), errorContainer.getMessage());
                } else {
                    // The success work moves onto the gateway's executor, off the thread that runs
                    // Retrofit callbacks, and the task receives this whole context.
                    HostGateway.getExecutor(this.gateway).submit(new StoreWriteTask(this));
                }
                return null;
            default:
                return null;
        }
    }

    public Object dispatch(int switchSel, Object... args) { return handle(switchSel, args); }

    /**
     * Both overrides pass fixed selectors into the shared handler.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) { handle(72630, call, t); }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { handle(87403, call, response); }

    public int hostGateway;
    public TaskContext prefix;
    public TaskContext suffix;


    /**
     * The seed is nonzero, since a zero state would stay zero under the xorshift steps.
     */
    private static int seedState = 0x69e65065;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
