/*
 * Builds BER-style tag-length-value data in a byte buffer. Each add method writes a tag's bytes,
 * an encoded length and the value at the current write position, and nested builders let
 * constructed entries hold children. An optional template tag wraps everything written so far in
 * one outer entry, at most once per builder. After that, the bytes can be copied out or parsed
 * back into TaggedNode or TlvList2 form by ByteReader. All instance work goes through one private
 * dispatcher and builder creation through a static one, each picking its branch from the call's
 * code modulo a value derived from PcgRandom at run time.
 */
package orion.acquila.libra.support;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TlvBuilder {
    /**
     * Default capacity of 5120 bytes; builders made by the short constructors cannot grow past it,
     * since every write goes straight into this fixed array.
     */
    private static final int DEFAULT_BUFFER_SIZE = 5 * 1024;
    private static final Charset DEFAULT_CHARSET;
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    /**
     * Tag bytes of the outer entry; null means the content is never wrapped.
     */
    private final ByteArrayHolder template;
    private final byte[] buffer;
    private final int startOffset;

    /**
     * Index of the next byte to write; it starts at the constructor's offset and advances after
     * every tag, length and value.
     */
    private int writePosition;
    /**
     * Set once the content has been wrapped in the template tag, so the wrapping branch does not
     * shift and prefix the content a second time.
     */
    private boolean wrapped;

    static {
        int seed1 = MersenneRandom.nextInt();
        int seed2 = MersenneRandom.nextInt();
        // The charset name comes from SessionController.decode with two MersenneRandom seeds;
        // Charset.forName throws for an unsupported name, which fails initialisation of the whole
        // class.
        DEFAULT_CHARSET = Charset.forName(SessionController.decode("",
                (short) ((~seed1 | 0xffffe0c4) & (seed1 | 0x1f3b)),
                (short) ((~seed2 | 0xffff825a) & (seed2 | 0x7da5))));
    }

    public TlvBuilder() {
        this((ByteArrayHolder) null);
    }

    public TlvBuilder(ByteArrayHolder aTemplate) {
        this(aTemplate, new byte[DEFAULT_BUFFER_SIZE], 0, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Writing begins at aOffset in the caller's array, which the builder shares rather than
     * copies; aLength is not kept, so writes are not checked against it.
     */
    public TlvBuilder(ByteArrayHolder aTemplate, byte[] aBuffer,
                      int aOffset, int aLength) {
        template = aTemplate;
        buffer = aBuffer;
        writePosition = aOffset;
        startOffset = aOffset;
    }

    /**
     * Replays each tag of the list through addTlv in list order into a fresh default-size builder
     * with no template.
     */
    public TlvBuilder(TlvList2 tlvs) {
        this((ByteArrayHolder) null);
        for (TaggedNode tlv : tlvs.getTags()) {
            addTlv(tlv);
        }
    }

    /**
     * Runs the branch selected by code modulo a PcgRandom-derived value at call time; args carries
     * that branch's inputs in the order its casts read them, and an unmatched remainder returns
     * null.
     */
    private Object dispatch2(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                // Copies the other builder's byte-array output in at the write position; output
                // that runs past the buffer's end makes System.arraycopy throw.
                byte[] bytes = ((TlvBuilder) args[0]).toByteArray();
                System.arraycopy(bytes, 0, buffer, writePosition, bytes.length);
                writePosition += bytes.length;
                return this;
            case 2:
                ByteArrayHolder tag = (ByteArrayHolder) args[0];
                // Amounts are scaled to hundredths, truncated by longValue and left-padded with
                // zeros to 12 characters; for example 12.34 becomes 1234 and then 000000001234
                // before going to addHex.
                BigDecimal amount = ((BigDecimal) args[1]).multiply(HUNDRED);
                StringBuilder amountStr = new StringBuilder(12);
                amountStr.append(amount.longValue());
                while (amountStr.length() < 12) {
                    amountStr.insert(0, '0');
                }
                return addHex(tag, amountStr.toString());
            case 3:
                TaggedNode tlv = (TaggedNode) args[0];
                // Constructed entries are rebuilt as a nested builder so their children are
                // re-encoded under the parent tag; primitive ones are copied as tag and value.
                if (tlv.isConstructed()) {
                    return addBuilder(TlvBuilder.fromTlv(tlv));
                }
                return addBytes(tlv.getTag(), tlv.getValue());
            case 4:
                ByteArrayHolder serializedTag = (ByteArrayHolder) args[0];
                byte value = (Byte) args[1];
                int tagLength = serializedTag.bytes.length;
                System.arraycopy(serializedTag.bytes, 0, buffer, writePosition, tagLength);
                writePosition += tagLength;
                // A single value byte always takes the short-form length 0x01, so the entry is the
                // tag bytes, 0x01 and the byte.
                buffer[writePosition++] = 0x01;
                buffer[writePosition++] = value;
                return this;
            case 5:
                ByteArrayHolder tag2 = (ByteArrayHolder) args[0];
                byte[] bytes2 = (byte[]) args[1];
                return addBytesRange(tag2, bytes2, 0, bytes2.length);
            case 6:
                tag2 = (ByteArrayHolder) args[0];
                bytes2 = (byte[]) args[1];
                int offset = (Integer) args[2];
                int length = (Integer) args[3];
                tagLength = tag2.bytes.length;
                // The length field's size is computed before it is written so the write position
                // can skip exactly that many bytes; for example a 200-byte value needs two length
                // bytes, 0x81 then 0xC8.
                int extraLen = encodedLengthSize(length);
                System.arraycopy(tag2.bytes, 0, buffer, writePosition, tagLength);
                writePosition += tagLength;
                reserveLength(buffer, writePosition, length);
                writePosition += extraLen;
                // A range past the end of the source array or of the buffer makes System.arraycopy
                // throw IndexOutOfBoundsException after the tag and length are already written.
                System.arraycopy(bytes2, offset, buffer, writePosition, length);
                writePosition += length;
                return this;
            case 7:
                tag2 = (ByteArrayHolder) args[0];
                Date date = (Date) args[1];
                int rnd = SeedGenerator.getSeedInt();
                // The date pattern is rebuilt character by character from the cursor, each shifted
                // by a key-table entry mixed with a seed-derived mask and its index;
                // SimpleDateFormat's output for it goes to addHex.
                short mask = (short) ((~rnd | 0x0c93) & (rnd | 0xfffff36c));
                int[] buf = new int[6];
                CharCursor cur = new CharCursor("");
                int n = 0;
                while (cur.hasNext()) {
                    int ch = cur.nextChar();
                    IntCodec cd = IntCodec.select(ch);
                    int v = cd.decrement(ch);
                    int k = KeyTable.keyTable[n % KeyTable.keyTable.length];
                    buf[n] = cd.increment(v - (k ^ ((mask & n) + (mask | n))));
                    n++;
                }
                String pattern = new String(buf, 0, n);
                return addHex(tag2, new SimpleDateFormat(pattern).format(date));
            case 8:
                tag2 = (ByteArrayHolder) args[0];
                // An empty value yields the tag followed by the single length byte 0x00.
                bytes2 = new byte[0];
                return addBytesRange(tag2, bytes2, 0, 0);
            case 9:
                ByteArrayHolder aTag = (ByteArrayHolder) args[0];
                String hex = (String) args[1];
                // The value bytes come from HexCodec.decodeHex on the whole string and are then
                // written like any other byte range.
                byte[] serializedValue = HexCodec.decodeHex(hex);
                return addBytesRange(aTag, serializedValue, 0, serializedValue.length);
            case 10:
                tag2 = (ByteArrayHolder) args[0];
                int value2 = (Integer) args[1];
                int size = (Integer) args[2];
                // The number is left-padded with zeros to two digits per requested byte; for
                // example value 5 with size 2 gives 0005. A number with more digits than that is
                // not cut down.
                int digitCount = size * 2;
                StringBuilder valueStr = new StringBuilder(digitCount);
                valueStr.append(value2);
                while (valueStr.length() < digitCount) {
                    valueStr.insert(0, '0');
                }
                return addHex(tag2, valueStr.toString());
            case 11:
                // Uses the class's decoded default charset; the next branch takes an explicit one
                // instead.
                return addText((ByteArrayHolder) args[0],
                        (String) args[1],
                        DEFAULT_CHARSET);
            case 12:
                tag2 = (ByteArrayHolder) args[0];
                String text = (String) args[1];
                Charset charset = (Charset) args[2];
                bytes2 = text.getBytes(charset);
                return addBytesRange(tag2, bytes2, 0, bytes2.length);
            case 13:
                tag2 = (ByteArrayHolder) args[0];
                date = (Date) args[1];
                int rnd1 = SeedStream.nextInt3();
                // Same approach as the other date branch, but each character's shift is its index
                // times one seed XORed with a second seed, rather than a key-table entry.
                short base = (short) ((~rnd1 & 0x088e) | (~0x088e & rnd1));
                int rnd2 = SeedStream.nextInt3();
                short step = (short) ((~rnd2 | 0xffffe67a) & (rnd2 | 0x1985));
                int[] arr = new int[6];
                CharCursor cur2 = new CharCursor("");
                int m = 0;
                while (cur2.hasNext()) {
                    int ch = cur2.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int v = codec.decrement(ch);
                    arr[m] = codec.increment(v - ((m * step) ^ base));
                    m++;
                }
                pattern = new String(arr, 0, m);
                return addHex(tag2, new SimpleDateFormat(pattern).format(date));
            case 14:
                // Wraps the written content in the template tag and its encoded length, once
                if (template != null && !wrapped) {
                    int templateLength = template.bytes.length;
                    // Trace with startOffset 0, a one-byte template and 10 content bytes: the
                    // length field needs 1 byte, so headerEnd is 2, content moves to indexes 2 to
                    // 11, the tag goes to 0, length 10 to 1, and the write position becomes 12.
                    int headerEnd = encodedLengthSize(this.writePosition);
                    headerEnd += templateLength;
                    // The content is moved first, and System.arraycopy copies overlapping ranges
                    // correctly, so the tag and length written next cannot overwrite it.
                    System.arraycopy(buffer,
                            this.startOffset,
                            buffer,
                            headerEnd,
                            this.writePosition);
                    System.arraycopy(template.bytes,
                            0,
                            buffer,
                            startOffset,
                            template.bytes.length);
                    reserveLength(buffer,
                            templateLength,
                            this.writePosition);
                    this.writePosition += headerEnd;
                    wrapped = true;
                }
                // Returns the total byte count, including any wrapping header, whether or not
                // wrapping happened in this call.
                return this.writePosition;
            case 15:
                final int finalLength = getLength();
                byte[] currentBuffer = new byte[finalLength];
                // Copies from index 0 of the buffer, so the result is the first getLength() bytes
                // of the array the builder writes into.
                System.arraycopy(buffer, 0, currentBuffer, 0, finalLength);
                return currentBuffer;
            case 16:
                final int length16 = getLength();
                // Parses the written bytes back from the start offset with ByteReader into one
                // node; the next branch yields a list instead.
                return new ByteReader().readTlv(buffer, this.startOffset, length16);
            case 17:
                final int length17 = getLength();
                return new ByteReader().readTlvList(buffer, this.startOffset, length17);
            case 23:
                int valueLength = (Integer) args[0];
                // Sizes the length field: one byte up to 0x7F, two up to 0xFF, three up to 0xFFFF,
                // four up to 0xFFFFFF; a negative value also takes the one-byte branch.
                if (valueLength < 0x80) {
                    return 1;
                } else if (valueLength < 0x100) {
                    return 2;
                } else if (valueLength < 0x10000) {
                    return 3;
                } else if (valueLength < 0x1000000) {
                    return 4;
                } else {
                    // Lengths of 0x1000000 or more cannot be sized, so an IllegalStateException is
                    // thrown whose message joins a decoded prefix, the length and a decoded
                    // suffix.
                    StringBuilder builder = new StringBuilder();
                    final short seed = (short) (SeedSource.randomInt() ^ 0xffff950f);
                    final int[] prefixChars = new int[8];
                    final CharCursor prefixCursor = new CharCursor("");
                    int prefixLength = 0;
                    while (prefixCursor.hasNext()) {
                        final int ch = prefixCursor.nextChar();
                        final IntCodec codec = IntCodec.select(ch);
                        final int v = codec.decrement(ch);
                        int doubled = seed + seed;
                        final int tripled = (doubled & seed) + (doubled | seed);
                        prefixChars[prefixLength] = codec.increment((tripled | prefixLength) + (tripled & prefixLength) + v);
                        prefixLength++;
                    }
                    String prefix = new String(prefixChars, 0, prefixLength);
                    builder.append(prefix).append(valueLength);
                    final short suffixSeed = (short) (StringDecryptor.getSeedInt() ^ 0x5eda);
                    final int[] suffixChars = new int[26];
                    final CharCursor suffixCursor = new CharCursor("");
                    int suffixLength = 0;
                    while (suffixCursor.hasNext()) {
                        final int ch = suffixCursor.nextChar();
                        final IntCodec codec = IntCodec.select(ch);
                        final int v = codec.decrement(ch);
                        int doubled = suffixSeed + suffixSeed;
                        final int tripled = (doubled & suffixSeed) + (doubled | suffixSeed);
                        suffixChars[suffixLength] = codec.increment(v - ((tripled & suffixLength) + (tripled | suffixLength)));
                        suffixLength++;
                    }
                    String msg = builder.append(new String(suffixChars, 0, suffixLength)).toString();
                    throw new IllegalStateException(msg);
                }
            case 24:
                // BER length encoding: short form below 0x80, else 0x81..0x83 followed by the length bytes
                bytes2 = (byte[]) args[0];
                offset = (Integer) args[1];
                length = (Integer) args[2];
                if (length < 0x80) {
                    bytes2[offset] = (byte) length;
                } else if (length < 0x100) {
                    bytes2[offset] = (byte) 0x81;
                    bytes2[offset + 1] = (byte) length;
                } else if (length < 0x10000) {
                    bytes2[offset] = (byte) 0x82;
                    bytes2[offset + 1] = (byte) (length / 0x100);
                    bytes2[offset + 2] = (byte) (length % 0x100);
                } else if (length < 0x1000000) {
                    // The byte casts keep only the low eight bits of each quotient; for example
                    // 0x012345 is written as 0x83, 0x01, 0x23, 0x45.
                    bytes2[offset] = (byte) 0x83;
                    bytes2[offset + 1] = (byte) (length / 0x10000);
                    bytes2[offset + 2] = (byte) (length / 0x100);
                    bytes2[offset + 3] = (byte) (length % 0x100);
                } else {
                    // Lengths of 0x1000000 or more throw IllegalStateException with the length in
                    // the message, so writing rejects the same range that sizing does.
                    final StringBuilder builder = new StringBuilder();
                    final int raw = SeedSource.randomInt();
                    final short seed = (short) (~raw & ~0x1016 | 0x1016 & raw);
                    builder.append(ReflectiveKernelTask.decodeString("", seed))
                            .append(length);
                    final int suffixRaw = MersenneRandom.nextInt();
                    final short suffixSeed = (short) (~suffixRaw & 0x0d34 | ~0x0d34 & suffixRaw);
                    final int[] suffixChars = new int[26];
                    final CharCursor suffixCursor = new CharCursor("");
                    int suffixLength = 0;
                    while (suffixCursor.hasNext()) {
                        final int ch = suffixCursor.nextChar();
                        final IntCodec codec = IntCodec.select(ch);
                        final int v = codec.decrement(ch);
                        suffixChars[suffixLength] = codec.increment(v - (~suffixLength & suffixSeed | ~suffixSeed & suffixLength));
                        suffixLength++;
                    }
                    final String msg = builder.append(new String(suffixChars, 0, suffixLength))
                            .toString();
                    throw new IllegalStateException(msg);
                }
                // After a successful write nothing is returned; the branch's only effect is on the
                // array.
                return null;
        }

        return null;
    }

    /**
     * Gives the byte count of the BER length field for aLength, which callers need before
     * reserveLength writes that field.
     */
    private int encodedLengthSize(int aLength) {
        return (Integer) dispatch2(78807,
                aLength);
    }

    public int getLength() {
        return (Integer) dispatch2(78798);
    }

    /**
     * Static counterpart of the dispatcher for factory calls: the code modulo a PcgRandom-derived
     * value picks between building from a parsed node and building around a template tag; any
     * other remainder returns null.
     */
    public static Object createBuilder(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 25:
                final TaggedNode tlv = (TaggedNode) args[0];
                if (tlv.isConstructed()) {
                    // A constructed node's own tag becomes the template, so its children, added in
                    // order, end up wrapped under it.
                    final TlvBuilder builder = TlvBuilder.fromTemplate(tlv.getTag());
                    for (TaggedNode child : tlv.children) {
                        builder.addTlv(child);
                    }
                    return builder;
                } else
                    return new TlvBuilder().addTlv(tlv);
            case 26:
                ByteArrayHolder template = (ByteArrayHolder) args[0];
                return new TlvBuilder(template);
            default:
                return null;
        }
    }

    /**
     * Writes the encoded length into aBuffer at aOffset; the caller must already have left room
     * for it using encodedLengthSize.
     */
    private void reserveLength(byte[] aBuffer, int aOffset, int aLength) {
        dispatch2(43109,
                aBuffer,
                aOffset,
                aLength);
    }

    public static TlvBuilder fromTlv(TaggedNode aTlv) {
        return (TlvBuilder) createBuilder(33262,
                aTlv);
    }

    public static TlvBuilder fromTemplate(ByteArrayHolder aTemplate) {
        return (TlvBuilder) createBuilder(61576,
                aTemplate);
    }

    public TlvBuilder addDate(ByteArrayHolder aObject, Date aDate) {
        return (TlvBuilder) dispatch2(116958,
                aObject,
                aDate);
    }

    public TlvBuilder addHex(ByteArrayHolder aObject, String aHex) {
        return (TlvBuilder) dispatch2(60328,
                aObject,
                aHex);
    }

    /**
     * Packs tag, array, start index and length into the dispatcher's arguments; the cast expects
     * the dispatcher to return a builder, so chained calls keep working.
     */
    public TlvBuilder addBytesRange(ByteArrayHolder aTag,
                                    byte[] aBytes,
                                    int aFrom,
                                    int aLength) {
        return (TlvBuilder) dispatch2(118182,
                aTag,
                aBytes,
                aFrom,
                aLength);
    }

    public TlvBuilder addTimestamp(ByteArrayHolder aObject, Date aDate) {
        return (TlvBuilder) dispatch2(18472,
                aObject,
                aDate);
    }

    public TlvBuilder addText(ByteArrayHolder aTag,
                              String aText,
                              Charset aCharset) {
        return (TlvBuilder) dispatch2(104647,
                aTag,
                aText,
                aCharset);
    }

    public TlvBuilder addCodeWithLength(ByteArrayHolder aObject, int aCode, int aLength) {
        return (TlvBuilder) dispatch2(51712,
                aObject,
                aCode,
                aLength);
    }

    public TaggedNode toTlv() {
        return (TaggedNode) dispatch2(61566);
    }

    public TlvBuilder addBytes(ByteArrayHolder aObject, byte[] aBytes) {
        return (TlvBuilder) dispatch2(49245,
                aObject,
                aBytes);
    }

    public TlvBuilder addAmount(ByteArrayHolder aObject, BigDecimal aAmount) {
        return (TlvBuilder) dispatch2(110792,
                aObject,
                aAmount);
    }

    public TlvBuilder addByte(ByteArrayHolder aObject, byte aByte) {
        return (TlvBuilder) dispatch2(119411,
                aObject,
                aByte);
    }

    public byte[] toByteArray() {
        return (byte[]) dispatch2(99726);
    }

    public TlvBuilder addString(ByteArrayHolder aTag, String aText) {
        return (TlvBuilder) dispatch2(87412,
                aTag,
                aText);
    }

    public TlvBuilder addEmpty(ByteArrayHolder aObject) {
        return (TlvBuilder) dispatch2(61558,
                aObject);
    }

    /**
     * Public entry to the private dispatcher, letting other classes supply their own code and
     * arguments.
     */
    public Object dispatch(int code, Object... args) {
        return dispatch2(code, args);
    }

    public TlvList2 toTlvList() {
        return (TlvList2) dispatch2(81263);
    }

    public TlvBuilder addBuilder(TlvBuilder aBuilder) {
        return (TlvBuilder) dispatch2(39393, aBuilder);
    }

    public TlvBuilder addTlv(TaggedNode aTlv) {
        return (TlvBuilder) dispatch2(11082, aTlv);
    }


}
