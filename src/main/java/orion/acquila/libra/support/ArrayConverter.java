/*
 * Builds a set of public static strings once, when the class is first initialized, and offers a
 * helper that builds per-key prefix-match tables from byte arrays. Each string is produced in one
 * of two ways: a shared decoder class is called with keys taken from seed calls, or an inline
 * block derives a 16-bit key, reads code points, passes each through a CharCodec with
 * position-dependent arithmetic and joins the results into a String. The blocks run in source
 * order. Several blocks draw two values from the same seed source, one call after another, so the
 * order of those calls decides which value each variable gets. The fields are public and not
 * final, so other code can reassign them after initialization.
 */
package orion.acquila.libra.support;

public class ArrayConverter {

    /**
     * Field initializers run before the static block below because they appear earlier in the
     * source, so each field holds its declared value until its decoding step replaces it.
     */
    public static String certificateKey = "";

    public static String keyAlias = "";

    public static String aliasPrefix = "";

    public static String aliasSuffix = "";

    public static String cipherTag = "";

    public static String pinKeyName = "";

    public static String hostName = "";

    public static String portName = "";

    public static String pathName = "";

    public static String schemeName = "";

    public static String headerName = "";

    public static String emptyLabel = "";

    public static String separator = "";

    public static String groupName = "";

    public static String versionText = "";

    public static String tokenText = "";

    public static String endpoint = "";

    public static String realmName = "";

    public static String domainName = "";

    public static String agentName = "";

    public static String markerText = "";

    public static String altText = "";

    public static String fallbackText = "";

    // Each value is decoded from its code points with a key derived from a runtime seed.
    static {
        // The short cast keeps only the low 16 bits of the XOR, so bits above those in either the
        // seed or the constant have no effect on the key.
        certificateKey = CertificateKeys.decodeString("", (short)(SeedSource.decrementState() ^ 0x2a79));
        {
            // When the key is used in int arithmetic below, it is sign-extended, so a key whose
            // top bit is set, such as (short)0x8001, acts as -32767.
            short key = (short) (SeedGenerator.nextSeed() ^ 0xffff9142);
            // The capacity caps the decoded length at four code points; a fifth would raise
            // ArrayIndexOutOfBoundsException, and n tracks how many slots are filled.
            int[] codes = new int[4];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                // Both conversions use the codec picked for this code point, so a value goes back
                // through the same codec that produced it.
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                // Adds twice the key plus the position: with key 3, n 2 and value 10 the codec
                // receives 3+3+2+10 = 18, so equal characters at different positions receive
                // different values.
                codes[n] = codec.fromValue(key + key + n + value);
                n++;
            }
            // Only the first n slots go into the String, so unused capacity adds no trailing
            // characters.
            keyAlias = new String(codes, 0, n);
        }
        {
            short key = (short) (MersenneRandom.nextInt() ^ 0x4ccf);
            int[] codes = new int[4];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                // Subtracts three times the key plus the position: key 2, n 1 and value 20 give
                // 20-(2+2+2+1) = 13.
                codes[n] = codec.fromValue(value - (key + key + key + n));
                n++;
            }
            aliasPrefix = new String(codes, 0, n);
        }
        {
            short key = (short) (SeedStream.nextInt() ^ 0xffff8e4c);
            int[] codes = new int[2];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                // Same three-key form as the aliasPrefix block, but added instead of subtracted,
                // with room for two code points.
                codes[n] = codec.fromValue(key + key + key + n + value);
                n++;
            }
            aliasSuffix = new String(codes, 0, n);
        }
        // Java evaluates arguments left to right, so the first ZeroedSeed call feeds the first key
        // and the second call feeds the second.
        cipherTag = PairStringDecoder.decode("", (short)(ZeroedSeed.value() ^ 0x4b78), (short)(ZeroedSeed.value() ^ 0x2ad9));
        {
            short key = (short) (PcgRandom.nextInt() ^ 0x10ed);
            // The offset is the PcgRandom draw that follows the key's draw.
            short offset = (short) (PcgRandom.nextInt() ^ 0x3376);
            int[] codes = new int[2];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                // Subtracts the key plus the position, then the offset: key 5, offset 1, n 0 and
                // value 9 give 9-5-1 = 3.
                codes[n] = codec.fromValue(codec.toValue(code) - (key + n) - offset);
                n++;
            }
            pinKeyName = new String(codes, 0, n);
        }
        hostName = OffsetStringDecoder.decode("", (short)(MersenneRandom.nextInt() ^ 0x3d2e));
        {
            short key = (short) (SessionController.getSeedHash() ^ 0xbb2);
            int[] codes = new int[4];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                // Subtracts twice the key plus the position: key 4, n 3 and value 30 give
                // 30-(4+4+3) = 19.
                codes[n] = codec.fromValue(codec.toValue(code) - (key + key + n));
                n++;
            }
            portName = new String(codes, 0, n);
        }
        {
            short key = (short) (SessionController.getSeedHash() ^ 0x67af);
            int[] codes = new int[6];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                // Subtracts a single key plus the position, with room for six code points.
                codes[n] = codec.fromValue(codec.toValue(code) - (key + n));
                n++;
            }
            pathName = new String(codes, 0, n);
        }
        {
            short key = (short) (SeedSource.decrementState() ^ 0x3f3b);
            short offset = (short) (SeedSource.decrementState() ^ 0x3ae8);
            int[] codes = new int[4];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                // Adds the key and the position and subtracts the offset: key 7, offset 2, n 1 and
                // value 10 give 10+7+1-2 = 16.
                codes[n] = codec.fromValue(key + n + value - offset);
                n++;
            }
            schemeName = new String(codes, 0, n);
        }
        headerName = ShiftStringDecoder.decode("", (short)(PcgRandom.nextInt() ^ 0x4c40));
        // Both keys come from successive StringDecryptor calls, taken in argument order.
        emptyLabel = MethodNameDecoder.decode("", (short)(StringDecryptor.getSeedInt() ^ 0xffffd712), (short)(StringDecryptor.getSeedInt() ^ 0xffff841b));
        {
            short key = (short) (StringDecryptor.getSeedInt() ^ 0xffffe4d1);
            int[] codes = new int[2];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                // The position picks a ShiftTable entry and wraps with the modulus, so with a
                // three-entry table n 4 reuses index 1; an empty table would make the modulus
                // throw ArithmeticException.
                short shift = ShiftTable.values[n % ShiftTable.values.length];
                // XORs the entry with twice the key plus the position before adding the value:
                // shift 1, key 2 and n 0 give 1 ^ 4 = 5, added to the value.
                codes[n] = codec.fromValue((shift ^ (key + key + n)) + value);
                n++;
            }
            separator = new String(codes, 0, n);
        }
        {
            short key = (short) (StringDecryptor.getSeedInt() ^ 0xffff82dc);
            short step = (short) (StringDecryptor.getSeedInt() ^ 0xffffdc47);
            int[] codes = new int[4];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                short shift = ShiftTable.values[n % ShiftTable.values.length];
                // Scales the position by step inside the XOR: key 1, step 3 and n 2 give 1+1+6 =
                // 8, which is then XORed with the table entry.
                codes[n] = codec.fromValue((shift ^ (key + key + n * step)) + value);
                n++;
            }
            groupName = new String(codes, 0, n);
        }
        {
            short key = (short) (StringDecryptor.getSeedInt() ^ 0xffff9751);
            short step = (short) (StringDecryptor.getSeedInt() ^ 0xfffffdc9);
            int[] codes = new int[6];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                // No table here: the position times the step is XORed with the key and then added;
                // step 2, key 5 and n 1 give 2 ^ 5 = 7.
                codes[n] = codec.fromValue(((n * step) ^ key) + value);
                n++;
            }
            versionText = new String(codes, 0, n);
        }
        tokenText = DualStringDecoder.decode("", (short)(ZeroedSeed.value() ^ 0x1021), (short)(ZeroedSeed.value() ^ 0x3209));
        {
            short key = (short) (PcgRandom.nextInt() ^ 0x4ae3);
            short step = (short) (PcgRandom.nextInt() ^ 0x3d8e);
            int[] codes = new int[4];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                // Uses the same expression as the versionText block, but subtracted from the
                // value.
                codes[n] = codec.fromValue(codec.toValue(code) - ((n * step) ^ key));
                n++;
            }
            endpoint = new String(codes, 0, n);
        }
        {
            short key = (short) (SeedStream.nextInt() ^ 0xfffff4b8);
            int[] codes = new int[6];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                short shift = ShiftTable.values[n % ShiftTable.values.length];
                // Subtracts the table entry XORed with the key plus the position.
                codes[n] = codec.fromValue(codec.toValue(code) - (shift ^ (key + n)));
                n++;
            }
            realmName = new String(codes, 0, n);
        }
        {
            short key = (short) (SeedStream.nextInt() ^ 0xffff8c0a);
            int[] codes = new int[2];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                // XORs the key with the position instead of adding it: with key 6, n 1 gives 7 and
                // n 2 gives 4, so the amount subtracted does not grow steadily with n.
                codes[n] = codec.fromValue(codec.toValue(code) - (key ^ n));
                n++;
            }
            domainName = new String(codes, 0, n);
        }
        {
            short key = (short) (PcgRandom.nextInt() ^ 0x4d8b);
            int[] codes = new int[4];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                // Same formula as the keyAlias block, with the key drawn from PcgRandom.
                codes[n] = codec.fromValue(key + key + n + value);
                n++;
            }
            agentName = new String(codes, 0, n);
        }
        {
            short key = (short) (SeedSource.decrementState() ^ 0x4e7d);
            int[] codes = new int[2];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                // Same formula as the aliasPrefix block, with a two-slot buffer.
                codes[n] = codec.fromValue(value - (key + key + key + n));
                n++;
            }
            markerText = new String(codes, 0, n);
        }
        {
            short key = (short) (StringDecryptor.getSeedInt() ^ 0xffffc99c);
            int[] codes = new int[4];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                int value = codec.toValue(code);
                // Same formula as the aliasSuffix block, with a four-slot buffer.
                codes[n] = codec.fromValue(key + key + key + n + value);
                n++;
            }
            altText = new String(codes, 0, n);
        }
        {
            short key = (short) (ZeroedSeed.value() ^ 0x10b0);
            short offset = (short) (ZeroedSeed.value() ^ 0x20dd);
            int[] codes = new int[2];
            CodePointIterator reader = new CodePointIterator("");
            int n = 0;
            while (reader.hasNext()) {
                int code = reader.next();
                CharCodec codec = CharCodec.forCode(code);
                // Removes the key plus the position first, and the next line adds the offset back:
                // key 3, offset 1, n 0 and value 8 give 8-3+1 = 6.
                int value = codec.toValue(code) - (key + n);
                codes[n] = codec.fromValue(value + offset);
                n++;
            }
            fallbackText = new String(codes, 0, n);
        }
    }

    // Prefix-match lengths per key, kept as a byte and reset to zero on any mismatch.
    public static int[][] buildTables(ByteArrayKey[] keys) {
        // Makes one row per key, each as long as that key's bytes; an empty keys array gives an
        // empty result, and a null element raises NullPointerException.
        int[][] tbl = new int[keys.length][];
        for (int i = 0; i < keys.length; i++) {
            tbl[i] = new int[keys[i].bytes.length];
            int c = 0;
            // Starts at index 1, so row[0] stays 0. For bytes {1,1,2,1,1}: j1 matches bytes[0] (c
            // 1), j2 fails against bytes[1] (c 0), j3 matches bytes[0] (c 1) and j4 matches
            // bytes[1] (c 2), giving {0,1,0,1,2}.
            for (int j = 1; j < keys[i].bytes.length; j++) {
                if (keys[i].bytes[j] == keys[i].bytes[c]) {
                    // For keys of at most 128 bytes c never passes 127, so the byte cast leaves
                    // the count unchanged.
                    c = (byte) (c + 1);
                } else {
                    // After a mismatch, c drops straight to 0 without comparing this byte against
                    // bytes[0], so {1,2,1,1} yields {0,0,1,0}.
                    c = 0;
                }
                tbl[i][j] = c;
            }
        }
        return tbl;
    }

    public static String authDataTag;
    public static String cardSequenceNumberTag;
    public static String cardTypesTag;
    public static String dataTag;
    public static String dateTag;
    public static String hexKey;
    public static String merchantIdTag;
    public static String sequenceCounterTag;
    public static String sequenceNumberTargetTag;
    public static String terminalIdTag;
    public static String timeTag;
    public static String transactionDateTag;
    public static String transactionTimeTag;

    public static int[][] convert(ByteArrayKey[] a0) {
        return new int[0][];
    }

    /**
     * The seed is nonzero, since a zero state would stay zero under these shifts.
     */
    private static int seedState = 0x969d5ab;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        // The unsigned shift keeps the sign bit from spreading through the state.
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }

    private static byte[] fillByte(byte[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = (byte) nextState();
        }
        return values;
    }


}
