package orion.acquila.libra.support;

public final class KernelConfig3 {
    public static final boolean enableTraceLog = false;
    public static final boolean enableDemoMode = false;
    public static final boolean skipCvm = false;
    public static final boolean allowFallback = false;
    public static final boolean strictMode = true;
    public static final boolean enableOfflinePin = false;
    public static final int responseTimeout = 4000;
    public static final boolean forceOnline = false;
    public static final int retryDelay = 2000;
    public static final int sessionTimeout = 300000;
    public static final boolean enableCrc = false;
    public static final int kernelVersion = 1;
    public static final boolean enableLogging = false;
    public static final int maxRetries = 100;
    public static final boolean enableSimulator = false;
    public static final int pollIntervalMs = 60000;
    public static final boolean enableDebugKeys = false;
    public static final int kernelId = 10998;
    public static final boolean enableFastPath = false;
    public static final boolean enableReversal = false;
    public static final int maxTagLength = 17;
    public static final int baseAmount = 1;

    public static final String firstText;
    public static final String secondText;
    public static final String thirdText;
    public static final String fourthText;
    public static final String fifthText;
    public static final String sixthText;
    public static final String seventhText;
    public static final String eighthText;
    public static final String ninthText;
    public static final String tenthText;
    public static final String eleventhText;

    // Decodes the obfuscated string constants at class load.
    static {
        int seedA = MersenneRandom.nextInt();
        int seedB = MersenneRandom.nextInt();
        firstText = SessionController.decode(
                "", (short) ((~seedA & 1488) | (~1488 & seedA)), (short) ((~seedB & 7466) | (~7466 & seedB))
        );
        int seedC = StringDecryptor.getSeedInt();
        int seedD = PcgRandom.nextInt();
        secondText = SecureProfileSaver.decodeText(
                "", (short) (seedC ^ 0x5e34791d ^ seedD)
        );

        int seedE = SeedSource.randomInt();
        thirdText = Bootstrapper.decodeText(
                "", (short) ((~seedE | 0x5bf5) & (seedE | 0xffffa40a)));

        int seedH = SeededRandom.getSeedInt();
        int seedI = ScrambledRandom.nextInt2();
        short key = (short) (seedH ^ 0x2bfde68d ^ seedI);

        int[] chars = new int[19];
        int idx5 = 0;
        CharCursor cursor = new CharCursor("");
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int normalized = codec.decrement(ch);
            int value = idx5;
            int sum = key + key;
            int carry = value;
            while (carry != 0) {
                int tmp = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = tmp;
            }
            int decoded = (sum & normalized) + (normalized | sum);
            chars[idx5] = codec.increment(decoded);
            idx5 = (idx5 & 0x1) + (idx5 | 0x1);
        }
        fourthText = new String(chars, 0, idx5);

        int seedK = ScrambledRandom.nextInt2();
        fifthText = CertificateKeys.decodeString(
                "", (short) ((~seedK | 0x6009) & (seedK | 0xffff9ff6))
        );

        int seedL = ConfigSource.nextInt3();
        int mixA = (~seedL & 0xfcfea992) | (0x301566d & seedL);
        int seedN = SeedGenerator.getSeedInt();
        short seedO = (short) ((~mixA | ~seedN) & (seedN | mixA));
        int[] chars6 = new int[18];
        int idx6 = 0;
        CharCursor cursor2 = new CharCursor("");
        while (cursor2.hasNext()) {
            int ch = cursor2.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int normalized = codec.decrement(ch);
            int kIndex = idx6 % KeyTable.keyTable.length;
            short keyValue = KeyTable.keyTable[kIndex];
            int maskKey = seedO;
            int sum = maskKey;
            int carry = idx6;
            while (carry != 0) {
                int tmp = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = tmp;
            }
            int keyMixed = sum;
            int decoded = normalized - ((~keyValue & keyMixed) | (~keyMixed & keyValue));
            chars6[idx6] = codec.increment(decoded);
            idx6 = (idx6 & 0x1) + (idx6 | 0x1);
        }
        sixthText = new String(chars6, 0, idx6);

        int seedQ = SeedSource.randomInt();
        short maskA = (short) (seedQ ^ 0xffffba9b);

        int seedS = SeedSource.randomInt();
        short keyA = (short) ((~seedS | 0x7a3a) & (seedS | 0xffff85c5));
        int[] chars7 = new int[22];
        int idx7 = 0;
        CharCursor cursor3 = new CharCursor("");
        while (cursor3.hasNext()) {
            int ch = cursor3.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int normalized = codec.decrement(ch);
            int keyMixed = idx7 * keyA;
            int decoded = normalized - ((~keyMixed | ~maskA) & (keyMixed | maskA));
            chars7[idx7] = codec.increment(decoded);
            idx7 = (idx7 & 0x1) + (idx7 | 0x1);
        }
        seventhText = new String(chars7, 0, idx7);

        int seedU = PcgRandom.nextInt() ^ 0xeaea5537;
        int seedV = ConfigSource.nextInt3();
        short keyB = (short) ((seedU & ~seedV) | (~seedU & seedV));
        short keyC2 = (short) (ConfigSource.nextInt3() ^ 0x76ca);
        int[] chars8 = new int[42];
        int idx8 = 0;
        CharCursor cursor4 = new CharCursor("");
        while (cursor4.hasNext()) {
            int ch = cursor4.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int normalized = codec.decrement(ch);
            int kIndex = idx8 % KeyTable.keyTable.length;
            short keyValue = KeyTable.keyTable[kIndex];
            int keyProd = idx8 * keyC2;
            int keyMixed = (keyProd & keyB) + (keyProd | keyB);
            int decoded = normalized - (keyValue ^ keyMixed);
            chars8[idx8] = codec.increment(decoded);
            idx8++;
        }
        eighthText = new String(chars8, 0, idx8);

        int maskC = PcgRandom.nextInt() ^ 0xeaea0a20;
        int seedZ = ConfigSource.nextInt3();
        short keyD = (short) ((~maskC & seedZ) | (~seedZ & maskC));
        int seedA2 = ConfigSource.nextInt3();
        short keyE = (short) ((~seedA2 | 0xffffec28) & (seedA2 | 0x13d7));
        int[] chars9 = new int[18];
        int idx9 = 0;
        CharCursor cursor5 = new CharCursor("");
        while (cursor5.hasNext()) {
            int ch = cursor5.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int normalized = codec.decrement(ch);
            int localProd = idx9 * keyE;
            int keyProd = (~localProd & keyD) | (~keyD & localProd);
            int decoded = (keyProd & normalized) + (normalized | keyProd);
            chars9[idx9] = codec.increment(decoded);
            int carry = idx9;
            int sum = 1;
            do {
                int tmp = carry ^ sum;
                sum = (carry & sum) << 1;
                carry = tmp;
            } while (sum != 0);
            idx9 = carry;
        }
        ninthText = new String(chars9, 0, idx9);

        int seedG2 = ConfigSource.nextInt3();
        int maskD = (~seedG2 & 0x3015fd0) | (0xfcfea02f & seedG2);
        int seedH2 = MersenneRandom.nextInt();
        int seedI2 = MersenneRandom.nextInt();
        tenthText = UuidHolder.decodeString("",
                (short) ((~seedH2 | 0xffffba68) & (seedH2 | 0x4597)),
                (short) ((~maskD & seedI2) | (~seedI2 & maskD))
        );

        int seedJ2 = SeedSource.randomInt();
        int maskE = seedJ2 ^ 0xaa20b71e;
        int maskF = StringDecryptor.getSeedInt();
        int compA = ~maskE;
        int compB = ~maskF;
        int mixedA = compA & maskF;
        int mixedB = compB & maskE;
        int seedK2 = mixedA | mixedB;
        short keyF = (short) seedK2;
        int[] chars10 = new int[4];
        int idx10 = 0;
        CharCursor cursor6 = new CharCursor("");
        while (cursor6.hasNext()) {
            int ch = cursor6.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int normalized = codec.decrement(ch);
            int kIndex = idx10 % KeyTable.keyTable.length;
            short keyValue = KeyTable.keyTable[kIndex];
            int mixedKey = keyF + keyF + idx10;
            int filtered = (keyValue | mixedKey) & (~keyValue | ~mixedKey);
            int decoded = (filtered & normalized) + (normalized | filtered);
            chars10[idx10] = codec.increment(decoded);
            idx10 = (idx10 | 0x1) + (idx10 & 0x1);
        }
        eleventhText = new String(chars10, 0, idx10);
    }
}
