/*
 * Walks a tree of TaggedNode values and reports each node to a Dispatcher2 through sendEvent, with
 * a padding string that grows by one indent per nesting level. processTlv and processTlvGroup pass
 * fixed codes to dispatch, which reduces them against a value mixed from PcgRandom.nextInt() and
 * runs the case the remainder selects. The node case recurses through processTlv for each child,
 * and the group case calls processTlv for every tag of a TlvList2 at the same padding. Event
 * format texts are computed character by character at run time; intToBytes stands apart as a
 * big-endian int encoder.
 */
package orion.acquila.libra.support;

import java.nio.ByteBuffer;

public class TlvProcessor {

    public static Object dispatch(int code, Object... args)
    {
        int action = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
        Object result = null;

        switch (action) {
            // processTlv RECURSIVE !!
            case 2: {
                String aPadding  = (String)args[0];
                TaggedNode aTlv = (TaggedNode)args[1];
                Dispatcher2 logger = (Dispatcher2)args[2];

                // A null node ends this branch after one event carrying only the padding.
                if (aTlv == null) {
                    // Decode the log message.
                    int seed = SaltSeed.value();
                    // (~s & ~k) | (k & s) keeps the bits where seed and constant agree, that is
                    // ~(seed ^ 0x4ff3).
                    short key = (short) (~seed & ~0x4ff3 | 0x4ff3 & seed);
                    int seed2 = SaltSeed.value();
                    // (~s | k) & (s | ~k), with 0xffffe181 == ~0x1e7e, is again a bitwise XNOR:
                    // ~(seed ^ 0x1e7e).
                    short step = (short) ((~seed2 | 0x1e7e) & (seed2 | 0xffffe181));
                    int[] message = new int[10];
                    CharCursor charCursor = new CharCursor("");
                    int index = 0;
                    while (charCursor.hasNext()) {
                        int cp = charCursor.nextChar();
                        IntCodec ranges = IntCodec.select(cp);
                        int decomposed = ranges.decrement(cp);
                        // The two carry loops add index and then the decremented code point to key
                        // without using +, so sum ends as key + index + decomposed.
                        int sum = key;
                        int carry = index;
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
                        message[index] = ranges.increment(sum - step);
                        // Carry loop that adds one to index; for index 3 it clears bits 0 and 1
                        // and sets bit 2, giving 4.
                        int one = 1;
                        while (one != 0) {
                            int next = index ^ one;
                            one = (index & one) << 1;
                            index = next;
                        }
                    }
                    logger.sendEvent(new String(message, 0, index), aPadding);
                    break; // Out !
                }

                // A primitive node is a leaf: one event with the padding, its tag as compact hex
                // and its display value, then no recursion.
                if (!aTlv.isConstructed()) {
                    Object[] logEvent = {
                            aPadding,
                            HexCodec.toHexCompact(aTlv.getTag().tag),
                            aTlv.getDisplayValue()
                    };

                    short valueKey = (short) (PcgRandom.nextInt() ^ 0x77d8);
                    int[] valueMessage = new int[10];
                    CharCursor valueCursor = new CharCursor("");
                    int valueIndex = 0;
                    while (valueCursor.hasNext()) {
                        int cp = valueCursor.nextChar();
                        IntCodec ranges = IntCodec.select(cp);
                        int decomposed = ranges.decrement(cp);
                        // (k | i) & (~k | ~i) is k ^ i; the next line's (m & d) + (d | m) equals m
                        // + d.
                        int mixed = (valueKey | valueIndex) & (~valueKey | ~valueIndex);
                        valueMessage[valueIndex] = ranges.increment((mixed & decomposed) + (decomposed | mixed));
                        int one = 1;
                        while (one != 0) {
                            int next = valueIndex ^ one;
                            one = (valueIndex & one) << 1;
                            valueIndex = next;
                        }
                    }
                    logger.sendEvent(new String(valueMessage, 0, valueIndex), logEvent);
                    break; // Out !
                }

                // A constructed node reports its own tag first, so parents appear before their
                // children in the event stream.
                Object[] logEvent = {
                        aPadding,
                        HexCodec.toHexCompact(aTlv.getTag().tag)
                };

                short groupKey = (short) (PcgRandom.nextInt() ^ 0x1a34);
                int[] groupMessage = new int[7];
                CharCursor groupCursor = new CharCursor("");
                int groupIndex = 0;
                while (groupCursor.hasNext()) {
                    int cp = groupCursor.nextChar();
                    IntCodec ranges = IntCodec.select(cp);
                    groupMessage[groupIndex] = ranges.increment(ranges.decrement(cp) - (groupKey + groupIndex));
                    // (i | 1) + (i & 1) equals i + 1, since a + b == (a | b) + (a & b).
                    groupIndex = (groupIndex | 1) + (groupIndex & 1);
                }
                logger.sendEvent(new String(groupMessage, 0, groupIndex), logEvent);

                for (TaggedNode child : aTlv.getChildren()) {
                    // Each child gets a fresh builder from the parent's padding, so siblings share
                    // the same indent and depth n carries n indents.
                    StringBuilder childPadding = new StringBuilder().append(aPadding);
                    short indentKey = (short) (StepSeed.value() ^ 0x19ac);
                    int[] indent = new int[4];
                    // The indent is built from this four-character literal, one output code point
                    // per input, into a four-slot array.
                    CharCursor indentCursor = new CharCursor("[\\]^");
                    int indentIndex = 0;
                    while (indentCursor.hasNext()) {
                        int cp = indentCursor.nextChar();
                        IntCodec ranges = IntCodec.select(cp);
                        int decomposed = ranges.decrement(cp);
                        // shift starts at 2 * indentKey and the carry loop adds indentIndex to it.
                        int shift = indentKey + indentKey;
                        int carry = indentIndex;
                        while (carry != 0) {
                            int sum = shift ^ carry;
                            carry = (shift & carry) << 1;
                            shift = sum;
                        }
                        indent[indentIndex] = ranges.increment(decomposed - shift);
                        int one = 1;
                        while (one != 0) {
                            int next = indentIndex ^ one;
                            one = (indentIndex & one) << 1;
                            indentIndex = next;
                        }
                    }
                    // Goes back through processTlv and dispatch, so each child is handled by the
                    // same switch as its parent.
                    processTlv(childPadding.append(new String(indent, 0, indentIndex)).toString(), child, logger);
                }

                break;
            }

            // processTlvGroup()
            case 4: {
                String aPadding  = (String)args[0];
                TlvList2 aTlv = (TlvList2)args[1];
                Dispatcher2 logger = (Dispatcher2)args[2];

                // Top-level tags all use aPadding unchanged; only constructed nodes below them add
                // indents.
                for (TaggedNode tlvTag : aTlv.getTags()) {
                    processTlv(aPadding, tlvTag, logger);
                }

                break;
            }

            default:
        }

        return result;
    }

    public static void processTlv(String aPadding, TaggedNode aTlv,
                                  Dispatcher2 aLogger) {
        dispatch(3695, aPadding, aTlv, aLogger);
    }

    /**
     * ByteBuffer writes big-endian, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int x) {
        return ByteBuffer.allocate(4).putInt(x).array();
    }

    public static void processTlvGroup(String aPadding, TlvList2 aTlv,
                                       Dispatcher2 aLogger) {
        dispatch(114487, aPadding, aTlv, aLogger);
    }


}
