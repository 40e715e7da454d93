/*
 * Processes a host response as a Runnable. It first checks a numeric response header, then reports
 * an HTTP failure if there is one. On success it logs, applies any log level from the config
 * object, and marks the flow COMPLETED before notifying a CallbackRelay. run enters handleResponse
 * with a fixed id, and the body runs only when that id's remainder modulo a PcgRandom-derived
 * value is 995.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import okhttp3.Headers;

import retrofit2.Response;

public class ResponseHandler implements Runnable {
    /**
     * Enclosing callback. outer.outer provides transactionHistory and listener access, and
     * outer.outer.outer is the object passed to HostGateway's accessors.
     */
    final TransactionHistoryCallback outer;
    final Response response;
    /**
     * May be null; it is read only for its log level.
     */
    final SdkConfig2 checkPosResponse;

    ResponseHandler(final TransactionHistoryCallback callback, final Response response, final SdkConfig2 checkPosResponse) {
        this.outer = callback;
        this.response = response;
        this.checkPosResponse = checkPosResponse;
    }

    /**
     * Checks a numeric response header, reports unsuccessful responses,
     * logs success, applies the returned log level and notifies the result listener.
     */
    private void handleResponse(int i, Object... args) {
        // Any other remainder returns at once and reports nothing.
        if (i % (PcgRandom.nextInt() ^ 0xEAEA77F8)==995) {
            Headers headers = response.headers();
            short headerKey = (short) (SeedSource.randomInt() ^ 0xffff9b26);
            short headerStep = (short) (SeedSource.randomInt() ^ 0xffffafee);
            int[] headerChars = new int[7];
            EncodedStringReader headerReader = new EncodedStringReader("");
            int headerLength = 0;
            while (headerReader.hasNext()) {
                int codePoint = headerReader.next();
                CharMapper mapper = CharMapper.forCodePoint(codePoint);
                int value = mapper.toValue(codePoint);
                short key = KeyTable.values[headerLength % KeyTable.values.length];
                headerChars[headerLength] = mapper.fromValue(value - (key ^ (headerLength * headerStep + headerKey)));
                headerLength++;
            }
            // headers.get returns null when the header is absent, and the next check treats that
            // as an error.
            String any = headers.get(new String(headerChars, 0, headerLength));

            // A missing or empty value, or one below 10998, is reported as E133 and ends
            // processing. A non-numeric value makes parseInt throw NumberFormatException, which
            // escapes run uncaught.
            if (any == null || any.isEmpty() || Integer.parseInt(any) < 10998) {
                outer.outer.transactionHistory.onError(InternalErrorCodes.E133, InternalErrorCodes.E133.getDesc());
                return;
            }

            // Reached only after the header check passes. A failed HTTP status is parsed into an
            // ErrorResponse and handed on with CardEvent.ERROR, ending processing.
            if (!response.isSuccessful()) {
                ErrorResponse errorResponse = ResponseErrorParser.parseError(response);
                HostGateway.access$58500(outer.outer.outer).handleError(errorResponse, CardEvent.ERROR, null, outer.outer.transactionHistory);
                return;
            }

            // Logging and onSuccess run only when a listener is set. Their exceptions are logged
            // and do not stop the log-level and completion steps.
            if (outer.listener != null) {
                try {
                    // The log tag comes from Class.getSimpleName, not from this class's own
                    // getSimpleName method.
                    String simpleName = getClass().getSimpleName();
                    short messageKey = (short) (OffsetSource.nextInt() ^ 0x301c);
                    short messageStep = (short) (OffsetSource.nextInt() ^ 0x5d11);
                    int[] messageChars = new int[26];
                    EncodedStringReader messageReader = new EncodedStringReader("");
                    int messageLength = 0;
                    while (messageReader.hasNext()) {
                        int codePoint = messageReader.next();
                        CharMapper mapper = CharMapper.forCodePoint(codePoint);
                        int value = mapper.toValue(codePoint);
                        messageChars[messageLength] = mapper.fromValue(((messageLength * messageStep) ^ messageKey) + value);
                        messageLength++;
                    }
                    SoftPosLogger.i(simpleName, new String(messageChars, 0, messageLength));
                    HostGateway.access$60000(outer.outer.outer).onSuccess();
                } catch (Exception e) {
                    SoftPosLogger.logStackTrace(e, false);
                }
            }
            if (checkPosResponse != null && checkPosResponse.getLogLevel() != null) {
                String logLevel = checkPosResponse.getLogLevel();
                // Load environment and update log level if needed
                HostGateway.access$57700(HostGateway.loadEnvironment(true));
                try {
                    // Updates only when the parsed level differs. The new level is written to the
                    // environment object, saved with setEnvironment and applied to LogConfig; any
                    // exception is logged.
                    if (HostGateway.access$49800() != null && HostGateway.access$49800().getLogLevel() != VersionParser.parse(logLevel)) {
                        HostGateway.access$49800().setLogLevel(VersionParser.parse(logLevel));
                        HostGateway.setEnvironment(HostGateway.access$49800());
                        LogConfig.getInstance().setLogLevel(VersionParser.parse(logLevel));
                    }
                } catch (Exception e) {
                    SoftPosLogger.logStackTrace(e, false);
                }
            }


            // Runs whether or not a listener was set. The state is set to COMPLETED before
            // onResult is called with null.
            ResultListener2 authListener = new CallbackRelay(this);
            HostGateway.access$47600(outer.outer.outer, SqlMigration.COMPLETED);
            authListener.onResult(null);
        }
    }
    public Object invoke(int id, Object... params) {
        handleResponse(id, params);
        return null;
    }

    @Override
    public void run() {
        handleResponse(68700);
    }


    public String getSimpleName() {
        return "";
    }
}
