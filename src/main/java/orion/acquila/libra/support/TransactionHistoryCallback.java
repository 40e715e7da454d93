/*
 * Receives the Retrofit result of a request that returns SdkConfig2 and turns it into callbacks on
 * the owning LocationUploadTask. A failure is sorted by the throwable's class name. One specific
 * name is logged and reported as a service error with codes 15 and 15. Any other is logged with
 * its stack trace and reported as internal error E101. A response is not processed here: it is
 * wrapped with its body in a ResponseHandler and submitted through the owner's tracker.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TransactionHistoryCallback implements Callback<SdkConfig2> {

    final TransactionInfo3 transactionHistory;
    final LocationUploadTask owner;

    TransactionHistoryCallback(final LocationUploadTask owner, final TransactionInfo3 transactionHistory) {

        this.owner = owner;
        this.transactionHistory = transactionHistory;
    }

    // Runs the action picked by the selector, reduced by the dispatch seed.
    private Object handle(int i, Object... args) {
        switch (i % (DispatchSeed.get() ^ 0xeaea77f8)) {
            case 1:
                Call pBCall = (Call) args[0];
                // Only the runtime class name is compared, so a subclass of the matched type has a
                // different name and takes the generic path.
                String errorName = ((Throwable) args[1]).getClass().getName();
                // Decodes the embedded exception class name.
                short nameKey = (short) (DispatchSeed.get() ^ 0x61b0);
                int[] nameCodes = new int[40];
                CodePointCursor nameCursor = new CodePointCursor("");
                int nameLength = 0;
                while (nameCursor.hasNext()) {
                    int code = nameCursor.next();
                    CharMapper mapper = CharMapper.of(code);
                    nameCodes[nameLength] = mapper.encode(mapper.decode(code) - (nameKey + nameKey + nameKey + nameLength));
                    nameLength++;
                }
                // equalsIgnoreCase makes the match case-insensitive.
                if (errorName.equalsIgnoreCase(new String(nameCodes, 0, nameLength))) {
                    String simpleName = getClass().getSimpleName();
                    short logKey = (short) (LogSeed.get() ^ 0x1afc);
                    int[] logCodes = new int[78];
                    CodePointCursor logCursor = new CodePointCursor("");
                    int logLength = 0;
                    while (logCursor.hasNext()) {
                        int code = logCursor.next();
                        CharMapper mapper = CharMapper.of(code);
                        logCodes[logLength] = mapper.encode(logKey + logKey + logLength + mapper.decode(code));
                        logLength++;
                    }
                    // The log line is decoded text followed by the thrown class name.
                    SoftPosLogger.e(simpleName, new String(logCodes, 0, logLength) + ((Throwable) args[1]).getClass().getName(), false);
                    short detailKey = (short) (TextSeed.get() ^ 0xffffa46d);
                    int[] detailCodes = new int[27];
                    CodePointCursor detailCursor = new CodePointCursor("");
                    int detailLength = 0;
                    while (detailCursor.hasNext()) {
                        int code = detailCursor.next();
                        CharMapper mapper = CharMapper.of(code);
                        detailCodes[detailLength] = mapper.encode(mapper.decode(code) - (detailLength ^ detailKey));
                        detailLength++;
                    }
                    // 15 is passed as both error and sub-error code, and the message is the class
                    // name followed by decoded text. The return skips the E101 report below.
                    owner.callback.onServiceError(15, 15, ((Throwable) args[1]).getClass().getName() + new String(detailCodes, 0, detailLength));
                    return null;
                }
                SoftPosLogger.logStackTrace((Throwable) args[1], false);
                // getLocalizedMessage can be null for a throwable without a message, and that null
                // is passed on as the detail.
                owner.callback.onInternalError(InternalErrorCodes.E101, ((Throwable) args[1]).getLocalizedMessage());
                return null;
            case 2:
                Call c = (Call) args[0];
                Response<SdkConfig2> res = (Response<SdkConfig2>) args[1];
                // Retrofit's body() is null for an unsuccessful response, so ResponseHandler may
                // receive a null body along with the full response.
                SdkConfig2 gsr = (SdkConfig2) res.body();
                // submit passes the work to the object returned for the owner's tracker, so this
                // callback returns without processing the config itself.
                HostGateway.access$60800(owner.tracker).submit(new ResponseHandler(this, res, gsr));
                return null;
            default:
                return null;
        }
    }

    public Object dispatch(int i, Object... args) {

        return handle(i, args);
    }

    @Override
    public void onFailure(Call<SdkConfig2> call, Throwable th) {

        // Both Retrofit callbacks only forward to handle with fixed selectors; the
        // DispatchSeed-derived divisor decides the case reached.
        handle(20928, call, th);
    }

    @Override
    public void onResponse(final Call<SdkConfig2> call, final Response<SdkConfig2> response) {

        handle(70169, call, response);
    }

    public TransactionHistoryCallback callback;
    public String listener;
    public TransactionHistoryCallback outer;
    public int pendingLogs;
    public int state;
    public TransactionHistoryCallback tracker;

    public void checkPosition(SdkConfig2 a0, CallbackRelay a1, boolean a2) {
    }

    public void onError(int a0, int a1, String a2) {
    }

    public void onInternalError(InternalErrorCodes errorCode, String message) {
    }

    public void onSuccess(int a0) {
    }

    public void processCheckPosResponse(SdkConfig2 a0, CallbackRelay a1) {
    }


    public String getSimpleName() {
        return "";
    }
}
