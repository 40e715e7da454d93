/*
 * Reads a fixed-layout header of ten fields from a LittleEndianReader. It can then test whether
 * its size, placed at a given start, overlaps another range, and map its position into a range
 * described by an EncodedRecord.
 */
package orion.acquila.libra.support;

import java.io.IOException;

public class SectionHeader  {
    public final long startOffset;
    public final long endOffset;
    public final long position;
    public final long size;
    public final int type;
    public final int index;
    public final int count;
    public final int flags;
    public final long baseOffset;
    public final long limit;

    /**
     * Fields are read in exactly this order: two ints, four words, two ints, two words. Reordering
     * any line would shift every later field.
     */
    public SectionHeader(LittleEndianReader reader) throws IOException {
        this.flags = reader.readInt();
        this.count = reader.readInt();
        this.startOffset = reader.readWord();
        this.endOffset = reader.readWord();
        this.position = reader.readWord();
        this.size = reader.readWord();
        this.type = reader.readInt();
        this.index = reader.readInt();
        this.baseOffset = reader.readWord();
        this.limit = reader.readWord();
    }

    /**
     * Returns false whenever rangeStart is 0. Otherwise it tests the half-open ranges [rangeStart,
     * rangeStart+size) and [base, base+rangeSize). Example: start 100 and size 50 overlap base 140
     * with size 20, but do not overlap base 150.
     */
    public boolean overlapsRange(long rangeStart, long base, long rangeSize) {
        if (rangeStart != 0L) {
            long rangeEnd = rangeStart + this.size;
            long inputEnd = base + rangeSize;
            if (base < rangeEnd && inputEnd > rangeStart) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 for a null descriptor or when position falls outside [timestamp, timestamp + seed
     * − mask). Example: mask 1000, seed 1400, timestamp 200, position 300 gives a delta of 100,
     * which is below 400, so the result is 1100.
     */
    public long resolveOffset(EncodedRecord descriptor) {
        if (descriptor != null) {
            long counterA = descriptor.seed - descriptor.mask;
            long offsetDelta = this.position - descriptor.timestamp;

            if (offsetDelta >= 0L && offsetDelta < counterA) {
                return descriptor.mask + offsetDelta;
            }
        }

        return 0L;
    }
}
