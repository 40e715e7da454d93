/*
 * Turns a request object into an EncryptedRequest: the object is serialised to JSON with a Moshi
 * adapter for its class, hex-encoded, extended by a number of pieces set by its length modulo 16,
 * encrypted through a new DefaultCryptoEngine and combined with the acquirer id from SoftPosInfo.
 * One path makes a single encryptWithPadding call and splits the hex result into data and
 * signature; the other nests two encryptBlock layers around an encrypt result and attaches key hex
 * from getKeyInfo. The public methods pass fixed codes to dispatch, whose case comes from reducing
 * the code against a PcgRandom-derived value; every case holds this instance's monitor. The static
 * size fields and the xorshift counter are not read by dispatch.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.SoftPosInfo;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

/**
 * T is the request type; callers pass its Class so Moshi can build a matching adapter.
 */
public class RequestEncryptor<T> {
    // Swaps the two bytes of aVal.
    public static short mixShort(short aVal)
    {
        // high's bits 8 to 15 are aVal's low byte; anything above bit 15 is dropped by the final
        // cast.
        int high = aVal << 8;
        int low = aVal >>> 8;
        // low + 255 - (low | 0xff) equals low & 0xff, keeping aVal's high byte after >>> has
        // shifted in sign-extended bits.
        int lowByte = low + 255 - (low | 0xff);
        // a + b - (a & b) is a | b; high's low eight bits are zero, so 0x1234 gives 0x123400 |
        // 0x12, which casts to 0x3412.
        return (short) (high + lowByte - (high & lowByte));
    }

    private Object dispatch(int code, Object... args)
    {
        // Each public entry reaches a case only through this remainder, which also depends on
        // PcgRandom's state at the time of the call.
        int action = code % (PcgRandom.nextInt() ^ 0xeaea77f8);

        Object result = null;

        switch (action) {
            // encryptWithKeyExchange()
            case 1: {
                T encryptData                   = (T)args[0];
                Class<T> type                   = (Class<T>)args[1];

                // The public method already holds this monitor; Java monitors are reentrant, so
                // the nested lock and the call back into encryptData through dispatch do not
                // block.
                synchronized (this) {
                    // Always requests the non-static mode of encryptWithPadding.
                    result = encryptData(encryptData, type, false);
                }
                break;
            }

            // encryptData()
            case 2: {
                T encryptData                   = (T)args[0];
                Class<T> type                   = (Class<T>)args[1];
                boolean useStatic               = (boolean)args[2];

                EncryptedRequest er = null;

                synchronized (this) {
                    // A new Moshi and adapter are built per call; the adapter must be able to
                    // serialise T from the given class.
                    Moshi moshi = (new Moshi.Builder()).build();
                    JsonAdapter<T> adapter = moshi.adapter(type);
                    String jsonStr = adapter.toJson(encryptData);
                    // getBytes uses the platform default charset; each byte becomes two lowercase
                    // hex digits.
                    String encJson = DataCodec.bytesToHexLower(jsonStr.getBytes());
                    // Padding count from 1 to 16: a 37-byte JSON gives 74 hex digits, 37 % 16 = 5,
                    // so 11; a 32-byte JSON gives 16, never 0.
                    int paddingLength = 16 - ((encJson.length() / 2) % 16);

                    // Decode the first padding bytes.
                    int suffixSeed = MaskSeed.value();
                    // (~s & k) | (~k & s) is s ^ 0xe7d.
                    short suffixKey = (short) (~suffixSeed & 0xe7d | ~0xe7d & suffixSeed);
                    // Room for at most two code points; the cursor must not yield more.
                    int[] suffix = new int[2];
                    CharCursor suffixCursor = new CharCursor("");
                    int suffixIndex = 0;
                    while (suffixCursor.hasNext()) {
                        int cp = suffixCursor.nextChar();
                        IntCodec ranges = IntCodec.select(cp);
                        // Subtracts index ^ suffixKey from the decremented code point before
                        // re-encoding it through the same IntCodec.
                        suffix[suffixIndex] = ranges.increment(ranges.decrement(cp) - (~suffixIndex & suffixKey | ~suffixKey & suffixIndex));
                        suffixIndex = (suffixIndex | 1) + (suffixIndex & 1);
                    }
                    encJson = encJson.concat(new String(suffix, 0, suffixIndex));

                    // Starts at 1 because the suffix above takes the first slot, so together they
                    // supply paddingLength pieces.
                    for (int i = 1; i < paddingLength; i++) {
                        // FillDecoder gets a fresh PcgRandom-derived key on each pass.
                        encJson = encJson.concat(FillDecoder.decode("", (short) (PcgRandom.nextInt() ^ 0x15ad)));
                    }

                    CryptoEngine ci = new DefaultCryptoEngine();
                    // The hex string is turned back into bytes, and the value polled from the
                    // shared EncryptedLogQueue fills the key parameter.
                    byte[] encryptedData = ci.encryptWithPadding(DataCodec.decodeHexToBytes(encJson), EncryptedLogQueue.getInstance().pollEncrypted(), useStatic);


                    String encryptedJson = DataCodec.bytesToHexDigits(encryptedData);
                    // The hex output must be at least 512 characters or substring throws; the
                    // first 512 become the data part and the rest, possibly empty, the signature.
                    String encryptedDataPart = encryptedJson.substring(0, 512);
                    String signature = encryptedJson.substring(512);

                    long id = SoftPosInfo.getAcquirerId();

                    // labelKey and labelStep XOR two ShiftSeed readings with different constants.
                    short labelKey = (short) (ShiftSeed.value() ^ 0x2d05);
                    short labelStep = (short) (ShiftSeed.value() ^ 0x5efb);
                    int[] label = new int[10];
                    CharCursor labelCursor = new CharCursor("");
                    int labelIndex = 0;
                    while (labelCursor.hasNext()) {
                        int cp = labelCursor.nextChar();
                        IntCodec ranges = IntCodec.select(cp);
                        int decomposed = ranges.decrement(cp);
                        int scaled = labelIndex * labelStep;
                        // Each code point is shifted down by labelKey ^ (index * labelStep), since
                        // ~a & b | ~b & a is XOR.
                        label[labelIndex] = ranges.increment(decomposed - (~labelKey & scaled | ~scaled & labelKey));
                        int carry = 1;
                        while (carry != 0) {
                            int sum = labelIndex ^ carry;
                            carry = (carry & labelIndex) << 1;
                            labelIndex = sum;
                        }
                    }

                    // Arguments go in the order signature, data part, acquirer id, decoded label.
                    er = new EncryptedRequest(signature, encryptedDataPart, id, new String(label, 0, labelIndex));
                }

                result = er;
                break;
            }

            // encrypt()
            case 3: {
                T encryptData                   = (T)args[0];
                Class<T> type                   = (Class<T>)args[1];

                EncryptedRequest er = null;

                // Any Throwable inside is logged by SoftPosLogger.logStackTrace and turned into a
                // null result, so callers must check for null.
                synchronized (this) {
                    try {
                        Moshi moshi = (new Moshi.Builder()).build();
                        CryptoEngine ci = new DefaultCryptoEngine();
                        JsonAdapter<T> adapter = moshi.adapter(type);
                        String jsonStr = adapter.toJson(encryptData);
                        StringBuilder jsonStrBuilder = new StringBuilder();
                        int jsonSeed = KeySeed.value();
                        // Both key expressions are XNORs: ~(seed ^ 0x3e11) here and ~(seed2 ^
                        // 0x7bb3) next, since 0xffff844c == ~0x7bb3.
                        short jsonKey = (short) (~jsonSeed & ~0x3e11 | 0x3e11 & jsonSeed);
                        int jsonSeed2 = KeySeed.value();
                        short jsonStep = (short) ((~jsonSeed2 | 0x7bb3) & (jsonSeed2 | 0xffff844c));
                        int[] jsonLabel = new int[7];
                        CharCursor jsonCursor = new CharCursor("");
                        int jsonIndex = 0;
                        while (jsonCursor.hasNext()) {
                            int cp = jsonCursor.nextChar();
                            IntCodec ranges = IntCodec.select(cp);
                            int decomposed = ranges.decrement(cp);
                            short tableValue = XorTable.values[jsonIndex % XorTable.values.length];
                            int scaled = jsonIndex * jsonStep;
                            // (a & b) + (a | b) is a + b, so mixed is index * jsonStep + jsonKey;
                            // it is then XORed with a cycling XorTable entry.
                            int mixed = (scaled & jsonKey) + (scaled | jsonKey);
                            jsonLabel[jsonIndex] = ranges.increment(decomposed - (~tableValue & mixed | ~mixed & tableValue));
                            int carry = 1;
                            while (carry != 0) {
                                int sum = jsonIndex ^ carry;
                                carry = (carry & jsonIndex) << 1;
                                jsonIndex = sum;
                            }
                        }
                        SoftPosLogger.d(jsonStrBuilder.append(new String(jsonLabel, 0, jsonIndex)).toString());
                        // encJson starts as lowercase hex of the plain JSON; the inner ciphertext
                        // is appended to it below.
                        String encJson = DataCodec.bytesToHexLower(jsonStr.getBytes());
                        // First layer, applied to the raw JSON bytes rather than to the hex
                        // string.
                        byte[] encrypted = ci.encrypt(jsonStr.getBytes());
                        short encKey = (short) (SaltSeed.value() ^ 0xffffca87);
                        short encStep = (short) (SaltSeed.value() ^ 0xffff8e57);
                        int[] encTag = new int[7];
                        CharCursor encCursor = new CharCursor("");
                        int encIndex = 0;
                        while (encCursor.hasNext()) {
                            int cp = encCursor.nextChar();
                            IntCodec ranges = IntCodec.select(cp);
                            int decomposed = ranges.decrement(cp);
                            int scaled = encIndex * encStep;
                            // ~s & k | ~k & s is XOR, so each code point moves up by (index *
                            // encStep) ^ encKey.
                            encTag[encIndex] = ranges.increment((~scaled & encKey | ~encKey & scaled) + decomposed);
                            encIndex = (encIndex | 1) + (encIndex & 1);
                        }
                        String encTagText = new String(encTag, 0, encIndex);
                        int encSeed = MaskSeed.value();
                        short encLabelKey = (short) ((~encSeed | 0xffffe1a4) & (encSeed | 0x1e5b));
                        short encLabelStep = (short) (MaskSeed.value() ^ 0x74ab);
                        int[] encLabel = new int[9];
                        CharCursor encLabelCursor = new CharCursor("");
                        int encLabelIndex = 0;
                        while (encLabelCursor.hasNext()) {
                            int cp = encLabelCursor.nextChar();
                            IntCodec ranges = IntCodec.select(cp);
                            int decomposed = ranges.decrement(cp);
                            // + binds tighter than ^, so this is table ^ (2 * encLabelKey + index
                            // * encLabelStep); the loop below then adds decomposed.
                            int sum = XorTable.values[encLabelIndex % XorTable.values.length] ^ encLabelKey + encLabelKey + encLabelIndex * encLabelStep;
                            while (decomposed != 0) {
                                int partial = sum ^ decomposed;
                                decomposed = (decomposed & sum) << 1;
                                sum = partial;
                            }
                            encLabel[encLabelIndex] = ranges.increment(sum);
                            int carry = 1;
                            while (carry != 0) {
                                int next = encLabelIndex ^ carry;
                                carry = (encLabelIndex & carry) << 1;
                                encLabelIndex = next;
                            }
                        }
                        SoftPosLogger.d(encTagText, new String(encLabel, 0, encLabelIndex), encrypted);
                        // Second layer: the first ciphertext is encrypted again under the
                        // KeySlot.dataKey slot.
                        byte[] encryptedLog = ci.encryptBlock(KeySlot.dataKey, encrypted);
                        int logSeed = KeySeed.value();
                        short logKey = (short) (~logSeed & ~0x1b45 | 0x1b45 & logSeed);
                        int[] logTag = new int[7];
                        CharCursor logCursor = new CharCursor("");
                        int logIndex = 0;
                        while (logCursor.hasNext()) {
                            int cp = logCursor.nextChar();
                            IntCodec ranges = IntCodec.select(cp);
                            int decomposed = ranges.decrement(cp);
                            short tableValue = XorTable.values[logIndex % XorTable.values.length];
                            int mixed = logKey + logKey + logIndex;
                            // (~t | ~m) & (t | m) is t ^ m, where m is 2 * logKey + index.
                            logTag[logIndex] = ranges.increment(((~tableValue | ~mixed) & (tableValue | mixed)) + decomposed);
                            logIndex++;
                        }
                        String logTagText = new String(logTag, 0, logIndex);
                        int labelSeed = SaltSeed.value();
                        SoftPosLogger.d(logTagText,
                                LabelDecoder.decode("", (short) ((~labelSeed | 0x69f7) & (labelSeed | 0xffff9608)),
                                (short) (SaltSeed.value() ^ 0xffffca0a)), encryptedLog);
                        // Plain JSON hex in lowercase followed by the doubly encrypted bytes in
                        // uppercase hex; the padding below is sized on this combined length.
                        encJson = encJson + DataCodec.bytesToUpperHex(encryptedLog);
                        // Same 1-to-16 rule as the other case: 100 combined bytes gives 100 % 16 =
                        // 4, so 12.
                        int paddingLength = 16 - ((encJson.length() / 2) % 16);
                        short suffixKey = (short) (MaskSeed.value() ^ 0x526);
                        int[] suffix = new int[2];
                        CharCursor suffixCursor = new CharCursor("");
                        int suffixIndex = 0;
                        while (suffixCursor.hasNext()) {
                            int cp = suffixCursor.nextChar();
                            IntCodec ranges = IntCodec.select(cp);
                            int decomposed = ranges.decrement(cp);
                            // The two carry loops compute suffixKey + suffixIndex + decomposed
                            // without using +.
                            int carry = suffixIndex;
                            int sum = suffixKey;
                            while (carry != 0) {
                                int partial = sum ^ carry;
                                carry = (carry & sum) << 1;
                                sum = partial;
                            }
                            while (decomposed != 0) {
                                int partial = sum ^ decomposed;
                                decomposed = (decomposed & sum) << 1;
                                sum = partial;
                            }
                            suffix[suffixIndex] = ranges.increment(sum);
                            suffixIndex++;
                        }
                        encJson = encJson.concat(new String(suffix, 0, suffixIndex));
                        // Each pass takes two fresh PadSeed readings and XNORs them with 0x84b and
                        // 0x5381, the paired constants being their complements.
                        for (int i = 1; i < paddingLength; i++) {
                            int padSeed = PadSeed.value();
                            int padSeed2 = PadSeed.value();
                            encJson = encJson.concat(PadDecoder.decode("", (short) ((~padSeed | 0x84b) & (padSeed | 0xfffff7b4)),
                                    (short) ((~padSeed2 | 0x5381) & (padSeed2 | 0xffffac7e))));
                        }
                        StringBuilder paddedBuilder = new StringBuilder();
                        int paddedSeed = MaskSeed.value();
                        short paddedKey = (short) ((~paddedSeed | 0xffff90fa) & (paddedSeed | 0x6f05));
                        int[] paddedLabel = new int[10];
                        CharCursor paddedCursor = new CharCursor("");
                        int paddedIndex = 0;
                        while (paddedCursor.hasNext()) {
                            int cp = paddedCursor.nextChar();
                            IntCodec ranges = IntCodec.select(cp);
                            paddedLabel[paddedIndex] = ranges.increment(ranges.decrement(cp) - (paddedKey + paddedIndex));
                            paddedIndex = (paddedIndex | 1) + (paddedIndex & 1);
                        }
                        SoftPosLogger.d(paddedBuilder.append(new String(paddedLabel, 0, paddedIndex)).toString());
                        // Outer layer: the whole padded string, plain JSON included, is encrypted
                        // under KeySlot.requestKey; encryptedLog now holds this result.
                        encryptedLog = ci.encryptBlock(KeySlot.requestKey, DataCodec.decodeHexToBytes(encJson));
                        // encJson is reused for the final hex, which is also what the request
                        // carries.
                        encJson = DataCodec.bytesToHexDigits(encryptedLog);
                        StringBuilder encryptedBuilder = new StringBuilder();
                        int encryptedSeed = StepSeed.value();
                        short encryptedKey = (short) ((~encryptedSeed | 0xffff9380) & (encryptedSeed | 0x6c7f));
                        int[] encryptedLabel = new int[11];
                        CharCursor encryptedCursor = new CharCursor("");
                        int encryptedIndex = 0;
                        while (encryptedCursor.hasNext()) {
                            int cp = encryptedCursor.nextChar();
                            IntCodec ranges = IntCodec.select(cp);
                            // Shift per code point is 2 * encryptedKey + index.
                            encryptedLabel[encryptedIndex] = ranges.increment(ranges.decrement(cp) - (encryptedKey + encryptedKey + encryptedIndex));
                            encryptedIndex = (encryptedIndex | 1) + (encryptedIndex & 1);
                        }
                        SoftPosLogger.d(encryptedBuilder.append(new String(encryptedLabel, 0, encryptedIndex)).append(encJson).toString());
                        // Key material for the request comes from the same engine instance that
                        // encrypted it.
                        KeySet kmbs = ci.getKeyInfo();
                        StringBuilder keyBuilder = new StringBuilder();
                        int keySeed = PcgRandom.nextInt();
                        short keyLabelKey = (short) ((~keySeed | 0xffffdf36) & (keySeed | 0x20c9));
                        int[] keyLabel = new int[15];
                        CharCursor keyCursor = new CharCursor("");
                        int keyIndex = 0;
                        while (keyCursor.hasNext()) {
                            int cp = keyCursor.nextChar();
                            IntCodec ranges = IntCodec.select(cp);
                            int decomposed = ranges.decrement(cp);
                            int sum = keyLabelKey ^ keyIndex;
                            while (decomposed != 0) {
                                int partial = sum ^ decomposed;
                                decomposed = (decomposed & sum) << 1;
                                sum = partial;
                            }
                            keyLabel[keyIndex] = ranges.increment(sum);
                            keyIndex++;
                        }
                        SoftPosLogger.d(keyBuilder.append(new String(keyLabel, 0, keyIndex)).toString());
                        long id = SoftPosInfo.getAcquirerId();
                        String key = DataCodec.bytesToUpperHex(kmbs.getMamkKey());
                        String tak = DataCodec.bytesToUpperHex(kmbs.getTakKey());
                        // Arguments: final ciphertext hex, acquirer id, uppercase hex of
                        // getMamkKey, null, uppercase hex of getTakKey.
                        er = new EncryptedRequest(encJson, id, key, null, tak);
                    } catch (Throwable e) {
                        SoftPosLogger.logStackTrace(e, false);
                        return null;
                    }
                }

                result = er;
                break;
            }

            default:
        }

        return result;
    }

    /**
     * Declared with Class<? extends T> while dispatch casts to Class<T>; the value is passed
     * through unchanged.
     */
    public synchronized EncryptedRequest encryptWithKeyExchange(T encryptData, Class<? extends T> dataType) {
        return (EncryptedRequest) dispatch(44317, encryptData, dataType);
    }

    public synchronized EncryptedRequest encrypt(T encryptData, Class<? extends T> dataType) {
        return (EncryptedRequest) dispatch(82480, encryptData, dataType);
    }

    /**
     * Runs dispatch with any code without taking this instance's lock first; each case still
     * synchronizes itself.
     */
    public Object invoke(int code, Object... args) {
        return dispatch(code, args);
    }

    public synchronized EncryptedRequest encryptData(T encryptData, Class<T> dataType, boolean useStatic) {
        return (EncryptedRequest) dispatch(2464, encryptData, dataType, useStatic);
    }

    /**
     * Products evaluated at class load: 388, 456, 380, 424, 372, 416, 416, 432 and 128.
     */
    public static int sizeA = 97*4;
    public static int sizeB = 57*8;
    public static int sizeC = 95*4;
    public static int sizeD = 53*8;
    public static int sizeE = 93*4;
    public static int sizeF = 52*8;
    public static int sizeG = 52*8;
    public static int sizeH = 54*8;
    public static int sizeI = 16*8;
    public static int offset = 0;
    public static double ratio = 0.0;

    /**
     * Static initializers run in source order, so this call happens while seedState is still 0;
     * xorshift keeps 0 at 0, giving counter 0, and seedState becomes 0x17684133 only afterwards.
     */
    public static int counter = nextState();

    private static int seedState = 0x17684133;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Shifts 13, 17 and 5 form the standard 32-bit xorshift; the result is both stored back
        // and returned, so each call advances the shared state.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
