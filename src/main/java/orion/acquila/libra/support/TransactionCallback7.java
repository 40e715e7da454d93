/*
 * Turns the outcomes of a transaction request into TransactionResult objects for a
 * CustomRequestListener. Each ResultListener2 method passes its arguments to route, where one case
 * wraps an internal error code and text, another maps a server error code and sub-code, and a
 * third parses a successful JSON response. That parsing finds a named parameter whose value is the
 * TransactionResult JSON and stores five values from its custom message in SessionStore. It then
 * either reports the result or, for one refusal code, starts a follow-up request through
 * TransactionManager2 whose listener receives this callback and the parsed result.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.SoftPosService;
import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TransactionCallback7 implements ResultListener2 {

    /**
     * Receives every result and error built here; the parse paths that return early and the
     * follow-up path do not call it directly.
     */
    final CustomRequestListener responseListener;
    /**
     * Supplies, through TransactionManager2.requestFactory, the factory that builds the follow-up
     * request.
     */
    final TransactionManager2 service;
    private Object route(int selector, Object... args){switch(selector % (SeedAlpha.value() ^ 0xeaea77f8)) {
// Wraps an InternalErrorCodes value and its detail text in a SoftPosError inside an otherwise
// empty TransactionResult, so the listener gets a result object rather than a separate error
// callback.
case 299: com.pelriren.softpos.utils.InternalErrorCodes codes = ((com.pelriren.softpos.utils.InternalErrorCodes) (args[0])); String detail = ((String) (args[1])); com.pelriren.softpos.results.SoftPosError error = new com.pelriren.softpos.results.SoftPosError(); error.setErrorCode(codes); error.setInternalErrorMessage(detail); com.pelriren.softpos.results.TransactionResult result = new com.pelriren.softpos.results.TransactionResult(); result.setTransactionError(error); responseListener.onGetCustomResponse(result); return null;
case 546: {
            Object response = args[0];
            // Decodes the JSON key under which the response lists its parameters; it is rebuilt on
            // every call.
            String parametersKey = ReflectiveKernelTask.decodeString("", (short) (SeedBeta.value() ^ 0xffffa03a));
            // Decodes a log message character by character, each shifted by a SeedAlpha-derived
            // key XORed with its position, and writes it through SoftPosLogger.wtf.
            StringBuilder logBuilder = new StringBuilder();
            short logKey = (short) (SeedAlpha.value() ^ 0x850);
            int[] logChars = new int[18];
            CharCursor logCursor = new CharCursor("");
            int logLength = 0;
            while (logCursor.hasNext()) {
                int ch = logCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                logChars[logLength] = codec.increment(codec.decrement(ch) - (logKey ^ logLength));
                logLength++;
            }
            SoftPosLogger.wtf(logBuilder.append(new String(logChars, 0, logLength)).toString());
            try {
                // Empty text, a top-level JSON array or invalid JSON ends handling here with null
                // and without notifying responseListener; checking the first character after
                // trimming makes arrays return quietly instead of failing in the JSONObject
                // constructor and reaching the E100 path.
                if (response.toString().equals("") || response.toString().trim().charAt(0) == '['
                        || !SoftPosService.isJSONValid(response.toString())) {
                    return null;
                }
                JSONObject json = new JSONObject(response.toString());
                // Adapter for a JSON array of ResponseParameter objects, applied to the value
                // stored under parametersKey.
                JsonAdapter adapter = new Moshi.Builder().build()
                        .adapter(Types.newParameterizedType(List.class, ResponseParameter.class));
                // A response without the parameters key is dropped without a report.
                if (!json.has(parametersKey)) {
                    return null;
                }
                Iterator iterator = ((List) adapter.fromJson(json.get(parametersKey).toString())).iterator();

                // Pick the value of the parameter whose name matches the decoded key
                String resultJson = null;
                // Scans the parameters in order and keeps the value of the first one whose name
                // matches the decoded name ignoring case; that name is decoded again for each
                // parameter, mixing a KeyTable entry chosen by position with a SeedGamma-derived
                // key.
                while (iterator.hasNext()) {
                    ResponseParameter parameter = (ResponseParameter) iterator.next();
                    String name = parameter.getName();
                    short nameKey = (short) (SeedGamma.value() ^ 0x53de);
                    int[] nameChars = new int[4];
                    CharCursor nameCursor = new CharCursor("");
                    int nameLength = 0;
                    while (nameCursor.hasNext()) {
                        int ch = nameCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int decoded = codec.decrement(ch);
                        short tableKey = KeyTable.values[nameLength % KeyTable.values.length];
                        nameChars[nameLength] = codec.increment(decoded - (tableKey ^ (nameKey + nameLength)));
                        nameLength++;
                    }
                    if (name.equalsIgnoreCase(new String(nameChars, 0, nameLength))) {
                        resultJson = parameter.getValue();
                        break;
                    }
                }

                // No matching parameter, or an empty value, ends handling without notifying the
                // listener.
                if (resultJson == null || resultJson.equalsIgnoreCase("")) {
                    return null;
                }
                Moshi moshi = new Moshi.Builder().build();
                TransactionResult transactionResult = moshi.adapter(TransactionResult.class).fromJson(resultJson);
                // The envelope is parsed from the whole response, so this cast requires a String
                // response; any other type throws ClassCastException and is reported as E100 by
                // the catch below.
                ResponseEnvelope envelope = moshi.adapter(ResponseEnvelope.class).fromJson((String) response);
                if (envelope == null || transactionResult == null) {
                    return null;
                }
                // A missing custom message becomes an empty map, so each of the five lookups below
                // then yields null instead of throwing.
                Map<String, String> customMessage = transactionResult.getCustomMessage();
                if (customMessage == null) {
                    customMessage = new HashMap<>();
                }
                SessionStore store = SessionStore.getInstance();

                // Each of the five keys is decoded with its own seed-derived base and step, some
                // also mixing a KeyTable entry, and its value, possibly null, is read from
                // customMessage.
                short firstKeyBase = (short) (SeedDelta.value() ^ 0x2cf1);
                short firstKeyStep = (short) (SeedDelta.value() ^ 0x21a4);
                int[] firstKeyChars = new int[4];
                CharCursor firstKeyCursor = new CharCursor("");
                int firstKeyLength = 0;
                while (firstKeyCursor.hasNext()) {
                    int ch = firstKeyCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int decoded = codec.decrement(ch);
                    firstKeyChars[firstKeyLength] = codec.increment(decoded - ((firstKeyLength * firstKeyStep) ^ firstKeyBase));
                    firstKeyLength++;
                }
                String sessionValue1 = customMessage.get(new String(firstKeyChars, 0, firstKeyLength));

                int secondKeySeed = SeedEpsilon.value();
                String secondKey = StringCipher.decode("", (short) ~(secondKeySeed ^ 0x2a23),
                        (short) (SeedEpsilon.value() ^ 0xffff938a));
                String sessionValue2 = customMessage.get(secondKey);

                int thirdKeySeed = SeedZeta.value();
                short thirdKeyBase = (short) ~(thirdKeySeed ^ 0x7a4d);
                short thirdKeyStep = (short) (SeedZeta.value() ^ 0xffff8903);
                int[] thirdKeyChars = new int[10];
                CharCursor thirdKeyCursor = new CharCursor("");
                int thirdKeyLength = 0;
                while (thirdKeyCursor.hasNext()) {
                    int ch = thirdKeyCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    thirdKeyChars[thirdKeyLength] = codec.increment(((thirdKeyLength * thirdKeyStep) ^ thirdKeyBase) + codec.decrement(ch));
                    thirdKeyLength++;
                }
                String sessionValue3 = customMessage.get(new String(thirdKeyChars, 0, thirdKeyLength));

                short fourthKeyBase = (short) (SeedAlpha.value() ^ 0x62e6);
                short fourthKeyStep = (short) (SeedAlpha.value() ^ 0x76f0);
                int[] fourthKeyChars = new int[15];
                CharCursor fourthKeyCursor = new CharCursor("");
                int fourthKeyLength = 0;
                while (fourthKeyCursor.hasNext()) {
                    int ch = fourthKeyCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int decoded = codec.decrement(ch);
                    short tableKey = KeyTable.values[fourthKeyLength % KeyTable.values.length];
                    int mask = fourthKeyBase + fourthKeyBase + fourthKeyLength * fourthKeyStep;
                    fourthKeyChars[fourthKeyLength] = codec.increment((tableKey ^ mask) + decoded);
                    fourthKeyLength++;
                }
                String sessionValue4 = customMessage.get(new String(fourthKeyChars, 0, fourthKeyLength));

                short fifthKeyBase = (short) (SeedZeta.value() ^ 0xffffcb79);
                int[] fifthKeyChars = new int[15];
                CharCursor fifthKeyCursor = new CharCursor("");
                int fifthKeyLength = 0;
                while (fifthKeyCursor.hasNext()) {
                    int ch = fifthKeyCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int decoded = codec.decrement(ch);
                    short tableKey = KeyTable.values[fifthKeyLength % KeyTable.values.length];
                    fifthKeyChars[fifthKeyLength] = codec.increment((tableKey ^ (fifthKeyBase + fifthKeyBase + fifthKeyLength)) + decoded);
                    fifthKeyLength++;
                }
                String sessionValue5 = customMessage.get(new String(fifthKeyChars, 0, fifthKeyLength));

                // The five values are stored before the refusal check, so SessionStore holds them
                // both when the result is reported and when a follow-up request is sent.
                store.store(new TransactionData2(sessionValue1, sessionValue2, sessionValue3, sessionValue4, sessionValue5));
                // A null refusal code makes the equalsIgnoreCase call below throw
                // NullPointerException, which the catch turns into an E100 error result.
                String refusalCode = transactionResult.getRefusalCode();

                short refusalBase = (short) (SeedAlpha.value() ^ 0x129d);
                short refusalOffset = (short) (SeedAlpha.value() ^ 0x1d72);
                int[] refusalChars = new int[2];
                CharCursor refusalCursor = new CharCursor("");
                int refusalLength = 0;
                while (refusalCursor.hasNext()) {
                    int ch = refusalCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int decoded = codec.decrement(ch);
                    refusalChars[refusalLength] = codec.increment(refusalBase + refusalLength + decoded + refusalOffset);
                    refusalLength++;
                }
                String expectedRefusalCode = new String(refusalChars, 0, refusalLength);

                // This refusal code triggers a follow-up request instead of reporting the result
                if (refusalCode.equalsIgnoreCase(expectedRefusalCode)) {
                    // Builds a request from the envelope with the service's factory and runs it on
                    // TransactionManager2's request executor; FollowUpResponseListener receives
                    // this callback and the parsed result, so responseListener is not called here.
                    TransactionManager2.requestExecutor().execute(TransactionManager2.requestFactory(service).create(envelope),
                            new FollowUpResponseListener(this, transactionResult));
                    // Flushes SessionStore right after handing off the follow-up, in the same way
                    // as the direct report path below.
                    SessionStore.getInstance().flush();
                    return null;
                }
                responseListener.onGetCustomResponse(transactionResult);
                SessionStore.getInstance().flush();
                return null;
            } catch (Exception e) {
                SoftPosLogger.logStackTrace(e, false);
                SoftPosError failure = new SoftPosError();
                failure.setErrorCode(InternalErrorCodes.E100);
                failure.setInternalErrorMessage(e.getLocalizedMessage());
                TransactionResult failureResult = new TransactionResult();
                failureResult.setTransactionError(failure);
                responseListener.onGetCustomResponse(failureResult);
            }
            return null;
        }
// Turns a server error into a SoftPosError: ResponseErrorParser.toErrorCode maps the code and
// sub-code to an error code, and the raw code, sub-code and message are kept alongside it.
case 1002: int errorCode = ((int) (args[0])); int errorSubCode = ((int) (args[1])); String errorMessage = ((String) (args[2])); com.pelriren.softpos.results.SoftPosError serverError = new com.pelriren.softpos.results.SoftPosError(); serverError.setErrorCode(ResponseErrorParser.toErrorCode(errorCode, errorSubCode)); serverError.setInternalErrorCode(errorCode); serverError.setInternalErrorSubCode(errorSubCode); serverError.setInternalErrorMessage(errorMessage); com.pelriren.softpos.results.TransactionResult serverResult = new com.pelriren.softpos.results.TransactionResult(); serverResult.setTransactionError(serverError); responseListener.onGetCustomResponse(serverResult); return null;
}
return null;
}
public Object dispatch(int selector, Object... args){return this.route(selector, args);}
    /**
     * Package-private; both collaborators are fixed for the life of the callback.
     */
    TransactionCallback7(TransactionManager2 service, CustomRequestListener responseListener) {
        this.service = service;
        this.responseListener = responseListener;
    }


    @Override
    public void onResult(Object resultObject) {
        // Each of the three callbacks hands its arguments to route with a fixed selector, and the
        // case that runs is chosen by reducing that selector modulo a SeedAlpha-derived value.
        this.route(17780, new Object[]{resultObject});
    }

    @Override
    public void onInternalError(InternalErrorCodes internalErrorCodes, String description) {
        this.route(27381, new Object[]{internalErrorCodes, description});
    }

    @Override
    public void onServerError(int errorCode, int errorSubCode, String errorDescription) {
        this.route(28084, new Object[]{errorCode, errorSubCode, errorDescription});
    }
}
