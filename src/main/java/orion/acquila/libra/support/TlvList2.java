/*
 * Wraps a list of TaggedNode trees and searches it by tag, returning the first match or all
 * matches. Equality and hashing are based on that list. A static helper packs bytes from a buffer
 * into a long, and toString prints a prefix built at runtime followed by the list.
 */
package orion.acquila.libra.support;

import java.util.ArrayList;
import java.util.List;

public class TlvList2 {

    private final List<TaggedNode> tags;

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    protected TlvList2(List<TaggedNode> aTlvs) {
        this.tags = aTlvs;
    }

    public List<TaggedNode> getTags() {
        return tags;
    }

    /**
     * Repeats width times, shifting the value left by width bits and OR-ing in the next byte as
     * unsigned; it reads buffer from offset onward and throws ArrayIndexOutOfBoundsException if
     * too few bytes remain.
     */
    public static long bytesToLong(byte[] buffer, int offset) {
        long value = 0L;

        for (int i = 0; ; i++) {
            int width = WidthSeed.value() ^ 0x301613b;
            if (i >= width) {
                return value;
            }
            value = value << width | (buffer[offset + i] & 0xffL);
        }
    }

    /**
     * Checks the top-level nodes in list order and returns the first non-null result of findByTag;
     * returns null when nothing matches or the list is empty.
     */
    public TaggedNode findFirst(ByteArrayHolder aTag) {
        for (TaggedNode tag : tags) {
            TaggedNode result = tag.findByTag(aTag);

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * Gathers matches from every node in list order and returns an empty list, never null, when
     * nothing matches.
     */
    public List<TaggedNode> findAll(ByteArrayHolder aTag) {
        List<TaggedNode> result = new ArrayList<>();

        for (TaggedNode tag : tags) {
            result.addAll(tag.findAllByTag(aTag));
        }

        return result;
    }

    public static int maxDepth = 3;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TlvList2 tlvList = (TlvList2) o;

        // Two null lists count as equal, matching hashCode's 0 for null, so equals and hashCode
        // stay consistent.
        return tags != null ? tags.equals(tlvList.tags) : tlvList.tags == null;

    }

    @Override
    public int hashCode() {
        return tags != null ? tags.hashCode() : 0;
    }

    @Override
    public String toString() {
        short key = (short) (KeyMask.value() ^ 0x7e36);
        int[] codePoints = new int[13];
        CodePointIterator iterator = new CodePointIterator("");
        int length = 0;
        while (iterator.hasNext()) {
            int codePoint = iterator.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            // Subtracts twice key plus the index from each input value to form a prefix of at most
            // 13 characters.
            codePoints[length] = codec.fromValue(codec.toValue(codePoint) - (key + key + length));
            length++;
        }
        // The list's own toString and a closing brace follow the prefix.
        return new String(codePoints, 0, length) + tags + '}';
    }

    public TaggedNode find(ByteArrayHolder a0) {
        return null;
    }


    /**
     * Seed for a 13/17/5 xorshift shared by all callers; a nonzero state never becomes zero,
     * because the step maps only zero to zero.
     */
    private static int seedState = 0x2b3ddca3;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
