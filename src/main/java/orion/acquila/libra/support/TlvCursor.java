/*
 * Pairs a TaggedNode with an int offset and renders them as text. toString calls a
 * selector-guarded builder that joins a decoded prefix, the node, a decoded separator, the offset
 * and a closing brace. Outside field reads go through the static accessField switch, which the
 * access$ methods call with fixed codes; which field comes back depends on the divisor derived
 * from PcgRandom. setHashIfMatch sets Defaults.ratio when a string's hash equals
 * Await.expectedHash.
 */
package orion.acquila.libra.support;

public class TlvCursor {
    private final TaggedNode tlv;
    private final int offset;

    public TlvCursor(TaggedNode tlv, int offset) {
        this.tlv = tlv;
        this.offset = offset;
    }

    /**
     * If accessField returns null or a non-Integer here, the cast or the unboxing throws.
     */
    static int access$36400(TlvCursor cursor) {
        return (Integer) accessField(66478, cursor);
    }

    /**
     * Returns the built string, or null when the code fails the guard; toString then returns null
     * as well.
     */
    private Object buildDescription(int code, Object... args) {
        // the body runs only for this object's own selector
        if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 1136) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        short prefixKey = (short) (FormatKeys.value() ^ 0x7d24);
        int[] prefixChars = new int[16];
        CharStream prefixStream = new CharStream("");
        int prefixLength = 0;
        while (prefixStream.hasNext()) {
            int current = prefixStream.next();
            CharCodec codec = CharCodec.of(current);
            int value = codec.decode(current);
            // The loop adds prefixLength to prefixKey without +. For key 5 and length 3: 6 with
            // carry 2, then 4 with carry 4, then 0 with carry 8, then 8.
            int sum = prefixKey;
            int carry = prefixLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            prefixChars[prefixLength] = codec.encode(value - sum);
            prefixLength = (prefixLength | 1) + (prefixLength & 1);
        }
        StringBuilder withTlv = builder.append(new String(prefixChars, 0, prefixLength)).append(this.tlv);
        int seed = CursorKeys.value();
        // Since 0xb883 and 0x477c are 16-bit complements, this reduces to seed XOR 0x477c,
        // truncated to a short.
        short separatorKey = (short) ((~seed | 0xffffb883) & (seed | 0x477c));
        int[] separatorChars = new int[9];
        CharStream separatorStream = new CharStream("");
        int separatorLength = 0;
        while (separatorStream.hasNext()) {
            int current = separatorStream.next();
            CharCodec codec = CharCodec.of(current);
            int value = codec.decode(current);
            // Starts from twice the key and adds the index, so each character is shifted down by
            // 2*key + index.
            int sum = separatorKey + separatorKey;
            int carry = separatorLength;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = partial;
            }
            separatorChars[separatorLength] = codec.encode(value - sum);
            separatorLength = (separatorLength | 1) + (separatorLength & 1);
        }
        // The offset is appended as a decimal int.
        return withTlv.append(new String(separatorChars, 0, separatorLength)).append(this.offset).append('}').toString();
    }

    /**
     * Remainder 3 returns the node and remainder 4 the boxed offset, both read from args[0] cast
     * to TlvCursor; any other remainder gives null. Empty args throw
     * ArrayIndexOutOfBoundsException, and a non-TlvCursor argument throws ClassCastException.
     */
    public static Object accessField(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 3:
                return ((TlvCursor) args[0]).tlv;
            case 4:
                return ((TlvCursor) args[0]).offset;
            default:
                return null;
        }
    }

    public static void setHashIfMatch(String str) {
        // Does nothing for a null string or a non-matching hash; on a match, lastMessage must be
        // non-null or concat throws.
        if (str != null && str.hashCode() == Await.expectedHash) {
            String message = ReflectiveLauncher.lastMessage;
            short base = (short) (CursorKeys.value() ^ 0x52ff);
            int seed = CursorKeys.value();
            short key = (short) ((~seed | 0xffff8296) & (seed | 0x7d69));
            int[] chars = new int[8];
            CharStream stream = new CharStream("");
            int length = 0;
            while (stream.hasNext()) {
                int current = stream.next();
                CharCodec codec = CharCodec.of(current);
                int value = codec.decode(current);
                int shifted = base + length;
                // (shifted & value) + (value | shifted) equals shifted + value, so each character
                // is value + base + index - key.
                chars[length] = codec.encode((shifted & value) + (value | shifted) - key);
                int carry = 1;
                while (carry != 0) {
                    int partial = length ^ carry;
                    carry = (length & carry) << 1;
                    length = partial;
                }
            }
            message.concat(new String(chars, 0, length));
            Defaults.ratio = message.hashCode();
        }
    }

    /**
     * Returns null when accessField's selector does not pick the node.
     */
    static TaggedNode access$47600(TlvCursor cursor) {
        return (TaggedNode) accessField(13544, cursor);
    }

    public Object dispatch(int code, Object... args) {
        return buildDescription(code, args);
    }

    @Override
    public String toString() {
        // Uses the fixed code 120543 and casts the result, which may be null.
        return (String) buildDescription(120543);
    }

    /**
     * Ignores its argument and does nothing.
     */
    public static void record(String a0) {
    }


}
