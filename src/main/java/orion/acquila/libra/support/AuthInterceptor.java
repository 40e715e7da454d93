/*
 * Adds session authentication headers to OkHttp requests whose URL contains a marker text, and
 * records a nonce that the server sends back. intercept reads the current session from
 * SessionManager and gets a header value from a method looked up by reflection and called with
 * that session. It attaches the session id and that value as two headers, then stores any numeric
 * nonce from the response through SessionManager. toHeaderValue fills the static derivedKey while
 * it is null, then packs device id, session id and nonce into 24 bytes, pads them, runs them
 * through CryptoEngine.decode and returns hex. Header names, log labels and class names are
 * rebuilt at run time from CharCursor input with per-position key arithmetic.
 */
package orion.acquila.libra.support;

import android.util.Log;

import com.pelriren.softpos.log.SoftPosLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    /**
     * Static, so it is shared by every instance. It is logged as hex and passed as the salt
     * argument of computeMac when derivedKey is first computed.
     */
    public static byte[] salt = null;
    /**
     * Static and shared by every instance; its longToBytes result fills bytes 0 to 7 of the
     * 24-byte auth block.
     */
    public static long deviceId = 0;
    /**
     * Null until toHeaderValue computes it. Once it is set, every instance skips the derivation
     * and its log lines.
     */
    public static byte[] derivedKey = null;
    /**
     * Supplies the session in intercept and receives setNonce when a response carries a new nonce.
     */
    private SessionManager database;
    /**
     * Provides computeMac for the key derivation and decode for transforming the padded auth
     * block.
     */
    private CryptoEngine cryptoModule;
    /**
     * Gates the session log lines and stack-trace logging in intercept; toHeaderValue logs through
     * Log.d whatever this is set to.
     */
    private boolean logEnabled;

    public AuthInterceptor(SessionManager database, CryptoEngine cryptoModule, boolean logEnabled) {
        this.database = database;
        this.cryptoModule = cryptoModule;
        this.logEnabled = logEnabled;
    }

    /**
     * A null session throws NullPointerException at the first getter call. Example: with deviceId
     * 1, session id 2, next nonce 0 and nonce 5, the block holds the bytes of 1, 2 and 5 in that
     * order, because a zero next nonce falls back to getNonce.
     */
    private String toHeaderValue(SessionState2 session) throws Throwable {
        if (derivedKey == null) {
            int deviceSeed = LogSeed.value();
            // This is the bitwise complement of the seed XOR 0xd60, kept to 16 bits by the short
            // cast.
            short deviceKey = (short) (~deviceSeed & ~0xd60 | 0xd60 & deviceSeed);
            int[] deviceLabel = new int[14];
            CharCursor deviceCursor = new CharCursor("");
            int deviceLength = 0;
            while (deviceCursor.hasNext()) {
                int codePoint = deviceCursor.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                // Each output code point is the decoded input minus twice the key plus its
                // position, re-encoded with the codec that read it.
                deviceLabel[deviceLength] = codec.encode(codec.decode(codePoint) - (deviceKey + deviceKey + deviceLength));
                // This loop adds 1 to deviceLength with XOR and carry steps, so deviceLength is
                // also the write index for the next character.
                int carry = 1;
                while (carry != 0) {
                    int sum = deviceLength ^ carry;
                    carry = (deviceLength & carry) << 1;
                    deviceLength = sum;
                }
            }
            Log.d(getClass().getSimpleName(), new String(deviceLabel, 0, deviceLength) + Long.toString(deviceId));

            int saltSeed = SaltSeed.value();
            // This is the complement of saltSeed XOR 0x552a, truncated to 16 bits.
            short saltKey = (short) (~saltSeed & ~0x552a | 0x552a & saltSeed);
            int[] saltLabel = new int[18];
            CharCursor saltCursor = new CharCursor("");
            int saltLength = 0;
            while (saltCursor.hasNext()) {
                int codePoint = saltCursor.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                int offset = saltKey ^ saltLength;
                // (offset & decoded) + (decoded | offset) equals offset + decoded, so each
                // character is shifted up by the key XOR its position.
                saltLabel[saltLength] = codec.encode((offset & decoded) + (decoded | offset));
                int carry = 1;
                while (carry != 0) {
                    int sum = saltLength ^ carry;
                    carry = (saltLength & carry) << 1;
                    saltLength = sum;
                }
            }
            Log.d(getClass().getSimpleName(), new String(saltLabel, 0, saltLength) + DataCodec.bytesToUpperHex(salt));

            int ksnSeed = HeaderSeed.value();
            // This equals ksnSeed XOR 0x7ae3 in the low 16 bits, because 0xffff851c and 0x7ae3 are
            // complements there.
            short ksnKey = (short) ((~ksnSeed | 0xffff851c) & (ksnSeed | 0x7ae3));
            short ksnShift = (short) (HeaderSeed.value() ^ 0x770e);
            int[] ksnLabel = new int[21];
            CharCursor ksnCursor = new CharCursor("");
            int ksnLength = 0;
            while (ksnCursor.hasNext()) {
                int codePoint = ksnCursor.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                int offset = ksnKey;
                int addend = ksnLength;
                // Adds the position to the key by carry propagation; ksnShift is subtracted as
                // well below.
                while (addend != 0) {
                    int sum = offset ^ addend;
                    addend = (addend & offset) << 1;
                    offset = sum;
                }
                ksnLabel[ksnLength] = codec.encode(decoded - offset - ksnShift);
                int carry = 1;
                while (carry != 0) {
                    int sum = ksnLength ^ carry;
                    carry = (ksnLength & carry) << 1;
                    ksnLength = sum;
                }
            }
            Log.d(getClass().getSimpleName(), new String(ksnLabel, 0, ksnLength) + DataCodec.bytesToUpperHex(session.getKsn()));
            // Derives the key from the session's encrypted data, the shared salt and the KSN, with
            // IntConstants.seven first and 16 last. The result stays in the static field for all
            // later calls.
            derivedKey = cryptoModule.computeMac(IntConstants.seven, session.getEncSessionData(), salt, session.getKsn(), 16);

            int keySeed = LabelSeed.value();
            short keyBase = (short) ((~keySeed | 0xffff8cf8) & (keySeed | 0x7307));
            int keyMaskSeed = LabelSeed.value();
            // XOR of the seed with 0x7415, written out as bit operations.
            short keyMask = (short) (~keyMaskSeed & 0x7415 | ~0x7415 & keyMaskSeed);
            int[] keyLabel = new int[11];
            CharCursor keyCursor = new CharCursor("");
            int keyLength = 0;
            while (keyCursor.hasNext()) {
                int codePoint = keyCursor.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int value = codec.decode(codePoint) - (keyBase + keyLength);
                int addend = keyMask;
                // Adds keyMask to value by carry propagation.
                while (addend != 0) {
                    int sum = value ^ addend;
                    addend = (value & addend) << 1;
                    value = sum;
                }
                keyLabel[keyLength] = codec.encode(value);
                // (n | 1) + (n & 1) equals n + 1 for any n, which advances the index.
                keyLength = (keyLength | 1) + (keyLength & 1);
            }
            Log.d(getClass().getSimpleName(), new String(keyLabel, 0, keyLength) + derivedKey);
        }
        // Layout of the 24 bytes: device id at offset 0, session id at 8, nonce at 16. The copies
        // below assume each longToBytes result is 8 bytes.
        byte[] auth = new byte[24];
        byte[] did = DataCodec.longToBytes(deviceId);
        byte[] sid = DataCodec.longToBytes(session.getSessionId());
        // A zero next nonce is treated as none pending, so the current nonce is used; a genuine
        // next nonce of 0 cannot be told apart from none.
        long nonce = (session.getNextNonce() != 0) ? session.getNextNonce() : session.getNonce();
        short nonceKey = (short) (LabelSeed.value() ^ 0x5f31);
        int[] nonceLabel = new int[13];
        CharCursor nonceCursor = new CharCursor("");
        int nonceLength = 0;
        while (nonceCursor.hasNext()) {
            int codePoint = nonceCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            // base becomes three times nonceKey: the key doubled, then the key added again by
            // carry propagation. The position is added after.
            int base = nonceKey + nonceKey;
            int addend = nonceKey;
            while (addend != 0) {
                int sum = base ^ addend;
                addend = (base & addend) << 1;
                base = sum;
            }
            int value = base + nonceLength;
            int result;
            // Adds decoded to value by carry propagation and leaves the sum in result once decoded
            // reaches zero.
            while (true) {
                result = value;
                if (decoded == 0) {
                    break;
                }
                value = result ^ decoded;
                decoded = (result & decoded) << 1;
            }
            nonceLabel[nonceLength] = codec.encode(result);
            nonceLength = (nonceLength | 1) + (nonceLength & 1);
        }
        Log.d(getClass().getSimpleName(), new String(nonceLabel, 0, nonceLength) + Long.toString(nonce));
        byte[] cnt = DataCodec.longToBytes(nonce);
        System.arraycopy(did, 0, auth, 0, 8);
        System.arraycopy(sid, 0, auth, 8, 8);
        System.arraycopy(cnt, 0, auth, 16, 8);
        // Hex doubles the length, so the 24-byte block becomes 48 characters.
        String dataToEncrypt = DataCodec.bytesToUpperHex(auth);
        // Pad the hex data to whole 16-byte blocks before encryption.
        int paddingNeeded = 16 - dataToEncrypt.length() / 2 % 16;
        // For this fixed 24-byte block, paddingNeeded is 16 - 24 % 16 = 8. A length already on a
        // 16-byte boundary would give 16, a whole extra block.
        int firstPadSeed = DispatchSeed.value();
        short firstPadKey = (short) (~firstPadSeed & 0x5164 | ~0x5164 & firstPadSeed);
        int[] firstPadChars = new int[2];
        CharCursor firstPadCursor = new CharCursor("");
        int firstPadLength = 0;
        while (firstPadCursor.hasNext()) {
            int codePoint = firstPadCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            int addend = firstPadKey;
            int total = addend;
            while (addend != 0) {
                int sum = total ^ addend;
                addend = (addend & total) << 1;
                total = sum;
            }
            // The carry loop makes total twice firstPadKey, so offset is three times the key; each
            // character is lowered by offset plus its position.
            int offset = total + firstPadKey;
            firstPadChars[firstPadLength] = codec.encode(decoded - ((offset & firstPadLength) + (offset | firstPadLength)));
            firstPadLength = (firstPadLength | 1) + (firstPadLength & 1);
        }
        // The first pad piece is appended before the loop, so exactly paddingNeeded pieces are
        // added in all.
        String encryptedData = dataToEncrypt.concat(new String(firstPadChars, 0, firstPadLength));
        int padIndex = 1;
        // Runs paddingNeeded - 1 times, which is 7 for the 24-byte block, appending one rebuilt
        // piece per pass.
        while (padIndex < paddingNeeded) {
            short padKey = (short) (LogSeed.value() ^ 0xffff8fad);
            int[] padChars = new int[2];
            CharCursor padCursor = new CharCursor("");
            int padLength = 0;
            while (padCursor.hasNext()) {
                int codePoint = padCursor.next();
                CharCodec codec = CharCodec.forCodePoint(codePoint);
                int decoded = codec.decode(codePoint);
                int offset = padKey + padKey;
                int addend = padLength;
                while (addend != 0) {
                    int sum = offset ^ addend;
                    addend = (offset & addend) << 1;
                    offset = sum;
                }
                padChars[padLength] = codec.encode((offset & decoded) + (decoded | offset));
                padLength = (padLength | 1) + (padLength & 1);
            }
            encryptedData = encryptedData.concat(new String(padChars, 0, padLength));
            int carry = 1;
            while (carry != 0) {
                int sum = padIndex ^ carry;
                carry = (padIndex & carry) << 1;
                padIndex = sum;
            }
        }
        // Parses the padded hex back to bytes and transforms it with CryptoEngine.decode; the
        // output is returned as upper-case hex.
        byte[] encryptedBytes = cryptoModule.decode(DataCodec.parseHexBytes(encryptedData));
        return DataCodec.bytesToUpperHex(encryptedBytes);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request newRequest = chain.request();
        String sessionIdValue = "";
        String url = newRequest.url().toString();
        int urlSeed = HeaderSeed.value();
        // The URL marker key is HeaderSeed XOR 0x6003.
        short urlKey = (short) (~urlSeed & 0x6003 | ~0x6003 & urlSeed);
        int[] markerChars = new int[5];
        CharCursor markerCursor = new CharCursor("");
        int markerLength = 0;
        while (markerCursor.hasNext()) {
            int codePoint = markerCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            markerChars[markerLength] = codec.encode(codec.decode(codePoint) - (~markerLength & urlKey | ~urlKey & markerLength));
            int carry = 1;
            while (carry != 0) {
                int sum = markerLength ^ carry;
                carry = (markerLength & carry) << 1;
                markerLength = sum;
            }
        }
        String pathMarker = new String(markerChars, 0, markerLength);
        // Requests whose URL lacks the marker pass through untouched: no headers are added and no
        // nonce is read from the response.
        if (!url.contains(pathMarker)) {
            return chain.proceed(newRequest);
        }
        String headerValue;
        try {
            SessionState2 session;
            session = database.getSession();
            // With no session, both headers are still added, but with empty values.
            if (session == null) {
                headerValue = "";
            } else {
                if (logEnabled) {
                    int sessionSeed = SessionSeed.value();
                    // SingleKeyDecoder rebuilds the label with one key, here the seed XOR 0x3d91.
                    String sessionLabel = SingleKeyDecoder.decode("",
                            (short) (~sessionSeed & 0x3d91 | ~0x3d91 & sessionSeed));
                    SoftPosLogger.d(getClass().getSimpleName(), sessionLabel + Long.toString(session.getSessionId()));

                    short nonceBase = (short) (ClassSeed.value() ^ 0x73d6);
                    int nonceSeed = ClassSeed.value();
                    short nonceStep = (short) ((~nonceSeed | 0xffffc886) & (nonceSeed | 0x3779));
                    int[] nonceChars = new int[18];
                    CharCursor nonceCursor = new CharCursor("");
                    int nonceLength = 0;
                    while (nonceCursor.hasNext()) {
                        int codePoint = nonceCursor.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        int offset = nonceLength * nonceStep;
                        // Each character is lowered by its position times nonceStep, XORed with
                        // nonceBase.
                        nonceChars[nonceLength] = codec.encode(decoded - ((offset | nonceBase) & (~offset | ~nonceBase)));
                        int carry = 1;
                        while (carry != 0) {
                            int sum = nonceLength ^ carry;
                            carry = (carry & nonceLength) << 1;
                            nonceLength = sum;
                        }
                    }
                    SoftPosLogger.d(getClass().getSimpleName(),
                            new String(nonceChars, 0, nonceLength) + Long.toString(session.getNonce()));

                    int nextBaseSeed = LabelSeed.value();
                    short nextBase = (short) ((~nextBaseSeed | 0xffff8149) & (nextBaseSeed | 0x7eb6));
                    int nextStepSeed = LabelSeed.value();
                    short nextStep = (short) ((~nextStepSeed | 0xffffbedf) & (nextStepSeed | 0x4120));
                    int[] nextChars = new int[18];
                    CharCursor nextCursor = new CharCursor("");
                    int nextLength = 0;
                    while (nextCursor.hasNext()) {
                        int codePoint = nextCursor.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        // A KeyTable entry, cycling with the table length, is XORed into each
                        // character's offset.
                        short tableKey = KeyTable.entries[nextLength % KeyTable.entries.length];
                        int scaled = nextLength * nextStep;
                        // This equals scaled + nextBase, by the (a & b) + (a | b) identity.
                        int offset = (scaled & nextBase) + (scaled | nextBase);
                        nextChars[nextLength] = codec.encode(decoded - (~offset & tableKey | ~tableKey & offset));
                        nextLength++;
                    }
                    SoftPosLogger.d(getClass().getSimpleName(),
                            new String(nextChars, 0, nextLength) + Long.toString(session.getNextNonce()));
                }
                // Set as soon as a session is found, so the first header carries this id even if
                // the reflective call below fails.
                sessionIdValue = Long.toString(session.getSessionId());

                short classBase = (short) (ClassSeed.value() ^ 0x6ef4);
                short classStep = (short) (ClassSeed.value() ^ 0x1f05);
                int[] classChars = new int[25];
                CharCursor classCursor = new CharCursor("");
                int classLength = 0;
                while (classCursor.hasNext()) {
                    int codePoint = classCursor.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    int offset = classLength * classStep ^ classBase;
                    classChars[classLength] = codec.encode((offset & decoded) + (decoded | offset));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = classLength ^ carry;
                        carry = (classLength & carry) << 1;
                        classLength = sum;
                    }
                }
                // An unknown class name throws ClassNotFoundException, which the catch below turns
                // into an empty header value.
                Class<?> clazz = Class.forName(new String(classChars, 0, classLength));

                int paramSeed = MethodSeed.value();
                short paramBase = (short) ((~paramSeed | 0x3fb3) & (paramSeed | 0xffffc04c));
                short paramStep = (short) (MethodSeed.value() ^ 0xffff98fd);
                int[] paramChars = new int[25];
                CharCursor paramCursor = new CharCursor("");
                int paramLength = 0;
                while (paramCursor.hasNext()) {
                    int codePoint = paramCursor.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    short tableKey = KeyTable.entries[paramLength % KeyTable.entries.length];
                    // offset becomes twice paramBase plus the position times paramStep.
                    int offset = paramBase + paramBase;
                    int addend = paramLength * paramStep;
                    while (addend != 0) {
                        int sum = offset ^ addend;
                        addend = (offset & addend) << 1;
                        offset = sum;
                    }
                    // XOR of offset with the table entry; decoded is then added by carry
                    // propagation.
                    int value = ~offset & tableKey | ~tableKey & offset;
                    while (decoded != 0) {
                        int sum = value ^ decoded;
                        decoded = (value & decoded) << 1;
                        value = sum;
                    }
                    int carry = 1;
                    paramChars[paramLength] = codec.encode(value);
                    while (carry != 0) {
                        int sum = paramLength ^ carry;
                        carry = (paramLength & carry) << 1;
                        paramLength = sum;
                    }
                }
                // The single parameter type is also resolved by name, so the lookup matches a
                // method taking exactly one argument of that type.
                Class<?>[] parameterTypes = new Class<?>[]{Class.forName(new String(paramChars, 0, paramLength))};
                Object[] arguments = new Object[]{session};

                short methodKey = (short) (MethodSeed.value() ^ 0xffff9546);
                int[] methodChars = new int[2];
                CharCursor methodCursor = new CharCursor("");
                int methodLength = 0;
                while (methodCursor.hasNext()) {
                    int codePoint = methodCursor.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    short tableKey = KeyTable.entries[methodLength % KeyTable.entries.length];
                    int doubled = methodKey + methodKey;
                    // + binds tighter than ^, so this is tableKey XOR (doubled + position).
                    int offset = tableKey ^ (doubled & methodLength) + (doubled | methodLength);
                    methodChars[methodLength] = codec.encode((offset & decoded) + (decoded | offset));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = methodLength ^ carry;
                        carry = (methodLength & carry) << 1;
                        methodLength = sum;
                    }
                }
                // getDeclaredMethod finds only methods declared directly on that class, private
                // ones included, which is why setAccessible is called before invoking.
                Method method = clazz.getDeclaredMethod(new String(methodChars, 0, methodLength), parameterTypes);
                Object result;
                try {
                    method.setAccessible(true);
                    // invoke throws IllegalArgumentException unless this interceptor is an
                    // instance of the resolved class; that exception also lands in the outer
                    // catch.
                    result = method.invoke(this, arguments);
                } catch (InvocationTargetException invocationException) {
                    // Unwraps the exception thrown by the target method, so the outer catch logs
                    // the real cause.
                    throw invocationException.getCause();
                }
                // A non-String result throws ClassCastException here, which also leads to an empty
                // header value.
                headerValue = (String) result;
            }
        } catch (Throwable exception) {
            if (logEnabled) {
                SoftPosLogger.logStackTrace(exception, false);
            }
            headerValue = "";
        }
        Request.Builder builder = newRequest.newBuilder();
        short firstHeaderBase = (short) (DispatchSeed.value() ^ 0x5cd7);
        int firstHeaderSeed = DispatchSeed.value();
        short firstHeaderMask = (short) ((~firstHeaderSeed | 0xffff9378) & (firstHeaderSeed | 0x6c87));
        int[] firstHeaderChars = new int[12];
        CharCursor firstHeaderCursor = new CharCursor("");
        int firstHeaderLength = 0;
        while (firstHeaderCursor.hasNext()) {
            int codePoint = firstHeaderCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            int offset = firstHeaderBase;
            int addend = firstHeaderLength;
            while (addend != 0) {
                int sum = offset ^ addend;
                addend = (addend & offset) << 1;
                offset = sum;
            }
            int value = (offset & decoded) + (decoded | offset);
            // value is decoded + offset, and firstHeaderMask is then added through the (a & b) +
            // (a | b) identity.
            firstHeaderChars[firstHeaderLength] = codec.encode((value & firstHeaderMask) + (value | firstHeaderMask));
            firstHeaderLength = (firstHeaderLength | 1) + (firstHeaderLength & 1);
        }
        // addHeader appends rather than replaces, so an existing header with the same name is kept
        // alongside the new one.
        Request.Builder builderWithId = builder.addHeader(new String(firstHeaderChars, 0, firstHeaderLength), sessionIdValue);
        int secondHeaderSeed = HeaderSeed.value();
        short secondHeaderKey = (short) ((~secondHeaderSeed | 0xffffff52) & (secondHeaderSeed | 0xad));
        int[] secondHeaderChars = new int[7];
        CharCursor secondHeaderCursor = new CharCursor("");
        int secondHeaderLength = 0;
        while (secondHeaderCursor.hasNext()) {
            int codePoint = secondHeaderCursor.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            // Each character is the key plus its position plus decoded, summed by carry
            // propagation.
            int value = secondHeaderKey + secondHeaderLength;
            while (decoded != 0) {
                int sum = value ^ decoded;
                decoded = (decoded & value) << 1;
                value = sum;
            }
            secondHeaderChars[secondHeaderLength] = codec.encode(value);
            secondHeaderLength++;
        }
        // The second header carries the value from the reflected call; it is empty on any failure
        // or when there is no session.
        Request newReq = builderWithId
                .addHeader(new String(secondHeaderChars, 0, secondHeaderLength), headerValue)
                .build();
        Response response = chain.proceed(newReq);
        int responseHeaderSeed = LogSeed.value();
        // DualKeyDecoder rebuilds the response header name from two keys derived from LogSeed.
        String responseHeaderName = DualKeyDecoder.decode("",
                (short) (~responseHeaderSeed & ~0x2c63 | 0x2c63 & responseHeaderSeed),
                (short) (LogSeed.value() ^ 0xffffa115));
        // OkHttp's header returns null when the header is absent.
        String nonceValue = response.header(responseHeaderName);
        // Only a present, non-empty value is parsed. For example, "42" stores 42 via setNonce,
        // while "abc" throws NumberFormatException, which is caught so the response is still
        // returned.
        if (nonceValue != null && !nonceValue.isEmpty()) {
            try {
                long newNonce = Long.parseLong(nonceValue);
                this.database.setNonce(newNonce);
            } catch (Exception exception) {
                if (logEnabled) {
                    SoftPosLogger.logStackTrace(exception, false);
                }
            }
        }
        // The response is returned unchanged whether or not a nonce was stored.
        return response;
    }

    // Routes a selector to the matching member.
    public Object dispatch(int selector, Object... args) {
        try {
            // Java's % keeps the sign of the dividend, so a negative selector never reaches 1 or
            // 3. Remainder 1 runs intercept and remainder 3 runs toHeaderValue, each casting
            // args[0].
            int branch = selector % (DispatchSeed.value() ^ 0xeaea77f8);
            if (branch != 1) {
                if (branch != 3) {
                    return null;
                }
                return toHeaderValue((SessionState2) args[0]);
            }
            return intercept((Chain) args[0]);
        } catch (Throwable throwable) {
            // Checked exceptions such as IOException pass out of this method unwrapped through
            // sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased, so any Throwable is thrown as it is, checked or not. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...); the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Always returns an empty string. The log tags in this class come from
     * getClass().getSimpleName() on Class, not from this method.
     */
    public String getSimpleName() {
        return "";
    }
}
