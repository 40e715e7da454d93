/*
 * Provides byte, hex and number conversions, amount and number formatting, TLV card-type parsing,
 * framed-record building, random hex generation, stream reading, gzip serialization, reflective
 * field logging and file saving. Every public helper with real work passes its arguments to
 * dispatch under a fixed integer key. dispatch reduces that key by a modulus from SeedProvider and
 * switches on the remainder to reach the implementing case. Several cases call back into other
 * public helpers, so one call can pass through dispatch more than once. Three lookup tables built
 * once in the static initializer are the only shared state, and every exception leaves dispatch
 * unchanged through rethrow.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.util.Log;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.log.SoftPosLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class DataCodec {

    /**
     * Lowercase ASCII hex digit bytes '0'..'9','a'..'f' from lowerHexAsciiBytes, indexed by a
     * value 0–15 in case 28; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final byte[] hexAsciiTable;
    /**
     * Digit characters decoded in the static initializer; case 39 indexes it with nibble values
     * 0–15, so the decoded string must supply at least 16 characters.
     */
    private static final char[] hexCharTable;
    /**
     * Value table from hexDigitValueTable, indexed by character code minus 48 in case 27, so '0'
     * lands on index 0.
     */
    private static final int[] hexDigitValues;
    private static final String decodedLabel;

    // The label and the character table are decoded once when the class loads.
    static {
        // The per-character key mixes a KeyTable entry, picked by position modulo the table
        // length, with twice labelKey plus position times labelStep; the int buffer holds 16 code
        // points, so a longer source would overflow it.
        short labelKey = (short) (CodeSource.nextInt() ^ 0x485e);
        short labelStep = (short) (CodeSource.nextInt() ^ 0x7d74);
        int[] labelChars = new int[16];
        CodePointReader labelReader = new CodePointReader("");
        int labelLength = 0;
        while (labelReader.hasNext()) {
            int codePoint = labelReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int code = mapper.toValue(codePoint);
            short tableKey = KeyTable.values[labelLength % KeyTable.values.length];
            int key = labelKey + labelKey + labelLength * labelStep;
            labelChars[labelLength] = mapper.fromValue((tableKey ^ key) + code);
            labelLength++;
        }
        decodedLabel = new String(labelChars, 0, labelLength);
        // Both tables are assigned here, inside the initializer, so they are set exactly once
        // before any dispatch case can read them.
        hexDigitValues = hexDigitValueTable();
        hexAsciiTable = lowerHexAsciiBytes();
        // The second loop uses a simpler key, twice tableCharKey plus the position, with no step
        // factor; its result becomes hexCharTable.
        short tableCharKey = (short) (MaskSource.nextInt() ^ 0x384d);
        int[] tableChars = new int[16];
        CodePointReader tableReader = new CodePointReader("");
        int tableLength = 0;
        while (tableReader.hasNext()) {
            int codePoint = tableReader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int code = mapper.toValue(codePoint);
            short tableKey = KeyTable.values[tableLength % KeyTable.values.length];
            int key = tableCharKey + tableCharKey + tableLength;
            tableChars[tableLength] = mapper.fromValue((tableKey ^ key) + code);
            tableLength++;
        }
        hexCharTable = new String(tableChars, 0, tableLength).toCharArray();
    }

    /**
     * The byte[] is wrapped in an explicit Object[] so it arrives whole as args[0]; the cast then
     * needs dispatch to return a Byte[] or null.
     */
    public static Byte[] boxBytes(byte[] bytes) {
        return (Byte[]) dispatch(
                13577,
                new Object[] {
                        bytes,
                }
        );
    }

    /**
     * startValue and rawStr arrive as args[0] and args[1], in that order, and the result is cast
     * to String.
     */
    public static String extractBetween(String startValue, String rawStr) {
        return (String) dispatch(
                19717,
                startValue,
                rawStr
        );
    }

    /**
     * Byte[] is itself an Object[], so passing it bare to the varargs parameter would spread its
     * elements across args; the explicit wrapper keeps the whole array as args[0].
     */
    public static byte[] unboxBytes(Byte[] wrapperArray) {
        return (byte[]) dispatch(
                16021,
                new Object[] {
                        wrapperArray,
                }
        );
    }

    /**
     * The char argument is widened to int and boxed as an Integer; the (int) cast unboxes the
     * result, so a null from dispatch would throw NullPointerException here.
     */
    public static int hexCharToValue(int c) {
        return (int) dispatch(
                11106,
                c
        );
    }

    /**
     * offset is boxed and read back as args[1]; the result must come back as an Integer for the
     * unboxing cast to succeed.
     */
    public static int bytesToIntAt(byte[] data, int offset) {
        return (int) dispatch(
                91099,
                data,
                offset
        );
    }

    /**
     * The (long) cast needs a Long result; the offset is the index of the first of the bytes read.
     */
    public static long bytesToLongAt(byte[] data, int offset) {
        return (long) dispatch(
                104651,
                data,
                offset
        );
    }

    /**
     * Both arrays go in as separate varargs elements, first then second, and a new byte[] comes
     * back.
     */
    public static byte[] concatBytes(byte[] firstData, byte[] secondData) {
        return (byte[]) dispatch(
                22170,
                firstData,
                secondData
        );
    }

    /**
     * Nothing is returned; whatever dispatch yields is discarded, and write failures handled
     * inside the implementation do not reach the caller.
     */
    public static void saveTextToFile(
            final Context context,
            final String content,
            final String fileName
    ) {
        dispatch(
                48049,
                context,
                content,
                fileName
        );
    }

    /**
     * The String is passed as args[0] and the result is cast back to String.
     */
    public static String hexEncode(String str) {
        return (String) dispatch(
                119440,
                str
        );
    }

    /**
     * The two arrays keep their order in args, which matters when the implementation walks the
     * length of the first one.
     */
    public static byte[] xorBytes(byte[] firstData, byte[] secondData) {
        return (byte[]) dispatch(
                97256,
                firstData,
                secondData
        );
    }

    /**
     * The int is boxed as an Integer; callers get a new byte[] back.
     */
    public static byte[] intToByteArray(int value) {
        return (byte[]) dispatch(
                75100,
                value
        );
    }

    /**
     * The result is cast to Boolean, so a null from dispatch reaches the caller as null rather
     * than failing.
     */
    public static Boolean isValidHex(String hexStr) {
        return (Boolean) dispatch(
                99743,
                hexStr
        );
    }

    /**
     * The byte payload is wrapped like the other single-array calls; the cast to List<CardType> is
     * unchecked, so element types are not verified here.
     */
    public static List<CardType> parseCardTypes(byte[] valueBytes) {
        return (List<CardType>) dispatch(
                97275,
                new Object[] {
                        valueBytes,
                }
        );
    }

    /**
     * Casting the Object result to byte only succeeds when dispatch returns a Byte.
     */
    public static byte hexAsciiByte(int value) {
        return (byte) dispatch(
                99739,
                value
        );
    }

    /**
     * Wrapped in an Object[] so the array itself, not its elements, becomes args[0].
     */
    public static String bytesToHexString(byte[] bytes) {
        return (String) dispatch(
                40662,
                new Object[] {
                        bytes,
                }
        );
    }

    /**
     * length is boxed and passed alone; the returned string is built from that many random bytes.
     */
    public static String randomHexString(final int length) {
        return (String) dispatch(
                86193,
                length
        );
    }

    /**
     * The three arguments keep the order data, offset, length, and the implementation reads them
     * from args[0..2] by position.
     */
    public static String bytesToHexRange(byte[] data, int offset, int length) {
        return (String) dispatch(
                113266,
                data,
                offset,
                length
        );
    }

    /**
     * padChar and leftPad are boxed to Character and Boolean and must be read back in the same
     * positions they were passed.
     */
    public static String padString(String input, int totalLength, char padChar, boolean leftPad) {
        return (String) dispatch(
                52968,
                input,
                totalLength,
                padChar,
                leftPad
        );
    }

    /**
     * The byte payload is written as given; errors handled inside the implementation are not
     * reported to the caller.
     */
    public static void saveBytesToFile(
            final Context context,
            final byte[] data,
            final String fileName
    ) {
        dispatch(
                34509,
                context,
                data,
                fileName
        );
    }

    /**
     * The int is boxed; the String result can be null, which passes through the cast unchanged.
     */
    public static String formatNumber(int value) {
        return (String) dispatch(
                45576,
                value
        );
    }

    /**
     * The array is wrapped so it arrives as args[0], keeping it apart from the String overload
     * further down.
     */
    public static String bytesToHexDigits(byte[] data) {
        return (String) dispatch(
                99714,
                new Object[] {
                        data,
                }
        );
    }

    /**
     * The hex string goes in unchanged; parsing rules depend on the case it reaches.
     */
    public static byte[] hexStringToBytes(String hexStr) {
        return (byte[]) dispatch(
                84961,
                hexStr
        );
    }

    /**
     * Returns the String produced from the hex input; the cast fails only if dispatch returns a
     * non-String.
     */
    public static String hexToText(final String hex) {
        return (String) dispatch(
                62812,
                hex
        );
    }

    /**
     * formatKsn and formatAmount(byte[]) both delegate here, so changing this output changes
     * theirs too.
     */
    public static String bytesToUpperHex(byte[] bytes) {
        return (String) dispatch(
                40636,
                new Object[] {
                        bytes,
                }
        );
    }

    /**
     * A new array is built on every call, so a caller that edits the returned digits cannot affect
     * any other caller.
     */
    public static char[] hexDigitsUpperOne() {
        char[] hexDigitsUpperOne = new char[] {
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                'A',
                'B',
                'C',
                'D',
                'E',
                'F'
        };
        return hexDigitsUpperOne;
    }

    /**
     * The (short) cast needs a Short result from dispatch.
     */
    public static short bytesToShort(byte[] bytes) {
        return (short) dispatch(
                50488,
                new Object[] {
                        bytes,
                }
        );
    }

    /**
     * The array is wrapped so the int implementation reads the bytes from args[0].
     */
    public static int bytesToInt(byte[] bytes) {
        return (int) dispatch(
                98484,
                new Object[] {
                        bytes,
                }
        );
    }

    /**
     * The short is boxed as a Short; the implementation must cast args[0] back to short, not int.
     */
    public static byte[] shortToBytes(short value) {
        return (byte[]) dispatch(
                24658,
                value
        );
    }

    /**
     * The (long) cast unboxes a Long; a null result would throw NullPointerException.
     */
    public static long bytesToLong(byte[] bytes) {
        return (long) dispatch(
                33252,
                new Object[] {
                        bytes,
                }
        );
    }

    /**
     * bytesToHexDigits(String) forwards here, so both names share this behaviour.
     */
    public static byte[] decodeHexToBytes(String hexStr) {
        return (byte[]) dispatch(
                120646,
                hexStr
        );
    }

    /**
     * One of the hex-decoding entry points; case 6 calls it for each of its two operands.
     */
    public static byte[] parseHexBytes(String hexStr) {
        return (byte[]) dispatch(
                67735,
                hexStr
        );
    }

    /**
     * The table is indexed by character code minus 48: indices 0–9 give 0–9 for '0'..'9', 17–22
     * give 10–15 for 'A'..'F', and 49–54 give 10–15 for 'a'..'f'. Every other slot holds -1, and
     * the last index is 54, so 'f' is the highest character that stays in range; for example 'b'
     * is 98, 98 − 48 = 50, which maps to 11.
     */
    public static int[] hexDigitValueTable() {
        int[] hexDigitValueTable = new int[] {
                0,
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                10,
                11,
                12,
                13,
                14,
                15,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                10,
                11,
                12,
                13,
                14,
                15,
        };
        return hexDigitValueTable;
    }

    /**
     * The long is boxed as a Long; the implementation must cast args[0] back to long.
     */
    public static byte[] longToBytes(long x) {
        return (byte[]) dispatch(
                86204,
                x
        );
    }

    /**
     * The two strings are passed in order and the result is cast to String.
     */
    public static String concatStrings(String firstStr, String secondStr) {
        return (String) dispatch(
                108334,
                firstStr,
                secondStr
        );
    }

    /**
     * Lowercase digits, unlike the three uppercase char tables; a fresh array is returned on each
     * call, and the static initializer keeps one copy as hexAsciiTable.
     */
    public static byte[] lowerHexAsciiBytes() {
        byte[] lowerHexAsciiBytes = new byte[] {
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                'a',
                'b',
                'c',
                'd',
                'e',
                'f',
        };
        return lowerHexAsciiBytes;
    }

    /**
     * Same digits as hexDigitsUpperOne in a separate new array, read by case 13.
     */
    public static char[] hexDigitsUpperTwo() {
        char[] hexDigitsUpperTwo = new char[] {
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                'A',
                'B',
                'C',
                'D',
                'E',
                'F'
        };
        return hexDigitsUpperTwo;
    }

    /**
     * Boxed int in, new byte[] out.
     */
    public static byte[] intToBytes(int x) {
        return (byte[]) dispatch(
                41864,
                x
        );
    }

    /**
     * tag and obj go in as args[0] and args[1]; obj may be a Class or an instance, and nothing is
     * returned.
     */
    public static void logObject(String tag, Object obj) {
        dispatch(
                81283,
                tag,
                obj
        );
    }

    /**
     * A third uppercase digit table, read by case 14; each call allocates a new array.
     */
    public static char[] hexDigitsUpperThree() {
        char[] hexDigitsUpperThree = new char[] {
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                'A',
                'B',
                'C',
                'D',
                'E',
                'F'
        };
        return hexDigitsUpperThree;
    }

    /**
     * The array is wrapped so it stays a single argument.
     */
    public static String bytesToHexLower(byte[] data) {
        return (String) dispatch(
                78804,
                new Object[] {
                        data,
                }
        );
    }

    /**
     * The String overload goes through dispatch, while formatAmount(byte[]) below only hex-formats
     * bytes.
     */
    public static String formatAmount(String input) {
        return (String) dispatch(
                35710,
                input
        );
    }

    /**
     * IOException is declared because dispatch rethrows checked exceptions from the gzip and
     * object streams unchanged.
     */
    public static byte[] serializeGzip(Serializable object) throws IOException {
        return (byte[]) dispatch(
                11098,
                object
        );
    }

    /**
     * The stream is handed over as is; the bytes come back as a new array.
     */
    public static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        return (byte[]) dispatch(
                68961,
                inputStream
        );
    }

    /**
     * Returns the buffer that holds everything read, so the caller can take bytes or size from it.
     */
    public static ByteArrayOutputStream readStream(InputStream inputStream) throws IOException {
        return (ByteArrayOutputStream) dispatch(
                64036,
                inputStream
        );
    }

    // Routes each public helper to its implementation by key.
    public static Object dispatch(int opaqueKey, Object... args) {
        // Every case runs inside this try so any exception, checked or not, reaches the single
        // rethrow below.
        try {
            // The keys passed in are all positive, and Java's remainder takes the sign of the
            // dividend, so the case value is never negative; a zero divisor would throw
            // ArithmeticException, which also goes out through rethrow.
            switch (opaqueKey % (SeedProvider.nextInt() ^ 0xeaea77f8)) {
                case 3: {
                    byte[] hexBytes = (byte[]) args[0];
                    // A null array yields an empty string here, not null.
                    if (hexBytes == null) {
                        return "";
                    }
                    char[] upperDigits = hexDigitsUpperOne();
                    char[] hexChars = new char[hexBytes.length * 2];
                    int index = 0;
                    do {
                        if (index >= hexBytes.length) {
                            break;
                        }
                        // Masking with 255 turns the signed byte into 0–255 before the shift; for
                        // example 0xAB is -85 as a byte, becomes 171, and gives the digits at
                        // indices 10 and 11, "AB".
                        int value = hexBytes[index] & 255;
                        hexChars[index * 2] = upperDigits[value >>> 4];
                        hexChars[index * 2 + 1] = upperDigits[value & 15];
                        index = 1 + index;
                    } while (true);
                    return new String(hexChars);
                }
                case 4: {
                    byte[] dataBytes = (byte[]) args[0];
                    // Reads the first four bytes as a big-endian int; a shorter array throws
                    // BufferUnderflowException, and bytes after the fourth are ignored.
                    return ByteBuffer.wrap(dataBytes)
                            .order(ByteOrder.BIG_ENDIAN)
                            .getInt();
                }
                case 5: {
                    byte[] intValue = (byte[]) args[0];
                    int offsetValue = (int) args[1];
                    // Builds the int by hand from four bytes starting at offsetValue; bytes
                    // {01,02,03,04} at offset 0 give 0x01020304, which is 16909060. An offset
                    // closer than four bytes to the end throws ArrayIndexOutOfBoundsException.
                    return ((intValue[offsetValue] & 255) << 24) |
                            ((intValue[offsetValue + 1] & 255) << 16) |
                            ((intValue[offsetValue + 2] & 255) << 8) |
                            (intValue[offsetValue + 3] & 255);
                }
                case 6: {
                    String firstHex = (String) args[0];
                    String secondHex = (String) args[1];
                    // Both hex strings are decoded and XORed through the public helpers, so this
                    // path reenters dispatch three times before returning uppercase hex.
                    byte[] bytesA = DataCodec.parseHexBytes(firstHex);
                    byte[] bytesB = DataCodec.parseHexBytes(secondHex);
                    byte[] result = DataCodec.xorBytes(bytesA, bytesB);
                    return DataCodec.bytesToUpperHex(result);
                }
                case 7: {
                    byte[] firstData = (byte[]) args[0];
                    byte[] secondData = (byte[]) args[1];
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    int xorIndex = 0;
                    // The loop runs over the length of firstData only: extra bytes in secondData
                    // are ignored, and a shorter secondData throws ArrayIndexOutOfBoundsException.
                    // For example 0x0F ^ 0xF0 writes 0xFF.
                    while (xorIndex < firstData.length) {
                        outputStream.write((byte) (firstData[xorIndex] ^ secondData[xorIndex]));
                        xorIndex += 1;
                    }
                    return outputStream.toByteArray();
                }
                case 8: {
                    String hexString = (String) args[0];
                    int length = hexString.length();
                    // The output holds one byte for every two characters, so "1A" gives one byte,
                    // (1 << 4) + 10 = 26.
                    byte[] parsedBytes = new byte[length / 2];
                    int pos = 0;
                    while (true) {
                        if (pos >= length) {
                            break;
                        }
                        int high = Character.digit(hexString.charAt(pos), 16);
                        // Reading pos + 1 means an odd-length string throws
                        // StringIndexOutOfBoundsException on its last character.
                        int low = Character.digit(hexString.charAt(pos + 1), 16);
                        parsedBytes[pos / 2] = (byte) ((high << 4) + low);
                        pos += 2;
                    }
                    return parsedBytes;
                }
                case 9: {
                    int valueA = (int) args[0];
                    // ByteBuffer is big-endian by default, so 258 becomes {00, 00, 01, 02}.
                    return ByteBuffer.allocate(Integer.BYTES).putInt(valueA).array();
                }
                case 10: {
                    int valueB = (int) args[0];
                    // Same big-endian layout as the ByteBuffer case but built by shifts; the
                    // (byte) casts keep only the low eight bits of each shifted value.
                    return new byte[] {
                            (byte) (valueB >> 24),
                            (byte) (valueB >> 16),
                            (byte) (valueB >> 8),
                            (byte) valueB,
                    };
                }
                case 11: {
                    String amountValue = (String) args[0];
                    String fractionPart = "";
                    // Everything from the first comma onward, comma included, is kept as the
                    // fraction and appended unchanged at the end; for "1234567,89" that is ",89".
                    if (amountValue.indexOf(',') >= 0) {
                        fractionPart = amountValue.substring(
                                amountValue.indexOf(','),
                                amountValue.length()
                        );
                        amountValue = amountValue.substring(
                                0,
                                amountValue.indexOf(',')
                        );
                    }
                    // Integer parts of three characters or fewer are returned without separators.
                    if (amountValue.length() > 3) {
                        StringBuilder builder = new StringBuilder(amountValue);
                        // Separators are inserted from the right end toward the start, so each
                        // insert leaves the earlier positions unchanged; for "1234567" insertPos
                        // goes 4, then 1, then -2, which stops the loop after two separators.
                        int insertPos = amountValue.length() - 3;
                        while (insertPos > 0) {
                            // The separator string is rebuilt from its keys on every pass of the
                            // outer loop, with up to one code point.
                            short separatorKey = (short) (SeedGenerator.getSeedInt() ^ 0xffffd631);
                            short separatorExtra = (short) (SeedGenerator.getSeedInt() ^ 0xffffc5ea);
                            int[] separatorChars = new int[1];
                            CodePointReader separatorReader = new CodePointReader("");
                            int separatorLength = 0;
                            while (separatorReader.hasNext()) {
                                int codePoint = separatorReader.next();
                                CharMapper mapper = CharMapper.of(codePoint);
                                int code = mapper.toValue(codePoint);
                                separatorChars[separatorLength] = mapper.fromValue(
                                        separatorKey + separatorLength + code + separatorExtra
                                );
                                separatorLength++;
                            }
                            builder.insert(insertPos, new String(separatorChars, 0, separatorLength));
                            insertPos -= 3;
                        }
                        amountValue = builder.toString();
                    }
                    return amountValue + fractionPart;
                }
                case 12: {
                    byte[] first = (byte[]) args[0];
                    byte[] second = (byte[]) args[1];
                    // The result is sized to hold both inputs; a null argument throws
                    // NullPointerException on its length.
                    byte[] combined = new byte[first.length + second.length];
                    System.arraycopy(
                            first,
                            0,
                            combined,
                            0,
                            first.length
                    );
                    // The second array starts right after the last byte of the first, at index
                    // first.length.
                    System.arraycopy(
                            second,
                            0,
                            combined,
                            first.length,
                            second.length
                    );
                    return combined;
                }
                case 13: {
                    // Unlike case 3 there is no null check, so a null array throws
                    // NullPointerException at its length.
                    byte[] input = (byte[]) args[0];
                    char[] upperChars = hexDigitsUpperTwo();
                    char[] output = new char[input.length * 2];
                    int idx = 0;
                    while (idx < input.length) {
                        int byteVal = input[idx] & 255;
                        output[idx * 2] = upperChars[byteVal >>> 4];
                        output[idx * 2 + 1] = upperChars[byteVal & 15];
                        idx += 1;
                    }
                    return new String(output);
                }
                case 14: {
                    byte[] arr = (byte[]) args[0];
                    // arrStart is the first byte read and arrEnd counts how many bytes follow it,
                    // so start 2 with arrEnd 3 reads indices 2, 3 and 4 and returns six
                    // characters.
                    int arrStart = (int) args[1];
                    int arrEnd = (int) args[2];
                    char[] upperChars2 = hexDigitsUpperThree();
                    char[] output2 = new char[arrEnd * 2];
                    int offset2 = 0;
                    while (offset2 < arrEnd) {
                        // A range running past the end of arr throws
                        // ArrayIndexOutOfBoundsException.
                        int bValue = arr[arrStart + offset2] & 255;
                        output2[offset2 * 2] = upperChars2[bValue >>> 4];
                        output2[offset2 * 2 + 1] = upperChars2[bValue & 15];
                        offset2 += 1;
                    }
                    return new String(output2);
                }
                case 15: {
                    byte[] longSource = (byte[]) args[0];
                    ByteBuffer longBuffer = ByteBuffer.allocate(Long.BYTES);
                    // Copies exactly eight bytes from index 0; an array shorter than eight throws
                    // IndexOutOfBoundsException.
                    longBuffer.put(longSource, 0, Long.BYTES);
                    // flip resets the position to 0 after the put left it at 8; without it getLong
                    // would find no bytes left and throw BufferUnderflowException.
                    longBuffer.flip();
                    return longBuffer.getLong();
                }
                case 16: {
                    byte[] offsetData = (byte[]) args[0];
                    int start = (int) args[1];
                    ByteBuffer offsetLongBuffer = ByteBuffer.allocate(Long.BYTES);
                    // The eight bytes start at start, so the array needs at least start + 8 bytes.
                    offsetLongBuffer.put(offsetData, start, Long.BYTES);
                    offsetLongBuffer.flip();
                    return offsetLongBuffer.getLong();
                }
                case 17: {
                    byte[] data = (byte[]) args[0];
                    // The first two bytes form a big-endian short, so {01, 02} gives 258; fewer
                    // than two bytes throws BufferUnderflowException.
                    return ByteBuffer.wrap(data)
                            .order(ByteOrder.BIG_ENDIAN)
                            .getShort();
                }
                case 18: {
                    Byte[] wrapper = (Byte[]) args[0];
                    if (wrapper == null) {
                        return null;
                    }
                    byte[] unboxed = new byte[wrapper.length];
                    int unboxIndex = 0;
                    while (unboxIndex < wrapper.length) {
                        // Null elements become 0 rather than throwing on unboxing.
                        unboxed[unboxIndex] = wrapper[unboxIndex] != null ? wrapper[unboxIndex] : (byte) 0;
                        unboxIndex += 1;
                    }
                    return unboxed;
                }
                case 19: {
                    Serializable serializable = (Serializable) args[0];
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    // The resources close in reverse order, object stream first and then gzip,
                    // which writes the gzip trailer into byteStream.
                    try (
                            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
                            ObjectOutputStream objectStream = new ObjectOutputStream(gzipStream);
                    ) {
                        objectStream.writeObject(serializable);
                    }
                    // toByteArray is called after the try block so the bytes include the trailer
                    // written on close.
                    return byteStream.toByteArray();
                }
                case 20: {
                    byte[] bytesData = (byte[]) args[0];
                    if (bytesData == null) {
                        return null;
                    }
                    int hexLength = bytesData.length * 2;
                    StringBuffer hexBuffer = new StringBuffer(hexLength);
                    int byteIndex = 0;
                    while (byteIndex < bytesData.length) {
                        byte current = bytesData[byteIndex];
                        int partUpper = (current & 240) >> 4;
                        short digitKey = (short) (SeedSource.nextInt() ^ 0xffffa1f2);
                        int[] digitChars = new int[16];
                        CodePointReader digitReader = new CodePointReader("");
                        int digitCount = 0;
                        while (digitReader.hasNext()) {
                            int codePoint = digitReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            digitChars[digitCount] = mapper.fromValue(digitKey + digitCount + code);
                            digitCount++;
                        }
                        String charsValue = new String(digitChars, 0, digitCount);
                        hexBuffer.append(charsValue.charAt(partUpper));
                        hexBuffer.append(charsValue.charAt(current & 15));
                        byteIndex += 1;
                    }
                    return hexBuffer.toString();
                }
                case 21: {
                    String keyStr = (String) args[0];
                    String dataStr = (String) args[1];
                    try {
                        // The value layout is key, then two hex characters giving the value length
                        // in bytes, then twice that many hex characters.
                        int keyIndex = dataStr.indexOf(keyStr);
                        int lengthStart = keyIndex + keyStr.length();
                        int lengthEnd = lengthStart + 2;
                        // For key "9F02" in "xx9F0203AABBCCyy": keyIndex 2, the length field "03"
                        // is 3, valueStart 8, valueEnd 14, so the result is "9F0203AABBCC".
                        int lengthValue = (int) Long.parseLong(
                                dataStr.substring(
                                        lengthStart,
                                        lengthEnd
                                ),
                                16
                        );
                        int valueStart = keyIndex + keyStr.length() + 2;
                        int valueEnd = valueStart + lengthValue * 2;
                        // The returned part starts at the key itself.
                        return dataStr.substring(
                                keyIndex,
                                valueEnd
                        );
                    } catch (Exception exception) {
                        // Any failure, such as a non-hex length field or a value running past the
                        // end, yields an empty string.
                        return "";
                    }
                }
                case 22: {
                    String hexInput = (String) args[0];
                    if (hexInput == null) {
                        return null;
                    }
                    // Odd-length input is rejected before any character is converted.
                    if (hexInput.length() % 2 == 1) {
                        throw new IllegalArgumentException();
                    }
                    char[] chars = hexInput.toCharArray();
                    int byteLength = hexInput.length() >> 1;
                    byte[] byteResult = new byte[byteLength];
                    int byteIndex = 0;
                    while (byteIndex < byteLength) {
                        int highVal = DataCodec.hexCharToValue(
                                chars[byteIndex * 2]
                        );
                        int lowVal = DataCodec.hexCharToValue(
                                chars[byteIndex * 2 + 1]
                        );
                        // A negative value from hexCharToValue marks a non-hex character, and the
                        // whole conversion fails with IllegalArgumentException.
                        if (highVal < 0 || lowVal < 0) {
                            throw new IllegalArgumentException();
                        }
                        byteResult[byteIndex] = (byte) ((highVal << 4) + lowVal);
                        byteIndex += 1;
                    }
                    return byteResult;
                }
                case 23: {
                    int lengthBytes = (int) args[0];
                    // lengthBytes counts random bytes, not output characters; a negative value
                    // throws NegativeArraySizeException.
                    byte[] randomBytes = new byte[lengthBytes];
                    int argumentSeed = SeedProvider.nextInt();
                    String factoryArgument = PairKeyDecoder.decode(
                            "",
                            (short) (argumentSeed ^ 0x2807),
                            (short) (SeedProvider.nextInt() ^ 0x1378)
                    );
                    String factoryClassName = SingleKeyDecoder.decode(
                            "",
                            (short) ~(KeySource.nextInt() ^ 0x1ed4)
                    );
                    try {
                        // The generator comes from a static method, found by name on a class
                        // loaded by name, called with one String argument; all three names are
                        // decoded at run time.
                        Class<?> factoryClass = Class.forName(factoryClassName);
                        short typeKey = (short) (ConfigSource.getSeedInt() ^ 0x4f7a);
                        int[] typeChars = new int[16];
                        CodePointReader typeReader = new CodePointReader("");
                        int typeLength = 0;
                        while (typeReader.hasNext()) {
                            int codePoint = typeReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            typeChars[typeLength] = mapper.fromValue(code - (typeKey + typeKey + typeLength));
                            typeLength++;
                        }
                        String typeName = new String(typeChars, 0, typeLength);
                        Class<?>[] paramTypes = new Class[] {
                                Class.forName(typeName)
                        };
                        Object[] paramValues = new Object[] {
                                factoryArgument
                        };
                        short factoryKey = (short) (ConfigSource.getSeedInt() ^ 0x1785);
                        int[] factoryChars = new int[11];
                        CodePointReader factoryReader = new CodePointReader("");
                        int factoryLength = 0;
                        while (factoryReader.hasNext()) {
                            int codePoint = factoryReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            factoryChars[factoryLength] = mapper.fromValue((factoryKey ^ factoryLength) + code);
                            factoryLength++;
                        }
                        String factoryName = new String(factoryChars, 0, factoryLength);
                        Method factoryMethod = factoryClass.getDeclaredMethod(
                                factoryName,
                                paramTypes
                        );
                        Object created;
                        try {
                            factoryMethod.setAccessible(true);
                            created = factoryMethod.invoke(
                                    null,
                                    paramValues
                            );
                        } catch (InvocationTargetException ex) {
                            // Unwrapping keeps the real cause, so a NoSuchAlgorithmException
                            // thrown by the factory reaches the fallback below.
                            throw ex.getCause();
                        }
                        // The created object must be a SecureRandom; anything else throws
                        // ClassCastException, which is not caught here.
                        SecureRandom rng = (SecureRandom) created;
                        byte[] smallBuffer = new byte[1];
                        short smallClassKey = (short) (ConfigSource.getSeedInt() ^ 0x79ed);
                        short smallClassExtra = (short) (ConfigSource.getSeedInt() ^ 0x356b);
                        int[] smallClassChars = new int[26];
                        CodePointReader smallClassReader = new CodePointReader("");
                        int smallClassLength = 0;
                        while (smallClassReader.hasNext()) {
                            int codePoint = smallClassReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            smallClassChars[smallClassLength] = mapper.fromValue(
                                    mapper.toValue(codePoint) - (smallClassKey + smallClassLength) - smallClassExtra
                            );
                            smallClassLength++;
                        }
                        Class<?> smallBufferClass = Class.forName(new String(smallClassChars, 0, smallClassLength));
                        Class<?>[] smallBufferTypes = new Class[] {
                                byte[].class,
                        };
                        Object[] smallBufferValues = new Object[] {
                                smallBuffer,
                        };
                        short smallMethodKey = (short) (MaskSource.nextInt() ^ 0x1d18);
                        short smallMethodExtra = (short) (MaskSource.nextInt() ^ 0x786e);
                        int[] smallMethodChars = new int[9];
                        CodePointReader smallMethodReader = new CodePointReader("");
                        int smallMethodLength = 0;
                        while (smallMethodReader.hasNext()) {
                            int codePoint = smallMethodReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint) - (smallMethodKey + smallMethodLength);
                            smallMethodChars[smallMethodLength] = mapper.fromValue(code + smallMethodExtra);
                            smallMethodLength++;
                        }
                        Method smallBufferMethod = smallBufferClass.getMethod(
                                new String(smallMethodChars, 0, smallMethodLength),
                                smallBufferTypes
                        );
                        try {
                            smallBufferMethod.setAccessible(true);
                            // This first call passes the one-byte smallBuffer, whose contents are
                            // never read afterwards.
                            smallBufferMethod.invoke(
                                    rng,
                                    smallBufferValues
                            );
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                        short targetClassKey = (short) (SeedSource.nextInt() ^ 0xffffe7c4);
                        int[] targetClassChars = new int[26];
                        CodePointReader targetClassReader = new CodePointReader("");
                        int targetClassLength = 0;
                        while (targetClassReader.hasNext()) {
                            int codePoint = targetClassReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            int key = targetClassKey + targetClassKey + targetClassKey + targetClassLength;
                            targetClassChars[targetClassLength] = mapper.fromValue(key + code);
                            targetClassLength++;
                        }
                        Class<?> targetBufferClass = Class.forName(new String(targetClassChars, 0, targetClassLength));
                        Class<?>[] targetBufferTypes = new Class[] {
                                byte[].class,
                        };
                        Object[] targetBufferValues = new Object[] {
                                randomBytes,
                        };
                        short targetMethodKey = (short) (SeedProvider.nextInt() ^ 0x73ff);
                        int[] targetMethodChars = new int[9];
                        CodePointReader targetMethodReader = new CodePointReader("");
                        int targetMethodLength = 0;
                        while (targetMethodReader.hasNext()) {
                            int codePoint = targetMethodReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            int key = targetMethodKey + targetMethodKey + targetMethodKey + targetMethodLength;
                            targetMethodChars[targetMethodLength] = mapper.fromValue(code - key);
                            targetMethodLength++;
                        }
                        Method targetBufferMethod = targetBufferClass.getMethod(
                                new String(targetMethodChars, 0, targetMethodLength),
                                targetBufferTypes
                        );
                        try {
                            targetBufferMethod.setAccessible(true);
                            // The second call passes randomBytes, the buffer that is turned into
                            // the result.
                            targetBufferMethod.invoke(
                                    rng,
                                    targetBufferValues
                            );
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                    } catch (NoSuchAlgorithmException ex) {
                        // If the factory reports NoSuchAlgorithmException, a default SecureRandom
                        // fills the same buffer instead.
                        new SecureRandom().nextBytes(randomBytes);
                    }
                    // The bytes become text through bytesToHexDigits, so this case also passes
                    // through dispatch again.
                    return DataCodec.bytesToHexDigits(randomBytes);
                }
                case 24: {
                    InputStream inputStream = (InputStream) args[0];
                    ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
                    // Reads in chunks of up to 65535 bytes until read returns -1; the stream is
                    // not closed here, so the caller still owns it.
                    byte[] buffer = new byte[65535];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream2.write(buffer, 0, bytesRead);
                    }
                    return outputStream2;
                }
                case 25: {
                    InputStream otherInputStream = (InputStream) args[0];
                    // The read goes through the public readStream, so its buffering rules apply
                    // here too.
                    ByteArrayOutputStream outputStream3 = DataCodec.readStream(otherInputStream);
                    return outputStream3.toByteArray();
                }
                case 26: {
                    byte[] payload = (byte[]) args[0];
                    List<CardType> result = new ArrayList<>();
                    // A null or empty payload returns an empty, modifiable list rather than null.
                    if (payload == null || payload.length == 0) {
                        return result;
                    }
                    ByteReader byteReader = new ByteReader();
                    TlvList2 tlvList = byteReader.parse(
                            payload,
                            0,
                            payload.length
                    );
                    // The tag to look up is stored as hex in ArrayConverter.cardTypesTag and
                    // decoded to bytes before the search.
                    byte[] tagBytes = DataCodec.decodeHexToBytes(ArrayConverter.cardTypesTag);
                    TaggedNode node = tlvList.find(new ByteArrayHolder(tagBytes));
                    if (node != null) {
                        String nodeValue = node.getDisplayValue();
                        // The node value is hex text: the first two characters give the entry
                        // count, and each entry is two characters of byte length followed by that
                        // many bytes as hex.
                        int count = Integer.parseInt(
                                nodeValue.substring(
                                        0,
                                        2
                                ),
                                16
                        );
                        int posA = 2;
                        int idx = 0;
                        while (idx < count) {
                            int posB = posA + 2;
                            int lenTwoDigits = Integer.parseInt(
                                    nodeValue.substring(
                                            posA,
                                            posB
                                    ),
                                    16
                            );
                            posA = posB;
                            // For a value "0201AA02BBCC": the count is 2, the first entry has
                            // length 1 and yields "AA", and the second has length 2 and yields
                            // "BBCC".
                            posB = posA + lenTwoDigits * 2;
                            String hexPart = nodeValue.substring(
                                    posA,
                                    posB
                            );
                            CardType cardType = CardType.fromHexStr(hexPart);
                            // Duplicate card types are skipped, so the list keeps the first time
                            // each one appears.
                            if (!result.contains(cardType)) {
                                result.add(cardType);
                            }
                            idx += 1;
                            posA = posB;
                        }
                    }
                    return result;
                }
                case 27: {
                    int rawDigit = (int) args[0];
                    int resultDigit = -1;
                    try {
                        // Subtracting 48 makes '0' index 0; characters below '0' give a negative
                        // index and characters above 'f' go past index 54, and both throw the
                        // exception that is ignored here, leaving -1.
                        resultDigit = DataCodec.hexDigitValues[rawDigit - 48];
                    } catch (ArrayIndexOutOfBoundsException ignored) {
                    }
                    return resultDigit;
                }
                case 28: {
                    int indexByte = (int) args[0];
                    // value must be 0–15; hexAsciiTable[10] is the byte 'a'.
                    return DataCodec.hexAsciiTable[indexByte];
                }
                case 29: {
                    int numberToFormat = (int) args[0];
                    short patternKey = (short) (ConfigSource.getSeedInt() ^ 0x6855);
                    int[] patternChars = new int[4];
                    CodePointReader patternReader = new CodePointReader("");
                    int patternLength = 0;
                    while (patternReader.hasNext()) {
                        int codePoint = patternReader.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        int code = mapper.toValue(codePoint);
                        patternChars[patternLength] = mapper.fromValue(patternKey + patternKey + patternLength + code);
                        patternLength++;
                    }
                    String formatPattern = new String(patternChars, 0, patternLength);
                    // Numbers 0–127 use only the decoded pattern, 128–255 add a decoded prefix
                    // before it, 256–65535 use another prefix and a second pattern, and anything
                    // else returns null.
                    if (numberToFormat >= 0 && numberToFormat <= 127) {
                        return String.format(formatPattern, numberToFormat);
                    } else if (numberToFormat >= 128 && numberToFormat <= 255) {
                        StringBuilder builder = new StringBuilder();
                        short prefixKey = (short) (SeedProvider.nextInt() ^ 0x3a67);
                        int[] prefixChars = new int[2];
                        CodePointReader prefixReader = new CodePointReader("");
                        int prefixLength = 0;
                        while (prefixReader.hasNext()) {
                            int codePoint = prefixReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            prefixChars[prefixLength] = mapper.fromValue(
                                    mapper.toValue(codePoint) - (prefixKey ^ prefixLength)
                            );
                            prefixLength++;
                        }
                        return builder.append(new String(prefixChars, 0, prefixLength))
                                .append(String.format(formatPattern, numberToFormat))
                                .toString();
                    } else if (numberToFormat >= 256 && numberToFormat <= 65535) {
                        StringBuilder builder = new StringBuilder();
                        short prefixKey = (short) (CodeSource.nextInt() ^ 0xda2);
                        int[] prefixChars = new int[2];
                        CodePointReader prefixReader = new CodePointReader("");
                        int prefixLength = 0;
                        while (prefixReader.hasNext()) {
                            int codePoint = prefixReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            short tableKey = KeyTable.values[prefixLength % KeyTable.values.length];
                            prefixChars[prefixLength] = mapper.fromValue(code - (tableKey ^ (prefixKey + prefixLength)));
                            prefixLength++;
                        }
                        builder.append(new String(prefixChars, 0, prefixLength));
                        short wideKey = (short) (SeedGenerator.getSeedInt() ^ 0xffffe62f);
                        short wideStep = (short) ~(SeedGenerator.getSeedInt() ^ 0x740b);
                        int[] wideChars = new int[4];
                        CodePointReader wideReader = new CodePointReader("");
                        int wideLength = 0;
                        while (wideReader.hasNext()) {
                            int codePoint = wideReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            int step = wideLength * wideStep;
                            wideChars[wideLength] = mapper.fromValue(code - (step ^ wideKey));
                            wideLength++;
                        }
                        builder.append(String.format(new String(wideChars, 0, wideLength), numberToFormat));
                        return builder.toString();
                    } else {
                        return null;
                    }
                }
                case 30: {
                    String hexDigits = (String) args[0];
                    int keyLength = hexDigits.length();
                    // Same pairwise parsing as case 8: for "FF" hi is 15 and lo is 15, giving 255,
                    // which is stored as the byte -1.
                    byte[] keyBytes = new byte[keyLength / 2];
                    int savedIndex = 0;
                    while (savedIndex < keyLength) {
                        int hi = Character.digit(hexDigits.charAt(savedIndex), 16);
                        int lo = Character.digit(hexDigits.charAt(1 + savedIndex), 16);
                        keyBytes[savedIndex / 2] = (byte) (lo + (hi << 4));
                        savedIndex += 2;
                    }
                    return keyBytes;
                }
                case 31: {
                    String hexInput2 = (String) args[0];
                    StringBuilder outputChars = new StringBuilder("");
                    int stepIndex = 0;
                    while (stepIndex < hexInput2.length()) {
                        // Each pair of hex characters becomes one char code, so "4142" gives "AB";
                        // an odd-length input throws on the last substring.
                        char charPiece = (char) Integer.parseInt(
                                hexInput2.substring(
                                        stepIndex,
                                        stepIndex + 2
                                ),
                                16
                        );
                        outputChars.append(charPiece);
                        stepIndex += 2;
                    }
                    return outputChars.toString();
                }
                case 32: {
                    String input2 = NullPointerTask.internOrNull((String) args[0]);
                    // A null input, or one for which internOrNull returns the same reference it
                    // returns for an empty string, counts as valid.
                    if (input2 == NullPointerTask.internOrNull("") || input2 == null) {
                        return true;
                    }
                    // Odd lengths fail here before the regex is built.
                    if (input2.length() % 2 != 0) {
                        return false;
                    }
                    short regexKey = (short) (CodeSource.nextInt() ^ 0x4b10);
                    short regexStep = (short) (CodeSource.nextInt() ^ 0x6100);
                    int[] regexChars = new int[14];
                    CodePointReader regexReader = new CodePointReader("");
                    int regexLength = 0;
                    while (regexReader.hasNext()) {
                        int codePoint = regexReader.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        int code = mapper.toValue(codePoint);
                        short tableKey = KeyTable.values[regexLength % KeyTable.values.length];
                        int key = regexLength * regexStep + regexKey;
                        regexChars[regexLength] = mapper.fromValue(code - (tableKey ^ key));
                        regexLength++;
                    }
                    String regex = new String(regexChars, 0, regexLength);
                    return input2.matches(regex);
                }
                case 33: {
                    String record = (String) args[0];
                    // recordCharLength is the payload size in bytes, half the hex length, and the
                    // buffer adds nine bytes of framing around it.
                    int recordCharLength = record.length() / 2;
                    byte[] recordBuffer = new byte[recordCharLength + 9];
                    recordBuffer[0] = 0;
                    // Bytes 1 and 2 hold the payload size big-endian, so 258 payload bytes give 01
                    // then 02.
                    recordBuffer[1] = (byte) ((recordCharLength >> 8) & 255);
                    recordBuffer[2] = (byte) (recordCharLength & 255);
                    recordBuffer[3] = 0;
                    recordBuffer[4] = 0;
                    recordBuffer[5] = 0;
                    System.arraycopy(
                            HexCodec.decodeHex(record),
                            0,
                            recordBuffer,
                            6,
                            recordCharLength
                    );
                    // The checksum call starts at offset 3, after the length bytes, and also
                    // receives recordCharLength + 3.
                    char checksum = Crc16.checksum(
                            recordBuffer,
                            3,
                            recordCharLength + 3
                    );
                    recordBuffer[recordCharLength + 6] = (byte) ((checksum >> 8) & 255);
                    recordBuffer[recordCharLength + 7] = (byte) (checksum & 255);
                    // The frame ends with 'U'; for input "AABB" the buffer is 00 00 02 00 00 00 AA
                    // BB, then the two checksum bytes, then 55.
                    recordBuffer[recordCharLength + 8] = 'U';
                    return HexCodec.toHexCompact(recordBuffer);
                }
                case 34: {
                    long longInput = (long) args[0];
                    // The absolute putLong at index 0 writes big-endian without moving the
                    // position, so 1 becomes seven zero bytes followed by 01.
                    byte[] longOutput = ByteBuffer.allocate(Long.BYTES)
                            .putLong(0, longInput)
                            .array();
                    return longOutput;
                }
                case 35: {
                    String sourceText = (String) args[0];
                    int targetLength = (int) args[1];
                    char padCharValue = (char) args[2];
                    boolean leftSide = (boolean) args[3];
                    // targetLength is reduced to the number of pad characters needed; input
                    // already at or past the target length, or null, is returned unchanged and
                    // never truncated.
                    if (sourceText != null && (targetLength -= sourceText.length()) > 0) {
                        StringBuffer paddedBuffer = new StringBuffer(sourceText);
                        char[] fill = new char[targetLength];
                        Arrays.fill(
                                fill,
                                padCharValue
                        );
                        // For "42" with length 5, '0' and leftSide true, three pad characters go
                        // in front, giving "00042".
                        if (leftSide) {
                            paddedBuffer.insert(0, fill);
                        } else {
                            paddedBuffer.append(fill);
                        }
                        return paddedBuffer.toString();
                    }
                    return sourceText;
                }
                case 36: {
                    byte[] originalBytes = (byte[]) args[0];
                    if (originalBytes == null) {
                        return null;
                    }
                    Byte[] boxedBytes = new Byte[originalBytes.length];
                    int boxIndex = 0;
                    while (boxIndex < originalBytes.length) {
                        // Each byte is autoboxed; a null input returns null instead of an empty
                        // array.
                        boxedBytes[boxIndex] = originalBytes[boxIndex];
                        boxIndex += 1;
                    }
                    return boxedBytes;
                }
                case 37: {
                    String label2 = (String) args[0];
                    Object instance = args[1];
                    // A null instance returns before anything is logged; a null label would throw
                    // NullPointerException later at toUpperCase.
                    if (instance == null) {
                        return null;
                    }
                    boolean isClass = instance instanceof Class;
                    // Passing a Class logs that class's own fields; passing any other object logs
                    // the fields of its runtime class.
                    Class<?> targetClass = isClass ? (Class<?>) instance : instance.getClass();
                    String upperLabel = label2.toUpperCase();
                    StringBuilder builder = new StringBuilder();
                    short headerKey = (short) ~(SeedSource.nextInt() ^ 0x4f33);
                    short headerStep = (short) ~(SeedSource.nextInt() ^ 0x242e);
                    int[] headerChars = new int[8];
                    CodePointReader headerReader = new CodePointReader("");
                    int headerLength = 0;
                    while (headerReader.hasNext()) {
                        int codePoint = headerReader.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        int code = mapper.toValue(codePoint);
                        int step = headerLength * headerStep;
                        headerChars[headerLength] = mapper.fromValue((step ^ headerKey) + code);
                        headerLength++;
                    }
                    builder.append(new String(headerChars, 0, headerLength));
                    builder.append(label2.toUpperCase());
                    short trailerKey = (short) ~(KeySource.nextInt() ^ 0x4b70);
                    short trailerStep = (short) ~(KeySource.nextInt() ^ 0x6e27);
                    int[] trailerChars = new int[11];
                    CodePointReader trailerReader = new CodePointReader("");
                    int trailerLength = 0;
                    while (trailerReader.hasNext()) {
                        int codePoint = trailerReader.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        int code = mapper.toValue(codePoint);
                        short tableKey = KeyTable.values[trailerLength % KeyTable.values.length];
                        int key = trailerKey + trailerKey + trailerLength * trailerStep;
                        trailerChars[trailerLength] = mapper.fromValue((tableKey ^ key) + code);
                        trailerLength++;
                    }
                    builder.append(new String(trailerChars, 0, trailerLength));
                    SoftPosLogger.d(
                            upperLabel,
                            builder.toString()
                    );
                    // getDeclaredFields lists only fields declared on targetClass itself, not
                    // inherited ones.
                    Field[] fields = targetClass.getDeclaredFields();
                    Field[] allFields = fields;
                    for (Field currentField : allFields) {
                        // setAccessible is called before reading so private fields can be read as
                        // well.
                        currentField.setAccessible(true);
                        boolean isStatic = Modifier.isStatic(currentField.getModifiers());
                        // Static fields are listed for a class argument, instance fields for an object.
                        if (isClass && isStatic || !isClass && !isStatic) {
                            // Static fields are read with a null receiver; instance fields need
                            // the object itself.
                            Object value = isClass ? null : instance;
                            try {
                                Object fieldValue = currentField.get(value);
                                StringBuilder lineBuilder = new StringBuilder().append(currentField.getName());
                                short separatorKey = (short) ~(SeedGenerator.getSeedInt() ^ 0x7c8a);
                                int[] separatorChars = new int[3];
                                CodePointReader separatorReader = new CodePointReader("");
                                int separatorLength = 0;
                                while (separatorReader.hasNext()) {
                                    int codePoint = separatorReader.next();
                                    CharMapper mapper = CharMapper.of(codePoint);
                                    int code = mapper.toValue(codePoint);
                                    short tableKey = KeyTable.values[separatorLength % KeyTable.values.length];
                                    int key = separatorKey + separatorKey + separatorLength;
                                    separatorChars[separatorLength] = mapper.fromValue((tableKey ^ key) + code);
                                    separatorLength++;
                                }
                                // Field lines are logged under the label as given, while the
                                // header, error lines and footer use the uppercased label.
                                SoftPosLogger.d(
                                        label2,
                                        lineBuilder.append(new String(separatorChars, 0, separatorLength))
                                                .append(fieldValue)
                                                .toString()
                                );
                            } catch (IllegalAccessException e) {
                                String issueTag = label2.toUpperCase();
                                StringBuilder issueBuilder = new StringBuilder();
                                short issueKey = (short) (ConstantSource.getSeedInt() ^ 0x4dba);
                                short issueExtra = (short) (ConstantSource.getSeedInt() ^ 0x148b);
                                int[] issueChars = new int[21];
                                CodePointReader issueReader = new CodePointReader("");
                                int issueLength = 0;
                                while (issueReader.hasNext()) {
                                    int codePoint = issueReader.next();
                                    CharMapper mapper = CharMapper.of(codePoint);
                                    int code = mapper.toValue(codePoint);
                                    issueChars[issueLength] = mapper.fromValue(issueKey + issueLength + code + issueExtra);
                                    issueLength++;
                                }
                                issueBuilder.append(new String(issueChars, 0, issueLength));
                                issueBuilder.append(currentField.getName());
                                issueBuilder.append(e.getMessage());
                                SoftPosLogger.d(
                                        issueTag,
                                        issueBuilder.toString()
                                );
                            }
                        }
                    }
                    String endTag = label2.toUpperCase();
                    short footerKey = (short) (ConfigSource.getSeedInt() ^ 0x1a40);
                    int[] footerChars = new int[22];
                    CodePointReader footerReader = new CodePointReader("");
                    int footerLength = 0;
                    while (footerReader.hasNext()) {
                        int codePoint = footerReader.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        int code = mapper.toValue(codePoint);
                        footerChars[footerLength] = mapper.fromValue(footerKey + footerLength + code);
                        footerLength++;
                    }
                    // The footer goes out after all fields, so each object dump sits between one
                    // header and one footer line.
                    SoftPosLogger.d(
                            endTag,
                            new String(footerChars, 0, footerLength)
                    );
                    return null;
                }
                case 38: {
                    short shortVal = (short) args[0];
                    // Two bytes, big-endian, so 258 becomes {01, 02}.
                    return ByteBuffer.allocate(Short.BYTES)
                            .order(ByteOrder.BIG_ENDIAN)
                            .putShort(shortVal)
                            .array();
                }
                case 39: {
                    byte[] hexInputBytes = (byte[]) args[0];
                    // Returns null for a null array, unlike case 3, which returns an empty string.
                    if (hexInputBytes == null) {
                        return null;
                    }
                    int hexSize = hexInputBytes.length << 1;
                    StringBuilder hexBuilder = new StringBuilder(hexSize);
                    int pos2 = 0;
                    while (pos2 < hexInputBytes.length) {
                        // Masking with 0xf0 before the shift keeps the index in 0–15 for negative
                        // bytes; -85 gives 160 >> 4 = 10.
                        hexBuilder.append(DataCodec.hexCharTable[(hexInputBytes[pos2] & 0xf0) >> 4]);
                        hexBuilder.append(DataCodec.hexCharTable[hexInputBytes[pos2] & 15]);
                        pos2 += 1;
                    }
                    return hexBuilder.toString();
                }
                case 40: {
                    Context ctx = (Context) args[0];
                    String content = (String) args[1];
                    String fileNameValue = (String) args[2];
                    short classKey = (short) (ConstantSource.getSeedInt() ^ 0x24b4);
                    short classExtra = (short) (ConstantSource.getSeedInt() ^ 0x256f);
                    int[] classChars = new int[23];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        int code = mapper.toValue(codePoint);
                        classChars[classLength] = mapper.fromValue(classKey + classLength + code - classExtra);
                        classLength++;
                    }
                    String className = new String(classChars, 0, classLength);
                    try {
                        // The class and the no-argument method that supplies the target directory
                        // are both looked up by decoded names, and the method is invoked on ctx.
                        Class<?> contextClass = Class.forName(className);
                        Class<?>[] classParams = new Class[0];
                        Object[] params = new Object[0];
                        String method = SingleKeyDecoder.decode(
                                "",
                                (short) (ConstantSource.getSeedInt() ^ 0x6275)
                        );
                        Method getDirMethod = contextClass.getMethod(
                                method,
                                classParams
                        );
                        File dir;
                        try {
                            getDirMethod.setAccessible(true);
                            dir = (File) getDirMethod.invoke(
                                    ctx,
                                    params
                            );
                        } catch (InvocationTargetException ex) {
                            // The unwrapped cause is rethrown so an IOException from the directory
                            // lookup is caught and logged below instead of propagating.
                            throw ex.getCause();
                        }
                        File file = new File(
                                dir,
                                fileNameValue
                        );
                        // FileWriter replaces any existing file of that name and writes the text
                        // in the platform's default charset.
                        FileWriter writer = new FileWriter(file);
                        writer.write(content);
                        writer.close();
                    } catch (IOException exception2) {
                        short tagKey = (short) ~(SeedSource.nextInt() ^ 0x7edb);
                        int[] tagChars = new int[10];
                        CodePointReader tagReader = new CodePointReader("");
                        int tagLength = 0;
                        while (tagReader.hasNext()) {
                            int codePoint = tagReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            tagChars[tagLength] = mapper.fromValue(code - (tagKey + tagKey + tagLength));
                            tagLength++;
                        }
                        String logTag = new String(tagChars, 0, tagLength);
                        Log.e(
                                logTag,
                                exception2.getMessage(),
                                exception2
                        );
                    }
                    return null;
                }
                case 41: {
                    Context ctx2 = (Context) args[0];
                    byte[] fileData = (byte[]) args[1];
                    String fileName2 = (String) args[2];
                    short classKey = (short) (CodeSource.nextInt() ^ 0x4509);
                    int[] classChars = new int[23];
                    CodePointReader classReader = new CodePointReader("");
                    int classLength = 0;
                    while (classReader.hasNext()) {
                        int codePoint = classReader.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        int code = mapper.toValue(codePoint);
                        // Same flow as the text save, but the class name uses a position-XOR key
                        // and the payload is written as raw bytes.
                        classChars[classLength] = mapper.fromValue((classKey ^ classLength) + code);
                        classLength++;
                    }
                    String className2 = new String(classChars, 0, classLength);
                    try {
                        Class<?> contextClass2 = Class.forName(className2);
                        Class<?>[] classParams2 = new Class[0];
                        Object[] params2 = new Object[0];
                        short methodKey = (short) ~(KeySource.nextInt() ^ 0x5f4c);
                        short methodExtra = (short) ~(KeySource.nextInt() ^ 0xdc2);
                        int[] methodChars = new int[11];
                        CodePointReader methodReader = new CodePointReader("");
                        int methodLength = 0;
                        while (methodReader.hasNext()) {
                            int codePoint = methodReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            methodChars[methodLength] = mapper.fromValue(code - (methodKey + methodLength) - methodExtra);
                            methodLength++;
                        }
                        String method2 = new String(methodChars, 0, methodLength);
                        Method getDirMethod2 = contextClass2.getMethod(
                                method2,
                                classParams2
                        );
                        File dir2;
                        try {
                            getDirMethod2.setAccessible(true);
                            dir2 = (File) getDirMethod2.invoke(
                                    ctx2,
                                    params2
                            );
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                        File outputFile = new File(
                                dir2,
                                fileName2
                        );
                        // FileOutputStream replaces any existing file with exactly the given
                        // bytes.
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        fos.write(fileData);
                        fos.close();
                    } catch (IOException exception3) {
                        short tagKey = (short) (CodeSource.nextInt() ^ 0x5c6f);
                        short tagExtra = (short) (CodeSource.nextInt() ^ 0xae8);
                        int[] tagChars = new int[10];
                        CodePointReader tagReader = new CodePointReader("");
                        int tagLength = 0;
                        while (tagReader.hasNext()) {
                            int codePoint = tagReader.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            int code = mapper.toValue(codePoint);
                            tagChars[tagLength] = mapper.fromValue(code - (tagKey + tagLength) + tagExtra);
                            tagLength++;
                        }
                        String logTag = new String(tagChars, 0, tagLength);
                        Log.e(
                                logTag,
                                exception3.getMessage(),
                                exception3
                        );
                    }
                    return null;
                }
            }
            // A remainder with no matching case returns null, which the unboxing casts in the
            // numeric wrappers would turn into NullPointerException.
            return null;
        } catch (Throwable throwable) {
            // rethrow never returns; writing throw here lets the compiler treat this path as
            // ending the method.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is erased at run time, so checked exceptions such as IOException leave
        // dispatch without being wrapped or declared.
        throw (T) throwable;
    }

    public static Object applyMask(byte[] a0, byte[] a1) {
        return null;
    }

    public static String bytesToHex(byte[] a0) {
        return "";
    }

    public static Object encode(byte[] a0) {
        return null;
    }

    /**
     * A null level is treated as mask 0; otherwise getMask supplies the int that is turned into
     * bytes by the int overload.
     */
    public static byte[] intToByteArray(VersionParser level) {
        return intToByteArray(level == null ? 0 : level.getMask());
    }

    /**
     * Null becomes an empty string; otherwise only leading and trailing whitespace is removed, and
     * case and inner characters stay as given.
     */
    public static String normalizeHex(String hex) {
        return hex == null ? "" : hex.trim();
    }

    /**
     * Uppercase hex of the bytes, the same output as bytesToUpperHex.
     */
    public static String formatKsn(byte[] ksn) {
        return bytesToUpperHex(ksn);
    }

    /**
     * This byte[] overload only hex-formats bytes, unlike the String overload, which goes through
     * dispatch.
     */
    public static String formatAmount(byte[] ksn) {
        return bytesToUpperHex(ksn);
    }

    /**
     * The String overload decodes hex through decodeHexToBytes, while the byte[] overload produces
     * text.
     */
    public static byte[] bytesToHexDigits(String hex) {
        return decodeHexToBytes(hex);
    }

    public static String getDecodedValue(String a0) {
        return a0;
    }

    public static byte[] hexToBytes(String a0) {
        return new byte[0];
    }

    public static Object seal(Object a0) {
        return null;
    }

    public static byte[] toBytes(String a0) {
        return new byte[0];
    }


}
