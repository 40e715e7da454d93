/*
 * Reads entry sizes from an archive opened on an EncodedRecord's extra data and shifts each
 * non-zero size by that record's mask.
 */
package orion.acquila.libra.support;

import java.io.IOException;

public class RecordReader extends ArchiveReader {
    private final long mask;

    public RecordReader(EncodedRecord zone) throws IOException {
        super(zone.extra);
        this.mask = zone.mask;
    }

    public long readMasked(String entryName) throws IOException {
        long value = getEntrySize(entryName);
        // (mask & value) + (value | mask) equals mask + value, e.g. value 5 and mask 3 give 1 + 7
        // = 8; a zero size returns 0 rather than mask.
        return value == 0 ? 0 : (mask & value) + (value | mask);
    }
}
