/*
 * Reads fixed-width integers from an in-memory byte array, building each value from successive
 * single-byte read() calls in little-endian order. When the bigEndian flag given at construction
 * is set, the bytes are reversed afterwards. swapBytes reverses 16-bit values and swapHalves
 * reverses 32-bit values; reverseLong builds on swapHalves. The compressed flag sets readVarLong's
 * width: eight bytes through readLong when set, four through readInt otherwise.
 */
package orion.acquila.libra.support;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Set;

public class ByteStreamReader extends ByteArrayInputStream {
    private boolean bigEndian;
    private boolean compressed;

    public ByteStreamReader(byte[] data, boolean compressed, boolean bigEndian) {
        super(data);
        this.compressed = compressed;
        this.bigEndian = bigEndian;
    }

    // Checks whether the digest of the file's name and length is in the given set.
    public static boolean isKnownFile(File file, MessageDigest messageDigest, Set set) {
        // The digest is reset first so that bytes left from an earlier use of the shared digest do
        // not mix into this one.
        messageDigest.reset();
        messageDigest.update((file.getName() + file.length()).getBytes());
        return set.contains(new ByteArrayKey(messageDigest.digest()));
    }

    // Reverses the byte order of a 32-bit value.
    private int swapHalves(int x) {
        int swappedLo = swapBytes((short) x) << 16;
        short swappedHi = swapBytes((short) (x >>> 16));
        // swappedHi is a sign-extended short, and the added terms equal swappedHi & 0xffff, so its
        // high bits cannot spill into swappedLo. Example: 0x04030201 gives swappedLo 0x01020000
        // and swappedHi 0x0304, so the result is 0x01020304.
        return swappedLo | swappedHi + 65535 - (swappedHi | 0xffff);
    }

    private short swapBytes(short x) {
        int shifted = x << 8;
        // hi is bits 8–15 of x moved down, that is (x >>> 8) & 0xff. The next line's sum equals
        // shifted | hi, so 0x1234 becomes 0x3412 after the short cast.
        int hi = -1 - (-1 - (x >>> 8) | 0xffffff00);
        return (short) (shifted + hi - (hi & shifted));
    }

    private long reverseLong(long x) {
        long low = swapHalves((int) x);
        int seed = ScrambledRandom.nextInt2();
        int shift = ~seed & 0xf260ef7d | 0xd9f1082 & seed;
        long part1 = low << shift;
        long part2 = swapHalves((int) (x >>> shift)) & ~0L;
        return part1 + part2 - (part2 & part1);
    }

    public boolean isCompressed() {
        return this.compressed;
    }

    public int readInt() throws IOException {
        int b0 = read();
        int b1 = read();
        int b2 = read();
        int b3 = read();
        int low = b0 | b1 << 8;
        int third = b2 << 16;
        // The sum form equals low | third. Bytes 01 02 03 04 give 0x04030201.
        int int32 = b3 << 24 | low + third - (low & third);
        return this.bigEndian ? swapHalves(int32) : int32;
    }

    public long readLong() throws IOException {
        // By De Morgan this is b0 | b1<<8 | b2<<16 | b3<<24, and the next statement builds the
        // upper four bytes the same way before shifting them up 32 bits.
        int int32Lo = -1 - (-1 - (read() | read() << 8 | read() << 16) & -1 - (read() << 24));
        long int64Hi = (long) (-1 - (-1 - (-1 - (-1 - read() & -1 - (read() << 8))) & -1 - (read() << 16)) | read() << 24)
                << 32;
        long low = int32Lo;
        long mask = KeyProvider2.getSeedLong() ^ 0xa378ca22bfdb8cbL;
        // maskedLow is low & mask, and part1 is int64Hi | maskedLow, so the mask from KeyProvider2
        // decides which low bits survive.
        long maskedLow = low + mask - (low | mask);
        long part1 = int64Hi + maskedLow - (int64Hi & maskedLow);
        if (this.bigEndian) {
            return reverseLong(part1);
        }
        return part1;
    }

    public byte readByte() throws IOException {
        return (byte) read();
    }

    public long readVarLong() throws IOException {
        if (this.compressed) {
            return readLong();
        }
        // Equals readInt() widened to long and ANDed with a mask derived from
        // SeedSource.randomLong(), so only four bytes are consumed on this path.
        return -1L - (-1L - readInt() | -1L - (SeedSource.randomLong() ^ 0xe2695ac955df22acL));
    }

    public short readShort() throws IOException {
        int low = read();
        int high = read() << 8;
        short int16 = (short) (low + high - (low & high));
        return this.bigEndian ? swapBytes(int16) : int16;
    }
}
