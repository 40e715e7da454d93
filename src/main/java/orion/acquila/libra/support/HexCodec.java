/*
 * Converts between bytes and hex text. A static initializer fills a 16-character digit alphabet
 * and a 128-entry digit lookup table. Every public method forwards its arguments to dispatch with
 * a fixed ping, and dispatch picks a case from that ping's remainder against a value drawn at call
 * time. The decoding case strips two separators and then pairs digits. The encoding cases produce
 * either a plain two-characters-per-byte string or a grouped listing with a length header, and
 * several of them call back into public methods, so one call can pass through dispatch twice.
 */
package orion.acquila.libra.support;

public class HexCodec {
    /**
     * Digits indexed by nibble value, filled once in the static initializer and read by both
     * encoding cases.
     */
    private final static char[] ENCODE_CHARS;


    /**
     * Indexed by a character code masked to 7 bits; entries the initializer does not set stay 0.
     */
    final static byte[] DECODE_TABLE = new byte[128];

    static {
        // Digit alphabet indexed by nibble value
        short key = (short) (AlgorithmBattery.getMode() ^ 0x69e3);
        // Room for at most 16 code points, one per nibble value.
        int[] chars = new int[16];
        CodePointReader reader = new CodePointReader("");
        int count = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CharCodec codec = CharCodec.forCodePoint(codePoint);
            int value = codec.toValue(codePoint);
            chars[count] = codec.fromValue(value - (key + key + count));
            count++;
        }
        ENCODE_CHARS = new String(chars, 0, count).toCharArray();
        // Maps '0' to '9' to 0 to 9, and 'A' onward and 'a' onward to 10 upward, so A to F and a
        // to f give 10 to 15.
        for (int i = 0; i < 10; i = (i | 1) + (i & 1)) {
            DECODE_TABLE['0' + i] = (byte) i;
            DECODE_TABLE['A' + i] = (byte) (i + 10);
            DECODE_TABLE['a' + i] = (byte) (i + 10);
        }
    }


    public static String toHexStringLength(final byte[] aBytes, int aLength) {
        return (String) dispatch(102180, new Object[]{aBytes, aLength});
    }

    public static String formatHex(final byte[] aBytes, final int aOffset, final int aLength) {
        return (String) dispatch(100947, new Object[]{aBytes , aOffset ,aLength});
    }

    public static String toHexCompact(final byte[] aBytes) {
        return (String) dispatch(102179, new Object[]{aBytes});
    }

    public static byte[] decodeHex(String aHexString)
    {
        return   (byte[]) dispatch(66477 ,new Object[]{aHexString} );

    }

    public static String toHexString(final byte[] aBytes)
    {
        return (String) dispatch(110794 ,new Object[]{aBytes});
    }

    public static String encodeHexRange(byte[] aBytes, int aOffset, int aLength) {
        return (String) dispatch(45555 , new Object[]{aBytes, aOffset, aLength});
    }

    /**
     * Returns null when the remainder matches no case, so the casts in the public methods then
     * yield null. Arguments are read by position and cast, so each case relies on its caller
     * passing the matching types in order.
     */
    public static Object dispatch(int ping, Object... args) {
        switch((ping) % (PcgRandom.nextInt() ^ 0xEAEA77F8)){
            case 3: {
                final String tmps = (String) args[0];

                // first separator to strip
                short firstKey = (short) (ScrambledRandom.nextInt2() ^ 0xffffd88b);
                int[] firstChars = new int[1];
                CodePointReader firstReader = new CodePointReader("");
                int firstCount = 0;
                while (firstReader.hasNext()) {
                    int codePoint = firstReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    firstChars[firstCount] = codec.fromValue((firstCount ^ firstKey) + codec.toValue(codePoint));
                    firstCount++;
                }
                final String idx = tmps.replace(new String(firstChars, 0, firstCount), "");

                // second separator to strip
                short secondBase = (short) (SeedSource.nextSeed() ^ 0xe1b);
                short secondShift = (short) (SeedSource.nextSeed() ^ 0x7ba7);
                int[] secondChars = new int[1];
                CodePointReader secondReader = new CodePointReader("");
                int secondCount = 0;
                while (secondReader.hasNext()) {
                    int codePoint = secondReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint);
                    secondChars[secondCount] = codec.fromValue(value - (secondBase + secondCount) - secondShift);
                    secondCount++;
                }
                // After both separators are removed, the text is uppercased before the digits are
                // paired.
                final String temps = idx.replace(new String(secondChars, 0, secondCount), "").toUpperCase();

                final char[] hexChars = temps.toCharArray();
                // An odd trailing digit is dropped: five digits give two bytes.
                byte[] bytes = new byte[hexChars.length / 2];
                int index = 0;
                for (int offset = 0; offset < bytes.length; offset++) {
                    // Masking with 0x7f keeps the index inside the 128-entry table; characters the
                    // table does not map decode to 0.
                    byte hexChar = DECODE_TABLE[hexChars[index] & 0x7f];
                    // The first digit becomes the high nibble. Worked example: "1F" gives (1 << 4)
                    // + 15 = 31.
                    bytes[offset] = (byte) ((hexChar << 4) + DECODE_TABLE[hexChars[index + 1] & 0x7f]);
                    // Always equals index + 2: if bit 1 is clear, index|2 adds 2 and index&2 is 0;
                    // if it is set, index|2 is index and index&2 adds 2.
                    index = (index | 2) + (index & 2);
                }
                return bytes;
            }
            case 4: {
                final byte[] aBytes = (byte[]) args[0];
                // Encodes the whole array by delegating with offset 0 and the full length.
                return formatHex(aBytes, 0, aBytes.length);
            }
            case 5: {
                StringBuilder sb = new StringBuilder();
                byte[] aBytes = (byte[]) args[0];
                int aOffset = (int) args[1];
                int aLength = (int) args[2];
                short headerBase = (short) (ConfigSource.nextInt3() ^ 0xffffa3d4);
                short headerShift = (short) (ConfigSource.nextInt3() ^ 0xffff81fa);
                int[] headerChars = new int[1];
                CodePointReader headerReader = new CodePointReader("");
                int headerCount = 0;
                while (headerReader.hasNext()) {
                    int codePoint = headerReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int value = codec.toValue(codePoint) - (headerBase + headerCount);
                    headerChars[headerCount] = codec.fromValue(value + headerShift);
                    headerCount++;
                }
                // The output starts with header text, then the requested length in decimal, then
                // suffix text, all before any digit.
                sb.append(new String(headerChars, 0, headerCount)).append(aLength);
                short suffixKey = (short) (EntropyProvider.getEntropyInt() ^ 0xffff905e);
                int[] suffixChars = new int[3];
                CodePointReader suffixReader = new CodePointReader("");
                int suffixCount = 0;
                while (suffixReader.hasNext()) {
                    int codePoint = suffixReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    suffixChars[suffixCount] = codec.fromValue(suffixKey + suffixKey + suffixKey + suffixCount + codec.toValue(codePoint));
                    suffixCount++;
                }
                sb.append(new String(suffixChars, 0, suffixCount));
                // j counts bytes written, starting at 0 whatever aOffset is, so grouping starts
                // from the first requested byte; aOffset + aLength must not pass the array end.
                for (int i = aOffset, j = 0; i < aOffset + aLength; i++) {
                    byte b = aBytes[i];
                    // With six bytes, the group prefix comes before bytes 0 and 4, and a single
                    // space before bytes 1, 2, 3 and 5.
                    if (j % 4 == 0) {
                        // group prefix before every fourth byte
                        short groupKey = (short) (SaltSource.nextSalt() ^ 0x15a9);
                        int[] groupChars = new int[2];
                        CodePointReader groupReader = new CodePointReader("");
                        int groupCount = 0;
                        while (groupReader.hasNext()) {
                            int codePoint = groupReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int value = codec.toValue(codePoint);
                            groupChars[groupCount] = codec.fromValue(value - (groupKey + groupKey + groupKey + groupCount));
                            groupCount++;
                        }
                        sb.append(new String(groupChars, 0, groupCount));
                    } else {
                        sb.append(' ');
                    }
                    // Masking before the unsigned shift drops the sign bits: byte 0xA7 (-89) gives
                    // digit indices 10 and 7.
                    sb.append(ENCODE_CHARS[(b & 0xf0) >>> 4]);
                    sb.append(ENCODE_CHARS[b & 0x0f]);
                    j = (j | 1) + (j & 1);
                }
                return sb.toString();

            }
            case 6: {
                final byte[] aBytes = (byte[]) args[0];
                // Whole array, offset 0, through encodeHexRange.
                return encodeHexRange(aBytes, 0, aBytes.length);
            }
            case 7:
                // Encodes the first args[1] bytes starting at index 0.
                return encodeHexRange((byte[]) args[0], 0, (Integer) args[1]);
            case 8: {
                final byte[] aBytes = (byte[]) args[0];
                final int aOffset = (int) args[1];
                final int aLength = (int) args[2];
                // Two output characters per input byte, so j moves by two while i moves by one.
                final char[] buffer = new char[aLength * 2];
                for (int i = aOffset, j = 0; i < aOffset + aLength; i = (i | 1) + (i & 1)) {
                    // b is the sign-extended byte, and the masks below keep only its low eight
                    // bits.
                    int b = aBytes[i];
                    buffer[j] =  ENCODE_CHARS[(b & 0xf0) >>> 4];
                    buffer[j + 1] = ENCODE_CHARS[b & 0x0f];
                    j = (j | 2) + (j & 2);
                }
                return new String(buffer);
            }

        }
        return null;
    }

}
