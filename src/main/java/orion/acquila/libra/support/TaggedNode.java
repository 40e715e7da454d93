/*
 * Models a tree node that holds either a raw byte value or a list of child nodes. Whether a node
 * is constructed is decided only by its tag's isEncodedForm(), not by which constructor built it.
 * Accessors for the other kind build a message and throw IllegalStateException. findByTag and
 * findAllByTag walk the tree depth-first in child-list order. A static xorshift state is shared by
 * all instances and advanced by getTagName.
 */
package orion.acquila.libra.support;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a node in a tagged tree.
 * A node is either primitive (holds a raw byte value) or constructed
 * (holds a list of child nodes), as reported by its tag.
 */
public class TaggedNode {

    private final ByteArrayHolder tag;
    private final byte[] value;          // set for primitive nodes
    protected final List<TaggedNode> children; // set for constructed nodes

    /**
     * Resolved once at class load; if Charset.forName rejects the decoded name, class
     * initialization fails.
     */
    private static final Charset charset =
            Charset.forName(CacheClearTask.decodeString("",
                    (short) (SeedTable.value() ^ 0xc34),
                    (short) (SeedTable.value() ^ 0x39fa)));

    /**
     * Leaves value null, so getSize and decodeValue on this node would dereference null if the tag
     * reports primitive.
     */
    public TaggedNode(ByteArrayHolder aTag, List<TaggedNode> aList) {
        this.tag = aTag;
        this.children = aList;
        this.value = null;
    }

    /**
     * Leaves children null; a constructed tag on this node makes findByTag and findAllByTag throw
     * NullPointerException when they iterate.
     */
    public TaggedNode(ByteArrayHolder aTag, byte[] aValue) {
        this.tag = aTag;
        this.value = aValue;
        this.children = null;
    }

    public boolean isConstructed() {
        return tag.isEncodedForm();
    }

    public boolean isPrimitive() {
        return !tag.isEncodedForm();
    }

    /**
     * Returns the raw byte value of a primitive node.
     * Constructed nodes have no value and throw.
     */
    public byte[] getValue() {
        if (!isConstructed()) {
            // Returns the stored array itself, so callers changing it change the node.
            return value;
        }
        short prefixKey = (short) (SeedPool.value() ^ 0x7e6a);
        int[] prefixCodes = new int[5];
        CharCursor prefixCursor = new CharCursor("");
        int prefixLength = 0;
        while (prefixCursor.hasNext()) {
            int ch = prefixCursor.next();
            CharCodec codec = CharCodec.of(ch);
            prefixCodes[prefixLength] = codec.fromCode(codec.toCode(ch) - (prefixKey + prefixLength));
            prefixLength++;
        }
        String prefix = new String(prefixCodes, 0, prefixLength);
        short suffixKey = (short) (SeedBank.value() ^ 0x5ed0);
        int[] suffixCodes = new int[15];
        CharCursor suffixCursor = new CharCursor("");
        int suffixLength = 0;
        while (suffixCursor.hasNext()) {
            int ch = suffixCursor.next();
            CharCodec codec = CharCodec.of(ch);
            suffixCodes[suffixLength] = codec.fromCode(codec.toCode(ch) - (suffixKey + suffixKey + suffixLength));
            suffixLength++;
        }
        String suffix = new String(suffixCodes, 0, suffixLength);
        // The message puts the tag's string form between two computed text pieces.
        throw new IllegalStateException(prefix + getTag() + suffix);
    }

    public ByteArrayHolder getTag() {
        return tag;
    }

    /**
     * Returns the value of a primitive node as hex.
     * Constructed nodes have no value and throw.
     */
    public String getHexValue() {
        if (!isConstructed()) {
            return HexReader2.toHexCompact(this.value);
        }
        short key = (short) (SeedStore.value() ^ 0xffffc8c9);
        int[] codes = new int[19];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int ch = cursor.next();
            CharCodec codec = CharCodec.of(ch);
            codes[length] = codec.fromCode(codec.toCode(ch) + (key ^ length));
            length++;
        }
        // The message ends with the tag bytes as hex so the failing node can be identified.
        throw new IllegalStateException(
                new String(codes, 0, length)
                + HexReader2.toHexCompact(this.tag.bytes));
    }

    public String getDisplayValue() {
        return decodeValue(charset);
    }

    public String decodeValue(Charset aCharset) {
        if (!isConstructed()) {
            // Decodes the value bytes with the given charset; getDisplayValue passes the
            // class-wide charset.
            return new String(value, aCharset);
        }
        short key = (short) (PcgRandom.nextInt() ^ 0x2a5f);
        short offset = (short) (PcgRandom.nextInt() ^ 0x786b);
        int[] codes = new int[18];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int ch = cursor.next();
            CharCodec codec = CharCodec.of(ch);
            codes[length] = codec.fromCode(codec.toCode(ch) - (key + length) - offset);
            length++;
        }
        throw new IllegalStateException(new String(codes, 0, length));
    }

    /**
     * Reads the value bytes as an unsigned big-endian integer.
     */
    public int getSize() {
        // Accumulates base 256, most significant byte first. Example: {0x01, 0x82} gives 0x82 as
        // -126, corrected to 130, so 1 * 256 + 130 = 386. More than four bytes, or four with the
        // top bit set, wrap around the int range.
        int result = 0;
        for (int i = 0; i < value.length; i++) {
            int b = value[i];
            if (b < 0) {
                b += 256;
            }
            result = result * 256 + b;
        }
        return result;
    }

    public boolean hasTag(ByteArrayHolder aTag) {
        return this.tag.equals(aTag);
    }

    /**
     * Recursively searches this subtree for the first node matching the given tag.
     * Returns null if not found.
     */
    public TaggedNode findByTag(ByteArrayHolder aTag) {
        // Pre-order search: the node itself wins before any child, and children are tried in list
        // order.
        if (aTag.equals(getTag())) {
            return this;
        }
        if (isConstructed()) {
            Iterator<TaggedNode> it = children.iterator();
            while (it.hasNext()) {
                TaggedNode child = it.next();
                TaggedNode result = child.findByTag(aTag);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Collects all nodes whose tag matches the given tag, searching recursively.
     * A matched node is not searched further; only children of constructed
     * nodes are descended.
     */
    public List<TaggedNode> findAllByTag(ByteArrayHolder aTag) {
        List<TaggedNode> results = new ArrayList<>();
        if (aTag.equals(getTag())) {
            results.add(this);
            // Do not recurse into children — the node itself is the result.
            return results;
        }
        if (isConstructed()) {
            Iterator<TaggedNode> it = children.iterator();
            while (it.hasNext()) {
                TaggedNode child = it.next();
                // Results stay in pre-order; an empty list means no match anywhere below.
                results.addAll(child.findAllByTag(aTag));
            }
        }
        return results;
    }

    /**
     * Returns the children of a constructed node; primitive nodes throw.
     */
    public List<TaggedNode> getChildren() {
        if (!isPrimitive()) {
            // Returns the live list, so changes by the caller alter the tree.
            return children;
        }
        short key = (short) (PcgRandom.nextInt() ^ 0x46ed);
        short offset = (short) (PcgRandom.nextInt() ^ 0x31a9);
        int[] codes = new int[16];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int ch = cursor.next();
            CharCodec codec = CharCodec.of(ch);
            codes[length] = codec.fromCode(codec.toCode(ch) - (key + length) + offset);
            length++;
        }
        throw new IllegalStateException(new String(codes, 0, length));
    }

    @Override
    public String toString() {
        short openKey = (short) (SeedBank.value() ^ 0x5726);
        int[] openCodes = new int[14];
        CharCursor openCursor = new CharCursor("");
        int openLength = 0;
        while (openCursor.hasNext()) {
            int ch = openCursor.next();
            CharCodec codec = CharCodec.of(ch);
            openCodes[openLength] = codec.fromCode(3 * openKey + openLength + codec.toCode(ch));
            openLength++;
        }
        String open = new String(openCodes, 0, openLength);
        short valueKey = (short) (SeedPool.value() ^ 0x10e3);
        int[] valueCodes = new int[11];
        CharCursor valueCursor = new CharCursor("");
        int valueLength = 0;
        while (valueCursor.hasNext()) {
            int ch = valueCursor.next();
            CharCodec codec = CharCodec.of(ch);
            valueCodes[valueLength] = codec.fromCode(codec.toCode(ch) - (3 * valueKey + valueLength));
            valueLength++;
        }
        String valueLabel = new String(valueCodes, 0, valueLength);
        short childrenKey = (short) (PcgRandom.nextInt() ^ 0x7f9c);
        int[] childrenCodes = new int[10];
        CharCursor childrenCursor = new CharCursor("");
        int childrenLength = 0;
        while (childrenCursor.hasNext()) {
            int ch = childrenCursor.next();
            CharCodec codec = CharCodec.of(ch);
            childrenCodes[childrenLength] = codec.fromCode(codec.toCode(ch) + 2 * childrenKey + childrenLength);
            childrenLength++;
        }
        String childrenLabel = new String(childrenCodes, 0, childrenLength);
        // Arrays.toString prints "null" for constructed nodes, and the children list prints each
        // child via its own toString, so output grows with the whole subtree.
        return open + this.tag +
                valueLabel + Arrays.toString(this.value) +
                childrenLabel + this.children + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match is required, so a subclass instance never equals a plain TaggedNode.
        if (o == null || getClass() != o.getClass()) return false;

        TaggedNode taggedNode = ((TaggedNode) o);
        // Values compare by content through Arrays.equals, and children through List.equals, which
        // recurses into each child's equals.
        return
                ((tag != null) ? tag.equals(taggedNode.tag) : (taggedNode.tag == null)) &&
                Arrays.equals(value, taggedNode.value) &&
                      ((children != null) ?
                    children.equals(taggedNode.children) :
                        (taggedNode.children == null));
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the 31 multiplier, keeping equal nodes'
        // hashes equal.
        int result = tag != null ? tag.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(value);
        result = 31 * result + (children != null ? children.hashCode() : 0);
        return result;
    }

    /**
     * Dispatches an operation code, reduced modulo a runtime key, to the matching member.
     */
    public Object invoke(int initialOP, Object... args) {
        // Same remainder scheme as the other invoke methods. A code runs a member only if its
        // remainder is one of the listed cases; otherwise the result is null. Primitive results
        // such as getSize and isConstructed come back boxed.
        int variant = initialOP % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (variant) {
            case 1:
                return this.findByTag((ByteArrayHolder) args[0]);
            case 2:
                return this.findAllByTag((ByteArrayHolder) args[0]);
            case 3:
                return getValue();
            case 4:
                return getHexValue();
            case 5:
                return getSize();
            case 6: return getTag();
            case 7: return getDisplayValue();
            case 8:
                return decodeValue((Charset) args[0]);
            case 9:
                return getChildren();
            case 10:
                return isConstructed();
            case 11:
                return isPrimitive();
            case 12:
                return this.hasTag((ByteArrayHolder) args[0]);
            case 288:
                return this.equals(args[0]);
            case 535:
                return this.hashCode();
            case 1136:
                return this.toString();
        }
        return null;
    }

    public int getTagName() {
        // The result comes from the shared xorshift state, not from this node's tag, and each call
        // advances that state for all instances.
        return nextState();
    }

    /**
     * Static and shared by every instance; there is no reset, so the sequence depends on all prior
     * calls in the process.
     */
    private static int seedState = 0x3cd0d769;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // Shifts 13, 17 and 5 form a 32-bit xorshift step; a nonzero state such as this seed never
        // becomes zero.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
