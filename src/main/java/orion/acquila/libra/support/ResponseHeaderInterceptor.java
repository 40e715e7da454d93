/*
 * An OkHttp interceptor that sends each request, inspects the response headers, and returns the
 * response unchanged. For requests whose path matches one of two built names, it checks a header
 * value against a key that PayloadCipher derives from the status code and device entropy. On a
 * mismatch it logs errors and calls refreshState on a SecurityTaskManager obtained by reflection.
 * For any path, it copies up to three header-derived values into default SharedPreferences under
 * one static lock: hsmValue, hib, and the server-to-local clock offset. intercept and dispatch
 * both enter through handleResponse. Names and texts are assembled at run time, mostly by
 * per-character CharCodec loops and a few by static decode helpers.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelriren.softpos.log.SoftPosLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Arrays;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Instances hold only the application Context and two labels; all per-response work happens in
 * handleResponse, so one instance can serve many calls.
 */
public class ResponseHeaderInterceptor implements Interceptor {

    /**
     * Used only inside the synchronized blocks to reach the default SharedPreferences for writes.
     */
    private final Context appContext;

    /**
     * Static, so one monitor is shared by every instance; it serializes the three
     * preference-writing blocks so calls on concurrent OkHttp threads don't interleave their edits
     * and commits.
     */
    private static final Object lock = new Object();

    /**
     * Filled once in the constructor by the first character loop; final, so fixed for the
     * instance's lifetime.
     */
    private final String firstLabel;

    private final String secondLabel;

    public ResponseHeaderInterceptor(Context context) {
        // Every label loop follows one pattern: seed helpers supply a base and step, and the short
        // cast keeps their low 16 bits. Each code point from CodePointReader is mapped to a value
        // by its CharCodec, shifted by a position-dependent offset and turned back into a
        // character. Here the offset is (index * step) ^ base: with step 3 and base 5, index 2
        // gets (6 ^ 5) = 3 added.
        short firstBase = (short) (MersenneRandom.nextInt() ^ 0x1765);
        short firstStep = (short) (MersenneRandom.nextInt() ^ 0x18);
        // The array bounds how many characters may be written; firstLen counts those actually
        // produced, and new String copies only that many.
        int[] firstChars = new int[9];
        CodePointReader firstReader = new CodePointReader("");
        int firstLen = 0;
        while (firstReader.hasNext()) {
            int codePoint = firstReader.next();
            // The codec is picked per code point, so characters of different kinds in one literal
            // can each use their own value mapping.
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            firstChars[firstLen] = codec.toChar(((firstLen * firstStep) ^ firstBase) + value);
            firstLen++;
        }
        this.firstLabel = new String(firstChars, 0, firstLen);

        // The mask has its upper 16 bits set, but after the short cast only the low 16 bits of the
        // XOR survive, so the result equals XOR with 0xfd6d.
        short secondBase = (short) (ScrambledRandom.nextInt2() ^ 0xfffffd6d);
        short secondStep = (short) ~(ScrambledRandom.nextInt2() ^ 0x136d);
        int[] secondChars = new int[13];
        CodePointReader secondReader = new CodePointReader("");
        int secondLen = 0;
        while (secondReader.hasNext()) {
            int codePoint = secondReader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            // The shift cycles through KeyTable.shifts by index modulo its length; with a
            // four-entry table, index 5 uses entry 1. That shift is XORed with twice the base plus
            // index times step.
            short shift = KeyTable.shifts[secondLen % KeyTable.shifts.length];
            secondChars[secondLen] = codec.toChar((shift ^ (secondBase + secondBase + secondLen * secondStep)) + value);
            secondLen++;
        }
        this.secondLabel = new String(secondChars, 0, secondLen);

        // The context is kept as given and is read later only to reach preferences.
        this.appContext = context;
    }


    /**
     * Proceeds with the chain, then runs independent header checks in a fixed order: the
     * path-gated key check, hsmValue, hib and the server time. It then returns the original
     * response. args[0] must be an Interceptor.Chain. Any Throwable, checked or not, goes through
     * rethrow, so it leaves the method unwrapped.
     */
    private Object handleResponse(int op, Object... args) {
        try {
            // only the interceptor's operation code is served
            if (op % (SeedProvider.currentSeed() ^ 0xeaea77f8) != 1) {
                // When the guard fails, no request is sent; intercept hands this null back as its
                // Response.
                return null;
            }
            final Interceptor.Chain chain = (Interceptor.Chain) args[0];
            // The request is sent before any header is read, so every check below sees this
            // chain's final response. Header handling never alters the response.
            final Response response = chain.proceed(chain.request());
            // URL.getPath yields the path without query or fragment, so path matching ignores
            // query parameters.
            String requestUrl = chain.request().url().url().getPath();

            short pathBase = (short) (StringDecryptor.getSeedInt() ^ 0x61d);
            int[] pathChars = new int[11];
            CodePointReader pathReader = new CodePointReader("");
            int pathLen = 0;
            while (pathReader.hasNext()) {
                int codePoint = pathReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                short shift = KeyTable.shifts[pathLen % KeyTable.shifts.length];
                pathChars[pathLen] = codec.toChar((shift ^ (pathBase + pathBase + pathLen)) + value);
                pathLen++;
            }
            // Matching is case-insensitive, and the second candidate path is built and tested only
            // when the first does not match.
            boolean matchesPath = requestUrl.equalsIgnoreCase(new String(pathChars, 0, pathLen));
            if (!matchesPath) {
                short altBase = (short) (SeededRandom.getSeedInt() ^ 0x1401);
                short altOffset = (short) (SeededRandom.getSeedInt() ^ 0x522b);
                int[] altChars = new int[8];
                CodePointReader altReader = new CodePointReader("");
                int altLen = 0;
                while (altReader.hasNext()) {
                    int codePoint = altReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    // This loop adds base, index and offset to each value; with base 2 and offset
                    // 3, index 4 adds 9.
                    altChars[altLen] = codec.toChar(altBase + altLen + value + altOffset);
                    altLen++;
                }
                matchesPath = requestUrl.equalsIgnoreCase(new String(altChars, 0, altLen));
            }
            // Only the two matching paths reach the key check; the header handling after this
            // block runs for every path.
            if (matchesPath) {
                Headers responseHeader = response.headers();
                short checkBase = (short) (SeedProvider.currentSeed() ^ 0x4a53);
                int[] checkChars = new int[13];
                CodePointReader checkReader = new CodePointReader("");
                int checkLen = 0;
                while (checkReader.hasNext()) {
                    int codePoint = checkReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    checkChars[checkLen] = codec.toChar(checkBase + checkLen + value);
                    checkLen++;
                }
                // OkHttp's Headers.get matches names case-insensitively and returns the last value
                // for the name, or null when it is absent, so this tests presence only.
                if (responseHeader.get(new String(checkChars, 0, checkLen)) != null) {
                    Headers header = response.headers();
                    int headerSeed = SeedSource.randomInt();
                    // Besides presence, the value under the name from CacheClearTask.decode must
                    // be non-empty before any key work starts.
                    if (!header.get(CacheClearTask.decode("", (short) ~(headerSeed ^ 0x1626),
                            (short) (SeedSource.randomInt() ^ 0xffffc069))).isEmpty()) {
                        // A new Initializer is made per response, so no cipher state carries over
                        // between calls.
                        PayloadCipher initializer = new Initializer();
                        Headers header1 = response.headers();
                        final String hostTimeStamp = header1.get(ReflectiveRunner2.decode("",
                                (short) (MersenneRandom.nextInt() ^ 0x66bf)));
                        // The value is split by position: the first 8 characters are the expected
                        // key and the rest is the time part. For 'ABCDEFGH0a1b', hostPublicKey is
                        // 'ABCDEFGH' and timeStamp is '0a1b'. A value shorter than 8 characters
                        // makes substring throw, and the outer catch rethrows that.
                        String timeStamp = hostTimeStamp.substring(8);
                        String hostPublicKey = hostTimeStamp.substring(0, 8);

                        // Starts false, so any exception while encrypting or deriving leaves the
                        // key unmatched and sends control into the refresh path.
                        boolean keyMatches = false;
                        try {
                            // The status code is encrypted as its decimal text; a 200 response
                            // encrypts the bytes of "200".
                            byte[] encryptPayload = initializer.encrypt(String.valueOf(response.code()).getBytes());

                            short payloadTagBase = (short) (SeedGenerator.getSeedInt() ^ 0xffffa556);
                            int[] payloadTagChars = new int[7];
                            CodePointReader payloadTagReader = new CodePointReader("");
                            int payloadTagLen = 0;
                            while (payloadTagReader.hasNext()) {
                                int codePoint = payloadTagReader.next();
                                CharCodec codec = CharCodec.forCodePoint(codePoint);
                                int value = codec.toValue(codePoint);
                                // This variant subtracts its offset: with base 4, index 1 loses 4
                                // + 4 + 1 = 9.
                                payloadTagChars[payloadTagLen] = codec.toChar(value - (payloadTagBase + payloadTagBase + payloadTagLen));
                                payloadTagLen++;
                            }
                            String payloadTag = new String(payloadTagChars, 0, payloadTagLen);

                            short payloadMessageBase = (short) (MersenneRandom.nextInt() ^ 0x35b5);
                            int[] payloadMessageChars = new int[9];
                            CodePointReader payloadMessageReader = new CodePointReader("");
                            int payloadMessageLen = 0;
                            while (payloadMessageReader.hasNext()) {
                                int codePoint = payloadMessageReader.next();
                                CharCodec codec = CharCodec.forCodePoint(codePoint);
                                int value = codec.toValue(codePoint);
                                payloadMessageChars[payloadMessageLen] = codec.toChar((payloadMessageBase ^ payloadMessageLen) + value);
                                payloadMessageLen++;
                            }
                            String payloadMessage = new String(payloadMessageChars, 0, payloadMessageLen);

                            // The encrypted status is logged under the tag and message from the
                            // two loops above.
                            SoftPosLogger.d(payloadTag, payloadMessage, encryptPayload);
                            // The derived key depends on device entropy, the encrypted status and
                            // the bytes parsed from timeStamp, so a change in any of the three
                            // changes the expected key.
                            byte[] baseKey = initializer.deriveSessionKey(Entropy.deviceEntropy, encryptPayload, SyncBytes.parseHexBytes(timeStamp));
                            // Arrays.equals compares lengths and every byte, so a derived key
                            // whose length differs from the key bytes never matches. The
                            // 8-character key uses the platform charset via getBytes.
                            keyMatches = Arrays.equals(hostPublicKey.getBytes(), baseKey);
                        } catch (Throwable e) {
                            // Failures here are logged, not thrown, so a failed key check never
                            // fails the HTTP call itself.
                            SoftPosLogger.logStackTrace(e, false);
                        }
                        // On a mismatch the code writes two error logs, then calls a static
                        // no-argument method found by reflection and tells its result to
                        // refreshState.
                        if (!keyMatches) {
                            try {
                                int errorTagSeed = ScrambledRandom.nextInt2();
                                int errorTagSeed2 = ScrambledRandom.nextInt2();
                                String errorTag = TextDecoder.decode("", (short) ~(errorTagSeed ^ 0x4669),
                                        (short) ~(errorTagSeed2 ^ 0x439a));
                                int errorMessageSeed = StringDecryptor.getSeedInt();
                                String errorMessage = MessageDecoder.decode("", (short) (errorMessageSeed ^ 0x7751),
                                        (short) (StringDecryptor.getSeedInt() ^ 0x2938));
                                // The failure goes once through android.util.Log and once more
                                // below through SoftPosLogger.e with its two flags.
                                Log.e(errorTag, errorMessage);

                                short reportTagBase = (short) ~(ScrambledRandom.nextInt2() ^ 0x180f);
                                int[] reportTagChars = new int[7];
                                CodePointReader reportTagReader = new CodePointReader("");
                                int reportTagLen = 0;
                                while (reportTagReader.hasNext()) {
                                    int codePoint = reportTagReader.next();
                                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                                    int value = codec.toValue(codePoint);
                                    // Three times the base plus the index is added: base 2 at
                                    // index 3 adds 9.
                                    reportTagChars[reportTagLen] = codec.toChar(reportTagBase + reportTagBase + reportTagBase + reportTagLen + value);
                                    reportTagLen++;
                                }
                                String reportTag = new String(reportTagChars, 0, reportTagLen);

                                short reportMessageBase = (short) (SeedSource.randomInt() ^ 0xffff9b27);
                                int[] reportMessageChars = new int[11];
                                CodePointReader reportMessageReader = new CodePointReader("");
                                int reportMessageLen = 0;
                                while (reportMessageReader.hasNext()) {
                                    int codePoint = reportMessageReader.next();
                                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                                    int value = codec.toValue(codePoint);
                                    reportMessageChars[reportMessageLen] = codec.toChar(value - (reportMessageBase + reportMessageBase + reportMessageBase + reportMessageLen));
                                    reportMessageLen++;
                                }
                                String reportMessage = new String(reportMessageChars, 0, reportMessageLen);

                                SoftPosLogger.e(reportTag, reportMessage, false, true);

                                short classNameBase = (short) (SeededRandom.getSeedInt() ^ 0x6bf6);
                                int[] classNameChars = new int[25];
                                CodePointReader classNameReader = new CodePointReader("");
                                int classNameLen = 0;
                                while (classNameReader.hasNext()) {
                                    int codePoint = classNameReader.next();
                                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                                    int value = codec.toValue(codePoint);
                                    classNameChars[classNameLen] = codec.toChar(classNameBase + classNameBase + classNameLen + value);
                                    classNameLen++;
                                }
                                // Class.forName loads by the built name; an unknown name throws
                                // ClassNotFoundException, which the catch below logs.
                                Class<?> managerClass = Class.forName(new String(classNameChars, 0, classNameLen));
                                // Empty arrays select and call the no-argument overload.
                                Class<?>[] parameterTypes = new Class<?>[0];
                                Object[] invokeArgs = new Object[0];

                                short methodNameBase = (short) (SeedGenerator.getSeedInt() ^ 0xffffa7c9);
                                int[] methodNameChars = new int[2];
                                CodePointReader methodNameReader = new CodePointReader("");
                                int methodNameLen = 0;
                                while (methodNameReader.hasNext()) {
                                    int codePoint = methodNameReader.next();
                                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                                    int value = codec.toValue(codePoint);
                                    // The offset is base ^ index and is subtracted: base 6 at
                                    // index 1 subtracts 7.
                                    methodNameChars[methodNameLen] = codec.toChar(value - (methodNameBase ^ methodNameLen));
                                    methodNameLen++;
                                }
                                // getDeclaredMethod finds the method in the class itself,
                                // including private ones, but not inherited ones.
                                Method method = managerClass.getDeclaredMethod(new String(methodNameChars, 0, methodNameLen), parameterTypes);
                                final Object invoke;
                                try {
                                    // setAccessible allows a private target; invoke with a null
                                    // receiver works only for a static method.
                                    method.setAccessible(true);
                                    invoke = method.invoke(null, invokeArgs);
                                } catch (final InvocationTargetException e) {
                                    // Unwrapping the cause makes the catch below log the exception
                                    // raised inside the method, not the reflection wrapper. A
                                    // result of another type fails the SecurityTaskManager cast
                                    // and is logged the same way.
                                    throw e.getCause();
                                }
                                ((SecurityTaskManager) invoke).refreshState();
                            } catch (Throwable e) {
                                // Every failure in the mismatch path is logged and swallowed,
                                // including reflection errors. Processing then continues with the
                                // header checks below.
                                SoftPosLogger.logStackTrace(e, false);
                            }
                        }
                    }
                }
            }

            // From here the checks run for every path, whether or not the key check ran.
            Headers header1 = response.headers();
            short presenceBase = (short) (SeedProvider.currentSeed() ^ 0x5de8);
            int[] presenceChars = new int[15];
            CodePointReader presenceReader = new CodePointReader("");
            int presenceLen = 0;
            while (presenceReader.hasNext()) {
                int codePoint = presenceReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                short shift = KeyTable.shifts[presenceLen % KeyTable.shifts.length];
                // The position offset is shift ^ (base + index) and is subtracted from each value.
                presenceChars[presenceLen] = codec.toChar(value - (shift ^ (presenceBase + presenceLen)));
                presenceLen++;
            }
            // Three names are built in turn: one header's presence gates the block and a second
            // must be non-empty. Only then is the value read under a third.
            if (header1.get(new String(presenceChars, 0, presenceLen)) != null) {
                Headers header = response.headers();
                short emptyCheckBase = (short) (SeedSource.randomInt() ^ 0xfffffe4b);
                short emptyCheckStep = (short) ~(SeedSource.randomInt() ^ 0x886);
                int[] emptyCheckChars = new int[15];
                CodePointReader emptyCheckReader = new CodePointReader("");
                int emptyCheckLen = 0;
                while (emptyCheckReader.hasNext()) {
                    int codePoint = emptyCheckReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    emptyCheckChars[emptyCheckLen] = codec.toChar(value - (emptyCheckLen * emptyCheckStep ^ emptyCheckBase));
                    emptyCheckLen++;
                }
                // An empty value under this name skips storing hsmValue entirely.
                if (!header.get(new String(emptyCheckChars, 0, emptyCheckLen)).isEmpty()) {
                    Headers headers = response.headers();
                    short valueNameBase = (short) (SeedSource.randomInt() ^ 0xffffe9d0);
                    short valueNameStep = (short) ~(SeedSource.randomInt() ^ 0x7e80);
                    int[] valueNameChars = new int[15];
                    CodePointReader valueNameReader = new CodePointReader("");
                    int valueNameLen = 0;
                    while (valueNameReader.hasNext()) {
                        int codePoint = valueNameReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        short shift = KeyTable.shifts[valueNameLen % KeyTable.shifts.length];
                        valueNameChars[valueNameLen] = codec.toChar(value - (shift ^ (valueNameLen * valueNameStep + valueNameBase)));
                        valueNameLen++;
                    }
                    // hsmValue may be null if its header is absent; on Android, putString with
                    // null removes the key.
                    String hsmValue = headers.get(new String(valueNameChars, 0, valueNameLen));
                    // The edit, commit and log run as one unit, so two responses cannot interleave
                    // their writes.
                    synchronized (lock) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                        short prefKeyBase = (short) (SeedProvider.currentSeed() ^ 0x438b);
                        short prefKeyStep = (short) (SeedProvider.currentSeed() ^ 0x3691);
                        int[] prefKeyChars = new int[15];
                        CodePointReader prefKeyReader = new CodePointReader("");
                        int prefKeyLen = 0;
                        while (prefKeyReader.hasNext()) {
                            int codePoint = prefKeyReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int value = codec.toValue(codePoint);
                            // Same offset form as the constructor's first loop: (index * step) ^
                            // base, added.
                            prefKeyChars[prefKeyLen] = codec.toChar(((prefKeyLen * prefKeyStep) ^ prefKeyBase) + value);
                            prefKeyLen++;
                        }
                        // commit writes synchronously, so the stored value is in place before the
                        // log below.
                        editor.putString(new String(prefKeyChars, 0, prefKeyLen), hsmValue).commit();

                        short logTagBase = (short) ~(SeedGenerator.getSeedInt() ^ 0x6417);
                        short logTagStep = (short) ~(SeedGenerator.getSeedInt() ^ 0x231e);
                        int[] logTagChars = new int[7];
                        CodePointReader logTagReader = new CodePointReader("");
                        int logTagLen = 0;
                        while (logTagReader.hasNext()) {
                            int codePoint = logTagReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int value = codec.toValue(codePoint);
                            short shift = KeyTable.shifts[logTagLen % KeyTable.shifts.length];
                            logTagChars[logTagLen] = codec.toChar((shift ^ (logTagBase + logTagBase + logTagLen * logTagStep)) + value);
                            logTagLen++;
                        }
                        String logTag = new String(logTagChars, 0, logTagLen);
                        // The message is the built prefix followed by hsmValue; a null hsmValue
                        // appends the text null.
                        StringBuilder builder = new StringBuilder();

                        short logMessageBase = (short) ~(SeedSource.randomInt() ^ 0x18e1);
                        int[] logMessageChars = new int[15];
                        CodePointReader logMessageReader = new CodePointReader("");
                        int logMessageLen = 0;
                        while (logMessageReader.hasNext()) {
                            int codePoint = logMessageReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int value = codec.toValue(codePoint);
                            short shift = KeyTable.shifts[logMessageLen % KeyTable.shifts.length];
                            logMessageChars[logMessageLen] = codec.toChar((shift ^ (logMessageBase + logMessageBase + logMessageLen)) + value);
                            logMessageLen++;
                        }
                        SoftPosLogger.d(logTag, builder.append(new String(logMessageChars, 0, logMessageLen)).append(hsmValue).toString());
                    }
                }
            }

            Headers headers = response.headers();
            // The name is built by adding base, offset and index to each value; with base 10 and
            // offset 20, index 3 adds 33.
            short hibNameBase = (short) ~(SeedSource.randomInt() ^ 0x5157);
            short hibNameOffset = (short) ~(SeedSource.randomInt() ^ 0x43c2);
            int[] hibNameChars = new int[19];
            CodePointReader hibNameReader = new CodePointReader("");
            int hibNameLen = 0;
            while (hibNameReader.hasNext()) {
                int codePoint = hibNameReader.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.toValue(codePoint);
                hibNameChars[hibNameLen] = codec.toChar(hibNameBase + hibNameLen + value + hibNameOffset);
                hibNameLen++;
            }
            final String hib = headers.get(new String(hibNameChars, 0, hibNameLen));
            // Null and empty are both skipped. Any other value must parse as a decimal int, or
            // NumberFormatException reaches the outer catch and is rethrown from intercept.
            if (null != hib && !hib.isEmpty()) {
                synchronized (lock) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                    short hibKeyBase = (short) (SeededRandom.getSeedInt() ^ 0x7935);
                    int[] hibKeyChars = new int[19];
                    CodePointReader hibKeyReader = new CodePointReader("");
                    int hibKeyLen = 0;
                    while (hibKeyReader.hasNext()) {
                        int codePoint = hibKeyReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        hibKeyChars[hibKeyLen] = codec.toChar(hibKeyBase + hibKeyLen + value);
                        hibKeyLen++;
                    }
                    // apply queues the disk write, unlike the commit calls elsewhere; the
                    // in-memory preferences update at once.
                    editor.putInt(new String(hibKeyChars, 0, hibKeyLen), Integer.parseInt(hib)).apply();

                    short hibTagBase = (short) ~(SeedSource.randomInt() ^ 0x7db4);
                    short hibTagOffset = (short) ~(SeedSource.randomInt() ^ 0x2fa4);
                    int[] hibTagChars = new int[7];
                    CodePointReader hibTagReader = new CodePointReader("");
                    int hibTagLen = 0;
                    while (hibTagReader.hasNext()) {
                        int codePoint = hibTagReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        // This offset adds base and index but subtracts hibTagOffset: base 8,
                        // offset 5 at index 2 adds 5.
                        hibTagChars[hibTagLen] = codec.toChar(hibTagBase + hibTagLen + value - hibTagOffset);
                        hibTagLen++;
                    }
                    String hibTag = new String(hibTagChars, 0, hibTagLen);
                    // The log text is a decoded prefix followed by the raw hib string.
                    SoftPosLogger.d(hibTag, ReflectiveRunner2.decode("",
                            (short) (SeedProvider.currentSeed() ^ 0x3a78)) + hib);
                }
            }

            // isSuccessful holds for status codes 200 to 299, so a clock offset is taken only from
            // successful responses.
            if (response.isSuccessful()) {
                Headers headers1 = response.headers();
                short timeNameBase = (short) (SeedSource.randomInt() ^ 0xffffbe35);
                int[] timeNameChars = new int[9];
                CodePointReader timeNameReader = new CodePointReader("");
                int timeNameLen = 0;
                while (timeNameReader.hasNext()) {
                    int codePoint = timeNameReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    timeNameChars[timeNameLen] = codec.toChar(value - (timeNameBase + timeNameBase + timeNameLen));
                    timeNameLen++;
                }
                // As with hsmValue, presence and non-emptiness are checked under separately built
                // names before the value is read under a third.
                String timesch = headers1.get(new String(timeNameChars, 0, timeNameLen));
                if (timesch != null) {
                    Headers headers2 = response.headers();
                    short timeCheckBase = (short) (SeedGenerator.getSeedInt() ^ 0xffffd7fa);
                    int[] timeCheckChars = new int[9];
                    CodePointReader timeCheckReader = new CodePointReader("");
                    int timeCheckLen = 0;
                    while (timeCheckReader.hasNext()) {
                        int codePoint = timeCheckReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int value = codec.toValue(codePoint);
                        timeCheckChars[timeCheckLen] = codec.toChar((timeCheckLen ^ timeCheckBase) + value);
                        timeCheckLen++;
                    }
                    if (!headers2.get(new String(timeCheckChars, 0, timeCheckLen)).isEmpty()) {
                        // Wrapping the millis in a Timestamp and calling getTime returns the same
                        // millisecond value.
                        long currentTimestamp = new Timestamp(System.currentTimeMillis()).getTime();
                        short stampNameBase = (short) (StringDecryptor.getSeedInt() ^ 0x779c);
                        short stampNameOffset = (short) (StringDecryptor.getSeedInt() ^ 0x5ef3);
                        int[] stampNameChars = new int[9];
                        CodePointReader stampNameReader = new CodePointReader("");
                        int stampNameLen = 0;
                        while (stampNameReader.hasNext()) {
                            int codePoint = stampNameReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int value = codec.toValue(codePoint);
                            stampNameChars[stampNameLen] = codec.toChar(value - (stampNameBase + stampNameLen) - stampNameOffset);
                            stampNameLen++;
                        }
                        // The header must hold decimal milliseconds. A missing header or
                        // non-numeric text throws, and the exception is rethrown from intercept
                        // before anything is stored.
                        long headerTimeStamp = Long.parseLong(response.header(new String(stampNameChars, 0, stampNameLen)));
                        // A positive offset means the server clock is ahead: a header value of
                        // 1000500 against a local 1000000 stores 500.
                        long timeStampDiff = headerTimeStamp - currentTimestamp;
                        synchronized (lock) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
                            short diffKeyBase = (short) (MersenneRandom.nextInt() ^ 0x9a);
                            short diffKeyOffset = (short) (MersenneRandom.nextInt() ^ 0x7b17);
                            int[] diffKeyChars = new int[14];
                            CodePointReader diffKeyReader = new CodePointReader("");
                            int diffKeyLen = 0;
                            while (diffKeyReader.hasNext()) {
                                int codePoint = diffKeyReader.next();
                                CharCodec codec = CharCodec.forCodePoint(codePoint);
                                int value = codec.toValue(codePoint);
                                diffKeyChars[diffKeyLen] = codec.toChar(value - (diffKeyBase + diffKeyLen) + diffKeyOffset);
                                diffKeyLen++;
                            }
                            // commit replaces any earlier offset under this key.
                            editor.putLong(new String(diffKeyChars, 0, diffKeyLen), timeStampDiff).commit();
                        }
                    }
                }
            }
            // The response from chain.proceed comes back even when inner checks fail silently in
            // their own catch blocks.
            return response;
        } catch (Throwable t) {
            // Checked exceptions such as IOException from chain.proceed leave unchanged, matching
            // intercept's throws IOException clause.
            throw rethrow(t);
        }
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        // The fixed code 18466 is tested by the guard at the top of handleResponse, and the chain
        // is passed as the only argument.
        return (Response) this.handleResponse(18466, new Object[]{chain});
    }

    /**
     * Same entry with a caller-chosen code. When the guard passes, args[0] must be an
     * Interceptor.Chain, or the ClassCastException is rethrown.
     */
    public Object dispatch(int op, Object... args) {
        return handleResponse(op, args);
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw rethrow(t) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
