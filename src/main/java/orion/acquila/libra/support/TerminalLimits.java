package orion.acquila.libra.support;

/**
 * Holds five limit amounts parsed from a delimited text record. The constructor splits the record
 * on a delimiter rebuilt at runtime and gives the first segment to EncodedRecord. It then tests
 * every segment against up to five prefixes in a fixed order and passes the segment to parseAmount
 * on the first match. parseAmount splits the segment again, reads the amount from its second field
 * and scales it by a multiplier chosen by its third. A limit with no matching segment stays 0, and
 * a later matching segment overwrites an earlier one.
 */
public class TerminalLimits
        extends EncodedRecord {


    /**
     * All five limits are final and are set once at the end of the constructor. Each holds either
     * amount × unit multiplier or 0.
     */
    public final long floorLimit;
    public final long contactlessLimit;
    public final long cvmLimit;
    public final long offlineLimit;
    public final long maxLimit;


    /**
     * Rebuilds the delimiter on every call, and the constructor calls it twice. Each character is
     * the decoded value plus base plus index, minus offset. The array has one slot, so the
     * delimiter holds at most one character.
     */
    private static String decodeDelimiter() {
        int pcgSeed = PcgRandom.nextInt();
        // (~p | M) & (~M | p) is the XNOR of p and M, because the two masks are bitwise
        // complements.
        int mixedSeed = (~pcgSeed | 0x98d7987e) & (0x67286781 | pcgSeed);
        int baseSeed = MersenneRandom.nextInt();
        short base = (short) (mixedSeed & ~baseSeed | ~mixedSeed & baseSeed);
        int offsetSeed = MersenneRandom.nextInt();
        // ~s & m | ~m & s is s XOR m.
        short offset = (short) (~offsetSeed & 0x4274 | ~0x4274 & offsetSeed);

        int[] delimiterChars = new int[1];
        CharCursor array = new CharCursor("");
        int i = 0;
        while (array.hasNext()) {
            int c = array.nextChar();
            IntCodec codec = IntCodec.select(c);
            int value = codec.decrement(c);
            // sum starts at base + i, and the loop below adds the decoded value.
            int sum = base + i;
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            // offset is subtracted last. With base 10, index 0, value 3 and offset 4, the
            // character code is 3 + 10 + 0 − 4 = 9.
            delimiterChars[i] = codec.increment(sum - offset);
            i++;
        }
        return new String(delimiterChars, 0, i);
    }

    public TerminalLimits(String data) {
        // String.split treats the delimiter as a regular expression. Segment 0 goes to
        // EncodedRecord before any field can be set.
        super(data.split(TerminalLimits.decodeDelimiter())[0]);
        // The record is split a second time because the superclass call must come first in the
        // constructor.
        String[] parts = data.split(TerminalLimits.decodeDelimiter());
        long floorLimitValue = 0L;
        long contactlessLimitValue = 0L;
        long cvmLimitValue = 0L;
        long offlineLimitValue = 0L;
        long maxLimitValue = 0L;

        // Each prefix is rebuilt inside the loop, once per segment, from fresh seed calls.
        for (String part : parts) {
            // Each entry is matched against a decoded prefix.
            int floorSeed = SeedSource.randomInt();
            // (s | ~m) & (~s | m) is the XNOR of the seed and 0x10fe.
            short floorOffset = (short) ((floorSeed | 0xffffef01) & (~floorSeed | 0x10fe));
            int[] floorLimitPrefix = new int[5];
            CharCursor array = new CharCursor("");
            int i = 0;
            while (array.hasNext()) {
                int c = array.nextChar();
                IntCodec codec = IntCodec.select(c);
                int value = codec.decrement(c);
                int addend = i;
                int sum = floorOffset;
                // Adds i to floorOffset by carry propagation, so each character is value − (offset
                // + i).
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (sum & addend) << 1;
                    sum = partial;
                }
                floorLimitPrefix[i] = codec.increment(value - sum);
                // (i | 1) + (i & 1) is i + 1.
                i = (i | 1) + (i & 1);
            }

            // The floor prefix is tested first, so a segment that also starts with a later prefix
            // counts only as a floor entry.
            if (part.startsWith(new String(floorLimitPrefix, 0, i))) {
                floorLimitValue = parseAmount(part);
            } else {
                int contactlessSeed = SeededRandom.getSeedInt();
                // This prefix comes from Bootstrapper.decodeText instead of an inline loop. Its
                // key is the seed XOR 0x40ef, since the two masks are complements.
                if (part.startsWith(Bootstrapper.decodeText("", (short) ((~contactlessSeed | 0xffffbf10) & (contactlessSeed | 0x40ef))))) {
                    contactlessLimitValue = parseAmount(part);
                } else {
                    int cvmSeed = StringDecryptor.getSeedInt();
                    short cvmOffset = (short) (~cvmSeed & 0x245f | ~0x245f & cvmSeed);
                    int[] cvmLimitPrefix = new int[13];
                    array = new CharCursor("");
                    int k = 0;
                    while (array.hasNext()) {
                        int c = array.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        // ~k & o | ~o & k is k XOR o, so each character is the decoded value + (k
                        // XOR cvmOffset).
                        cvmLimitPrefix[k] = codec.increment((~k & cvmOffset | ~cvmOffset & k) + codec.decrement(c));
                        // Adds one to k after the slot is written, so k ends as the character
                        // count.
                        int carry = 1;
                        while (carry != 0) {
                            int partial = k ^ carry;
                            carry = (k & carry) << 1;
                            k = partial;
                        }
                    }

                    if (part.startsWith(new String(cvmLimitPrefix, 0, k))) {
                        cvmLimitValue = parseAmount(part);
                    } else {
                        // offlineBase folds two seed calls together. Each character is value −
                        // (offlineBase + l) − offlineOffset.
                        short offlineBase = (short) (StringDecryptor.getSeedInt() ^ 0x5e344105 ^ SeededRandom.getSeedInt());
                        short offlineOffset = (short) (SeededRandom.getSeedInt() ^ 0x74ac);
                        int[] offlineLimitPrefix = new int[13];
                        array = new CharCursor("");
                        int l = 0;
                        while (array.hasNext()) {
                            int c = array.nextChar();
                            IntCodec codec = IntCodec.select(c);
                            offlineLimitPrefix[l] = codec.increment(codec.decrement(c) - (offlineBase + l) - offlineOffset);
                            l = (l | 1) + (l & 1);
                        }

                        if (part.startsWith(new String(offlineLimitPrefix, 0, l))) {
                            offlineLimitValue = parseAmount(part);
                        } else {
                            int maxBaseSeed = ScrambledRandom.nextInt2();
                            short maxBase = (short) (~maxBaseSeed & ~0x45b9 | 0x45b9 & maxBaseSeed);
                            int maxOffsetSeed = ScrambledRandom.nextInt2();
                            short maxOffset = (short) ((~maxOffsetSeed | 0x5764) & (maxOffsetSeed | 0xffffa89b));
                            int[] maxLimitPrefix = new int[11];
                            array = new CharCursor("");
                            int m = 0;
                            while (array.hasNext()) {
                                int c = array.nextChar();
                                IntCodec codec = IntCodec.select(c);
                                // Subtracts maxBase + m, then the loop adds maxOffset, giving
                                // value − maxBase − m + maxOffset.
                                int sum = codec.decrement(c) - (maxBase + m);
                                int addend = maxOffset;
                                while (addend != 0) {
                                    int partial = sum ^ addend;
                                    addend = (sum & addend) << 1;
                                    sum = partial;
                                }
                                int carry = 1;
                                // The slot is written before m is incremented, so slot m receives
                                // this character.
                                maxLimitPrefix[m] = codec.increment(sum);
                                while (carry != 0) {
                                    int partial = m ^ carry;
                                    carry = (m & carry) << 1;
                                    m = partial;
                                }
                            }

                            // A segment that matches none of the five prefixes is ignored.
                            if (part.startsWith(new String(maxLimitPrefix, 0, m))) {
                                maxLimitValue = parseAmount(part);
                            }
                        }
                    }
                }
            }
        }

        // Local accumulators are copied here, after all segments are read, because each final
        // field may be assigned only once.
        floorLimit = floorLimitValue;
        contactlessLimit = contactlessLimitValue;
        cvmLimit = cvmLimitValue;
        offlineLimit = offlineLimitValue;
        maxLimit = maxLimitValue;
    }

    // Returns the second field of the entry scaled by the multiplier chosen by its third field.
    private long parseAmount(String data) {
        int separatorSeed = StringDecryptor.getSeedInt();
        short separatorBase = (short) (~separatorSeed & 0x5efd | ~0x5efd & separatorSeed);
        int[] separatorChars = new int[3];
        CharCursor array = new CharCursor("");
        int i = 0;
        while (array.hasNext()) {
            int carry = 1;
            int c = array.nextChar();
            IntCodec codec = IntCodec.select(c);
            int value = codec.decrement(c);
            // triple is 3 × separatorBase, and (a & b) + (a | b) makes sum start at triple + i.
            int triple = separatorBase + separatorBase + separatorBase;
            int sum = (triple & i) + (triple | i);
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            // After the loop adds value, each separator character is value + 3 × base + i.
            separatorChars[i] = codec.increment(sum);
            while (carry != 0) {
                int partial = i ^ carry;
                carry = (i & carry) << 1;
                i = partial;
            }
        }

        // The separator is again used as a regular expression. The entry needs at least three
        // fields, or parts[2] throws ArrayIndexOutOfBoundsException.
        String[] parts = data.split(new String(separatorChars, 0, i));
        String unit = parts[2];
        int unitMask = ConfigSource.nextInt3() ^ 0x301593e;
        int unitSeed = ConfigSource.nextInt3();
        long multiplier;
        if (unit.equals(ChatMessageHolder.decodeText("", (short) (unitMask & ~unitSeed | ~unitMask & unitSeed)))) {
            // For example, an amount field of 5 with this unit yields 5 × 1024 = 5120.
            multiplier = 1024L;
        } else {
            int pcgSeed = PcgRandom.nextInt();
            short unitBase = (short) ((~pcgSeed & 0x67280c1a | 0x98d7f3e5 & pcgSeed) ^ ConfigSource.nextInt3());
            int[] unitChars = new int[2];
            CharCursor unitArray = new CharCursor("");
            int j = 0;
            while (unitArray.hasNext()) {
                int c = unitArray.nextChar();
                IntCodec codec = IntCodec.select(c);
                int value = codec.decrement(c);
                // sum starts at 2 × unitBase + j, and the loop adds the decoded value.
                int sum = unitBase + unitBase + j;
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (value & sum) << 1;
                    sum = partial;
                }
                unitChars[j] = codec.increment(sum);
                int carry = 1;
                while (carry != 0) {
                    int partial = j ^ carry;
                    carry = (j & carry) << 1;
                    j = partial;
                }
            }

            if (unit.equals(new String(unitChars, 0, j))) {
                long seedLong = StringDecryptor.getSeedLong();
                // ~x & M | N & x with complementary masks is x XOR M, so this multiplier is the
                // StringDecryptor long seed XOR a fixed mask.
                multiplier = ~seedLong & 0x8e193ad05e24450fL | 0x71e6c52fa1dbbaf0L & seedLong;
            } else {
                int mersenneSeed = MersenneRandom.nextInt();
                int keyMask = ~mersenneSeed & 0xeaea78b4 | 0x1515874b & mersenneSeed;
                int keySeed = PcgRandom.nextInt();
                // A third unit takes its multiplier from ScrambledRandom; any other unit scales by
                // 1 and leaves the amount unchanged.
                multiplier = unit.equals(CertificateKeys.decodeString("", (short) ((~keyMask | ~keySeed) & (keySeed | keyMask))))
                        ? ScrambledRandom.nextLong2() ^ 0x7937426ab260ef5dL
                        : 1L;
            }
        }
        // Long.parseLong throws NumberFormatException on a non-numeric amount field, and the
        // product wraps silently on long overflow.
        return Long.parseLong(parts[1]) * multiplier;
    }
}
