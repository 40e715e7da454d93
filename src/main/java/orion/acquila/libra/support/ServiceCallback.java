/*
 * Handles the Retrofit outcome of a DeviceInfoUploadTask's SafetyNetRequest call and reports to
 * that task's listener. A transport failure is reported as progress for one recognised exception
 * class, or otherwise as E101. A response is first checked for a numeric header of at least 10998,
 * and E133 is reported if the check fails. A successful body then either starts attestation with
 * its nonce through task.safetyNet or passes the nonce straight to the listener. Both callbacks
 * route through one dispatch switch whose case depends on a value derived from PcgRandom.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ServiceCallback implements Callback<SafetyNetRequest> {

    /**
     * Upload task that supplies the listener and the SafetyNet attester used below; the
     * constructor sets it once.
     */
    final DeviceInfoUploadTask task;

    ServiceCallback(final DeviceInfoUploadTask this$0) {
        task = this$0;
    }

    private Object dispatch(int opcode, Object... args) {
        switch (opcode % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 1: {
                Call<SafetyNetRequest> call = (Call<SafetyNetRequest>) args[0];
                Throwable t = (Throwable) args[1];
                // A cancelled call produces no log and no listener callback.
                if (!call.isCanceled()) {
                    SoftPosLogger.logStackTrace(t, false);
                    String name = t.getClass().getName();
                    int nameSeed = MersenneRandom.nextInt();
                    String name1 = NameCipher.decode("", (short) (~nameSeed & ~0x1556 | 0x1556 & nameSeed));
                    // The throwable's fully qualified class name is compared case-insensitively
                    // with a decoded name to pick the reporting path.
                    if (name.equalsIgnoreCase(name1)) {
                        String tag = getClass().getSimpleName();
                        int msgKey = LcgRandom.nextInt();
                        int msgKey2 = LcgRandom.nextInt();
                        short msgKey15 = (short) (~msgKey & 0x43B7 | ~0x43B7 & msgKey);
                        short msgKey16 = (short) (~msgKey2 & 0x335B | ~0x335B & msgKey2);
                        String prefix = StartTransactionTask.decodeText("", msgKey15, msgKey16);
                        SoftPosLogger.e(tag, prefix + t.getClass().getName(), false);
                        StringBuilder builder = new StringBuilder().append(t.getClass().getName());
                        short key = (short) (SeededRandom.getSeedInt() ^ 0x6137);
                        int stepSeed = SeededRandom.getSeedInt();
                        short step = (short) ((~stepSeed | 0xffff9d91) & (stepSeed | 0x626e));
                        int charCount2 = 0;
                        int[] decoded2 = new int[27];
                        // decode the embedded message suffix
                        CharCursor cursor2 = new CharCursor("");
                        while (cursor2.hasNext()) {
                            int ch = cursor2.nextChar();
                            IntCodec codec = IntCodec.select(ch);
                            int decoded = codec.decrement(ch);
                            short tableKey = KeyTable.keyTable[charCount2 % KeyTable.keyTable.length];
                            int offset = charCount2 * step + key;
                            // The table key is chosen by position modulo the table length, so it
                            // repeats cyclically. For example, with a four-entry table, index 5
                            // reuses entry 1.
                            decoded2[charCount2] = codec.increment(decoded - (tableKey ^ offset));
                            charCount2++;
                        }
                        // For the recognised exception, the listener gets onProgress with 15 for
                        // both numeric arguments, and a message made of the class name followed by
                        // a decoded suffix, instead of an error code.
                        task.listener.onProgress(15, 15, builder.append(new String(decoded2, 0, charCount2)).toString());
                    } else {
                        // Any other exception logs its stack trace a second time, because the
                        // first call above runs for both branches. It then reports E101 with the
                        // localized message, which Throwable allows to be null.
                        SoftPosLogger.logStackTrace(t, false);
                        task.listener.onErrorCode(InternalErrorCodes.E101,
                                t.getLocalizedMessage());
                    }
                }
                break;
            }
            case 2: {
                Call<SafetyNetRequest> call = (Call<SafetyNetRequest>) args[0];
                Response<SafetyNetRequest> response = (Response<SafetyNetRequest>) args[1];

                Headers headers = response.headers();
                short headerKey = (short) (StringDecryptor.getSeedInt() ^ 0x5047);
                int headerSeed = StringDecryptor.getSeedInt();
                short headerStep = (short) ((~headerSeed | 0xffffcecf) & (headerSeed | 0x3130));
                int[] headerChars = new int[7];
                int headerCount = 0;
                // decode the embedded header name
                CharCursor headerCursor = new CharCursor("");
                while (headerCursor.hasNext()) {
                    int ch = headerCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    headerChars[headerCount] = codec.increment((headerCount * headerStep ^ headerKey) + codec.decrement(ch));
                    headerCount++;
                }
                // headers.get returns null when the header is absent, and the check below treats
                // that as a rejection.
                String tracerKey = headers.get(new String(headerChars, 0, headerCount));

                // The header must be a decimal integer of at least 10998, so 10997 is rejected and
                // 10998 passes. A non-numeric value makes Integer.parseInt throw
                // NumberFormatException out of this method. The check runs before isSuccessful, so
                // an error response without the header reports E133 rather than its parsed error.
                if (tracerKey == null || tracerKey.isEmpty() || Integer.parseInt(tracerKey) < 10998) {
                    task.listener.onErrorCode(InternalErrorCodes.E133, InternalErrorCodes.E133.getDesc());
                    break;
                }

                SafetyNetRequest request = response.body();
                // A successful status alone is not enough. A null body falls to the error branch,
                // where parseError meets no error body and returns an empty ErrorResponse.
                if (response.isSuccessful() && request != null) {
                    SoftPosLogger.d(TextCipher.decode("", (short) (PcgRandom.nextInt() ^ 0x4da0), (short) (PcgRandom.nextInt() ^ 0xb30))
                            + request.getNonce());
                    StringBuilder builder = new StringBuilder();
                    int mainSeed = SplitMixRandom.nextInt();
                    short mainKey = (short) (~mainSeed & ~0x6113 | 0x6113 & mainSeed);
                    int[] mainChars = new int[21];
                    int mainCount = 0;
                    CharCursor mainCursor = new CharCursor("");
                    while (mainCursor.hasNext()) {
                        int ch = mainCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int decoded = codec.decrement(ch);
                        short tableKey = KeyTable.keyTable[mainCount % KeyTable.keyTable.length];
                        int mixed = tableKey ^ (mainKey + mainKey + mainCount);
                        mainChars[mainCount] = codec.increment(mixed + decoded);
                        mainCount++;
                    }
                    StringBuilder main = builder.append(new String(mainChars, 0, mainCount));
                    String endpoint;
                    // Picks one of two decoded labels for the debug log according to SafetyNet
                    // support; the same flag decides the action below.
                    if (request.isSafetyNetSupported()) {
                        int keySeed = PcgRandom.nextInt();
                        short endpointKey = (short) (~keySeed & 0x30b4 | ~0x30b4 & keySeed);
                        int stepSeed = PcgRandom.nextInt();
                        short endpointStep = (short) ((~stepSeed | 0xffff9626) & (stepSeed | 0x69d9));
                        int[] decoded1 = new int[4];
                        int charCount = 0;
                        CharCursor cursor = new CharCursor("");
                        while (cursor.hasNext()) {
                            int ch = cursor.nextChar();
                            IntCodec codec = IntCodec.select(ch);
                            int decoded = codec.decrement(ch);
                            decoded1[charCount] = codec.increment(endpointKey + charCount + decoded + endpointStep);
                            charCount++;
                        }
                        endpoint = new String(decoded1, 0, charCount);
                    } else {
                        int keySeed = WellRandom.nextInt();
                        short endpointKey = (short) ((~keySeed | 0x7a26) & (keySeed | 0xffff85d9));
                        int[] decoded1 = new int[5];
                        int charCount = 0;
                        CharCursor cursor = new CharCursor("");
                        while (cursor.hasNext()) {
                            int ch = cursor.nextChar();
                            IntCodec codec = IntCodec.select(ch);
                            int decoded = codec.decrement(ch);
                            decoded1[charCount] = codec.increment(endpointKey + charCount + decoded);
                            charCount++;
                        }
                        endpoint = new String(decoded1, 0, charCount);
                    }
                    SoftPosLogger.d(main.append(endpoint).toString());
                    if (request.isSafetyNetSupported()) {
                        // With SafetyNet supported, the nonce goes to task.safetyNet.attest
                        // together with the listener. Otherwise the listener receives the nonce
                        // and an empty second argument at once.
                        task.safetyNet.attest(request.getNonce(), task.listener);
                    } else {
                        task.listener.onResult(request.getNonce(), "");
                    }
                } else {
                    ErrorResponse error = ResponseErrorParser.parseError(response);
                    // Reports the server error as onProgress with the sub-code first, then the
                    // code, then the message, the same order LogCallback uses for onFailure.
                    task.listener.onProgress(error.getErrorSubCode(), error.getErrorCode(), error.getMessage());
                }
                break;
            }
        }
        return null;
    }

    public Object invoke(int i, Object... args) {
        return this.dispatch(i, args);
    }

    @Override
    public void onFailure(Call<SafetyNetRequest> call, Throwable t) {
        this.dispatch(14773, call, t);
    }

    @Override
    public void onResponse(Call<SafetyNetRequest> call, Response<SafetyNetRequest> response) {
        this.dispatch(23391, call, response);
    }


    /**
     * Returns an empty string; the log tags here use getClass().getSimpleName() instead.
     */
    public String getSimpleName() {
        return "";
    }
}
