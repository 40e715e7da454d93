/*
 * Handles the asynchronous reply to a QR transaction request sent through Retrofit, routing both
 * the failure and the response callback through one selector-driven method that acts on the
 * TransactionManager2 owning the QrTransactionTask. A successful response with a body is parsed
 * for amount, currency and custom fields. It then either builds a TransactionResult and reports
 * it, or, when the custom fields name online PIN as the CVM, starts a new sale request and
 * finishes the task. An error response or a network failure clears the manager's in-progress flag
 * and notifies its callback of an error or a timeout.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.constants.MtiType;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.outcome.CVMType;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.squareup.moshi.Moshi;

import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TransactionCallback implements Callback<EmvElementList> {
    /**
     * Every manager call below goes through task.owner, so this task decides which manager's
     * state, parser and callback are used.
     */
    final QrTransactionTask task;

    TransactionCallback(final QrTransactionTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Call<EmvElementList> call, Throwable t) {
        // Which branch runs depends on the remainder computed in invoke at call time, not on this
        // constant alone.
        invoke(45548, call, t);
    }

    @Override
    public void onResponse(Call<EmvElementList> call, Response<EmvElementList> response) {
        invoke(75093, call, response);
    }

    /**
     * Exposes invoke with the same selector contract, so outside callers reach the same branches
     * as the two callbacks.
     */
    public Object dispatch(int i, Object... objArr) {
        return invoke(i, objArr);
    }

    // Dispatches by the remainder of the selector: 1 is a failure, 2 a response.
    private Object invoke(int i, Object... objArr) {
        // The divisor is recomputed from SaltSource on every call; if it came out as zero the
        // modulo would throw ArithmeticException.
        int selector = i % (SaltSource.nextInt() ^ 0xeaea77f8);
        if (selector == 2) {
            // onResponse passes (call, response), so the response is always in the second slot.
            Response response = (Response) objArr[1];
            int logSeed = SeedStream.nextInt();
            // The expression (~s & m | ~m & s) is s XOR m, so the base is the seed XOR 0x457c
            // truncated to a short.
            short logBase = (short) (~logSeed & 0x457c | ~0x457c & logSeed);
            int logSeed2 = SeedStream.nextInt();
            short logStep = (short) (~logSeed2 & 0x3bff | ~0x3bff & logSeed2);
            int[] logCodePoints = new int[17];
            CharStream logStream = new CharStream("");
            int logLength = 0;
            // Each code point is decoded by its codec, shifted by a KeyTable entry cycled by index
            // XOR twice the base plus index times step, then re-encoded; the 17-slot array caps
            // the output length.
            while (logStream.hasMore()) {
                int codePoint = logStream.nextCodePoint();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                short key = KeyTable.keyTable[logLength % KeyTable.keyTable.length];
                int offset = logBase + logBase + logLength * logStep;
                logCodePoints[logLength] = codec.encode((key ^ offset) + decoded);
                logLength++;
            }
            SoftPosLogger.d(new String(logCodePoints, 0, logLength));

            EmvElementList body = (EmvElementList) response.body();
            // Only an HTTP success with a non-null body is parsed; everything else takes the error
            // branch at the bottom.
            if (response.isSuccessful() && body != null) {
                Map<String, String> fields = TransactionManager2.getParser(task.owner).parseCustomFields(body);
                long amount = TransactionManager2.getParser(task.owner).parseAmount(body);
                CurrencyCode currency = TransactionManager2.getParser(task.owner).parseCurrency(body);
                // parseAmount uses -1 to mean no amount, which is replaced by the manager's
                // default amount; a missing currency is treated the same way.
                TransactionManager2.setAmount(task.owner, amount == -1L ? TransactionManager2.getDefaultAmount(task.owner) : amount);
                TransactionManager2.setCurrencyCode(task.owner, currency == null ? TransactionManager2.getDefaultCurrency(task.owner) : currency);
                String cvmType;
                // Null custom fields leave the CVM type null, which sends control into the
                // result-building branch below.
                if (fields == null) {
                    cvmType = null;
                } else {
                    int cvmSeed = SeedGenerator.getSeedInt();
                    // The same XOR pattern as above: the base is the seed XOR 0x66.
                    short cvmBase = (short) (~cvmSeed & 0x66 | ~0x66 & cvmSeed);
                    int[] cvmCodePoints = new int[10];
                    CharStream cvmStream = new CharStream("");
                    int cvmLength = 0;
                    while (cvmStream.hasMore()) {
                        int codePoint = cvmStream.nextCodePoint();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        short key = KeyTable.keyTable[cvmLength % KeyTable.keyTable.length];
                        int offset = cvmBase + cvmBase + cvmLength;
                        cvmCodePoints[cvmLength] = codec.encode((offset ^ key) + decoded);
                        cvmLength++;
                    }
                    cvmType = fields.get(new String(cvmCodePoints, 0, cvmLength));
                }
                // Null, empty or any value other than the online PIN value in string form produces
                // a result; only an exact match starts a new sale.
                if (cvmType == null || cvmType.isEmpty() || !cvmType.equals(String.valueOf(CVMType.CVM_type_OnlinePin
                        .getValue()))) {
                    // This default result is kept only if no JSON element is found; it is marked
                    // as a QR transaction and carries the parsed refusal code.
                    TransactionResult transactionResult = new TransactionResult();
                    transactionResult.setQRTransaction(true);
                    transactionResult.setRefusalCode(TransactionManager2.getParser(task.owner).parseRefusalCode(body));
                    try {
                        String json = null;
                        // Takes the value of the first EMV element whose key matches the decoded
                        // name, ignoring case, as the result JSON.
                        Iterator<DataField> it = body.getEmvElements().iterator();
                        while (it.hasNext()) {
                            DataField dataField = it.next();
                            String name = dataField.getKey();
                            int nameSeed = EntropySource.nextInt();
                            // ((~s | 0xffffca87) & (s | 0x3578)) is s XOR 0x3578 in its low 16
                            // bits, since 0xca87 is the 16-bit complement of 0x3578.
                            short nameBase = (short) ((~nameSeed | 0xffffca87) & (nameSeed | 0x3578));
                            int[] nameCodePoints = new int[4];
                            CharStream nameStream = new CharStream("");
                            int nameLength = 0;
                            while (nameStream.hasMore()) {
                                int codePoint = nameStream.nextCodePoint();
                                CharCodec codec = CharCodec.forCodePoint(codePoint);
                                int decoded = codec.decode(codePoint);
                                nameCodePoints[nameLength] = codec.encode(nameBase + nameLength + decoded);
                                nameLength++;
                            }
                            if (name.equalsIgnoreCase(new String(nameCodePoints, 0, nameLength))) {
                                json = dataField.getValue();
                                break;
                            }
                        }
                        if (json != null && !json.isEmpty()) {
                            // The parsed object replaces the default one, so the QR flag and
                            // refusal code set above survive only if the JSON carries them; a JSON
                            // null yields null and the next setter throws into the E100 path.
                            transactionResult = (TransactionResult) new Moshi.Builder().build().adapter(TransactionResult.class).fromJson(json);
                        }
                        // Transaction ID and amount from the body always overwrite whatever the
                        // JSON supplied.
                        transactionResult.setTransactionId(TransactionManager2.getParser(task.owner).parseTransactionId(body));
                        transactionResult.setAmount(amount == -1L ? TransactionManager2.getDefaultAmount(task.owner) : amount);
                        // Here a missing currency is resolved through the manager's state with a
                        // null argument, unlike the default used earlier.
                        if (currency == null) {
                            currency = TransactionManager2.getState(task.owner).resolveCurrency(null);
                        }
                        transactionResult.setCurrencyCode(currency.getCode());
                        // A null refusal code throws at the comparison below and ends in the E100
                        // error path.
                        String refusalCode = transactionResult.getRefusalCode();

                        int codeSeed = MaskSource.nextInt();
                        // ((~s | 0x5c2d) & (s | 0xffffa3d2)) is the complement of s XOR 0x5c2d,
                        // because 0xa3d2 is the 16-bit complement of 0x5c2d.
                        short codeBase = (short) ((~codeSeed | 0x5c2d) & (codeSeed | 0xffffa3d2));
                        short codeStep = (short) (MaskSource.nextInt() ^ 0xffffd518);
                        int[] codeCodePoints = new int[2];
                        CharStream codeStream = new CharStream("");
                        int codeLength = 0;
                        while (codeStream.hasMore()) {
                            int codePoint = codeStream.nextCodePoint();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            codeCodePoints[codeLength] = codec.encode(codeBase + codeLength + decoded - codeStep);
                            codeLength++;
                        }
                        // A matching refusal code copies five custom-message entries into the
                        // session's transaction data and then processes the auth data.
                        if (refusalCode.equalsIgnoreCase(new String(codeCodePoints, 0, codeLength))) {
                            SessionManager instance = SessionManager.getInstance();
                            // A null custom-message map throws on the first lookup and ends in the
                            // E100 error path.
                            Map<String, String> customMessage = transactionResult.getCustomMessage();

                            int firstSeed = EntropySource.nextInt();
                            short firstBase = (short) (~firstSeed & 0x4eef | ~0x4eef & firstSeed);
                            int[] firstCodePoints = new int[4];
                            CharStream firstStream = new CharStream("");
                            int firstLength = 0;
                            while (firstStream.hasMore()) {
                                int codePoint = firstStream.nextCodePoint();
                                CharCodec codec = CharCodec.forCodePoint(codePoint);
                                // Unlike the other loops, this one subtracts base plus index from
                                // the decoded code point.
                                firstCodePoints[firstLength] = codec.encode(codec.decode(codePoint) - (firstBase + firstLength));
                                firstLength++;
                            }
                            String firstPart = customMessage.get(new String(firstCodePoints, 0, firstLength));
                            // The map is fetched again before each lookup, so every key is read
                            // from whatever map the result returns at that moment.
                            customMessage = transactionResult.getCustomMessage();

                            int secondSeed = SeedStream.nextInt();
                            String secondKey = StringDecoder.decode("", (short) (~secondSeed & 0x3579 | ~0x3579 & secondSeed));
                            String secondPart = customMessage.get(secondKey);
                            customMessage = transactionResult.getCustomMessage();

                            short thirdBase = (short) (SeedGenerator.getSeedInt() ^ 0x328b);
                            int[] thirdCodePoints = new int[10];
                            CharStream thirdStream = new CharStream("");
                            int thirdLength = 0;
                            while (thirdStream.hasMore()) {
                                int codePoint = thirdStream.nextCodePoint();
                                CharCodec codec = CharCodec.forCodePoint(codePoint);
                                // ((~i | ~b) & (b | i)) is i XOR b, so each code point is shifted
                                // by its index XOR the base.
                                thirdCodePoints[thirdLength] = codec.encode(((~thirdLength | ~thirdBase) & (thirdBase | thirdLength)) + codec.decode(codePoint));
                                thirdLength++;
                            }
                            String thirdPart = customMessage.get(new String(thirdCodePoints, 0, thirdLength));
                            customMessage = transactionResult.getCustomMessage();

                            int fourthSeed = NoiseSource.nextInt();
                            // ((~s | 0x25e4) & (s | 0xffffda1b)) is the complement of s XOR
                            // 0x25e4, as 0xda1b complements 0x25e4 in 16 bits.
                            short fourthBase = (short) ((~fourthSeed | 0x25e4) & (fourthSeed | 0xffffda1b));
                            short fourthStep = (short) (NoiseSource.nextInt() ^ 0xffffe12e);
                            int[] fourthCodePoints = new int[15];
                            CharStream fourthStream = new CharStream("");
                            int fourthLength = 0;
                            while (fourthStream.hasMore()) {
                                int codePoint = fourthStream.nextCodePoint();
                                CharCodec codec = CharCodec.forCodePoint(codePoint);
                                fourthCodePoints[fourthLength] = codec.encode(codec.decode(codePoint) - (fourthBase + fourthLength) - fourthStep);
                                fourthLength++;
                            }
                            String fourthPart = customMessage.get(new String(fourthCodePoints, 0, fourthLength));
                            customMessage = transactionResult.getCustomMessage();

                            String fifthKey = PairKeyDecoder.decode("", (short) (SaltSource.nextInt() ^ 0x3321),
                                    (short) (SaltSource.nextInt() ^ 0x4d8e));
                            String fifthPart = customMessage.get(fifthKey);
                            // A key missing from the map leaves its slot in TransactionData2 null;
                            // the five values keep the order they were read in.
                            instance.setTransactionData(new TransactionData2(firstPart, secondPart, thirdPart, fourthPart, fifthPart));
                            try {
                                // A failure here does not stop reporting: the refusal code is
                                // replaced with a decoded fallback and the result is still
                                // delivered.
                                task.owner.processAuthData(TransactionManager2.getParser(task.owner).parseAuthData(body));
                            } catch (Exception e) {
                                short fallbackBase = (short) (SeedGenerator.getSeedInt() ^ 0x9bc);
                                int[] fallbackCodePoints = new int[2];
                                CharStream fallbackStream = new CharStream("");
                                int fallbackLength = 0;
                                while (fallbackStream.hasMore()) {
                                    int codePoint = fallbackStream.nextCodePoint();
                                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                                    int decoded = codec.decode(codePoint);
                                    // The shift is three times the base plus the index.
                                    fallbackCodePoints[fallbackLength] = codec.encode(fallbackBase + fallbackBase + fallbackBase + fallbackLength + decoded);
                                    fallbackLength++;
                                }
                                transactionResult.setRefusalCode(new String(fallbackCodePoints, 0, fallbackLength));
                                e.printStackTrace();
                            }
                        }
                        // This replaces the custom message with the body's parsed fields, so the
                        // five session values must be read before this line.
                        transactionResult.setCustomMessage(fields);
                        TransactionManager2.getCallback(task.owner).onCompleted(transactionResult);
                        SoftPosManager.getInstance().reportResult(transactionResult);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        TransactionManager2.getCallback(task.owner).onStartTransactionError(new SoftPosError(InternalErrorCodes.E100));
                        e2.printStackTrace();
                    } finally {
                        // The flag is cleared on this branch whether the result was delivered or
                        // an error was reported.
                        TransactionManager2.getState(task.owner).setInProgress(false);
                    }
                } else {
                    TransactionManager2 manager = task.owner;
                    // Online PIN branch: a new sale request is started using an amount read from
                    // one of the custom fields.
                    short keyBase = (short) (KeySource.nextInt() ^ 0x50d5);
                    int keySeed = KeySource.nextInt();
                    // ((~s | 0xffff9843) & (s | 0x67bc)) is s XOR 0x67bc, since 0x9843 complements
                    // 0x67bc in 16 bits.
                    short keyOffset = (short) ((~keySeed | 0xffff9843) & (keySeed | 0x67bc));
                    int[] keyCodePoints = new int[17];
                    CharStream keyStream = new CharStream("");
                    int keyLength = 0;
                    while (keyStream.hasMore()) {
                        int codePoint = keyStream.nextCodePoint();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        keyCodePoints[keyLength] = codec.encode(keyBase + keyLength + decoded + keyOffset);
                        keyLength++;
                    }
                    // A missing or non-numeric field makes Long.parseLong throw
                    // NumberFormatException, which is not caught here and leaves invoke.
                    long parseLong = Long.parseLong(fields.get(new String(keyCodePoints, 0, keyLength)));
                    String value = MtiType.Sale.getValue();
                    TransactionManager2.startTransaction(manager, new TransactionRequest2(parseLong, value, fields, null, false));
                    // The new request gets an empty kernel-data array before the task is finished;
                    // this branch leaves the in-progress flag as it is.
                    TransactionManager2.getRequest(task.owner).setKernelData(new byte[0]);
                    task.owner.dispatchFinish();
                }
            } else {
                SoftPosError softPosError = new SoftPosError();
                ErrorResponse errorResponse = ResponseErrorParser.parseError(response);
                // The error code is derived from both the sub code and the code in the parsed
                // error body.
                softPosError.setErrorCode(ResponseErrorParser.toErrorCode(errorResponse.getErrorSubCode(), errorResponse.getErrorCode()));
                // The flag is cleared before the callback runs, so the callback sees no
                // transaction in progress.
                TransactionManager2.getState(task.owner).setInProgress(false);
                TransactionManager2.getCallback(task.owner).onStartTransactionError(softPosError);
            }
        } else if (selector == 1) {
            Call call = (Call) objArr[0];
            Throwable t = (Throwable) objArr[1];
            // A cancelled call returns at once, leaving the in-progress flag set and the callback
            // unnotified.
            if (call.isCanceled()) {
                return null;
            }
            SoftPosLogger.logStackTrace(t, false);
            short failureBase = (short) (SeedGenerator.getSeedInt() ^ 0x549);
            int failureSeed = SeedGenerator.getSeedInt();
            // ((~s | 0xffff8644) & (s | 0x79bb)) is s XOR 0x79bb, since 0x8644 complements 0x79bb
            // in 16 bits.
            short failureStep = (short) ((~failureSeed | 0xffff8644) & (failureSeed | 0x79bb));
            int[] failureCodePoints = new int[28];
            CharStream failureStream = new CharStream("");
            int failureLength = 0;
            while (failureStream.hasMore()) {
                int codePoint = failureStream.nextCodePoint();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                // Each code point is shifted by (index times step) XOR the base.
                failureCodePoints[failureLength] = codec.encode((failureLength * failureStep ^ failureBase) + decoded);
                failureLength++;
            }
            SoftPosLogger.d(new String(failureCodePoints, 0, failureLength));
            SoftPosLogger.logStackTrace(t, false);
            TransactionManager2.getState(task.owner).setInProgress(false);
            // Every non-cancelled failure is reported as a timeout, whatever kind of throwable
            // caused it.
            TransactionManager2.getCallback(task.owner).onTimeout();
        }
        return null;
    }


}
