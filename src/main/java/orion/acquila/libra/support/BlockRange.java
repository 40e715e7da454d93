/*
 * Reads two longs from a byte buffer as a start and end offset, and derives how many stride-sized
 * steps fit between them.
 */
package orion.acquila.libra.support;

import java.io.IOException;

public class BlockRange {
    public final int stride;
    public final long start;
    public final long end;
    public final int count;

    public BlockRange(byte[] bArr, int stride, boolean firstOption, boolean secondOption) throws IOException {
        ByteStreamReader reader = new ByteStreamReader(bArr, firstOption, secondOption);
        this.stride = stride;
        this.start = reader.readLong();
        this.end = reader.readLong();
        // Integer division truncates, and the long result is narrowed to int: start 256, end 384,
        // stride 16 gives 8. A stride of 0 throws ArithmeticException, and end below start gives a
        // negative count.
        this.count = (int) ((this.end - this.start) / this.stride);
    }
}
