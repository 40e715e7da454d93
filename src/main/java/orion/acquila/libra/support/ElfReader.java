/*
 * Searches the string-table sections of an ELF file for any of a set of byte patterns. searchFile
 * checks the identification bytes and stores class and byte order in fields that the endian-aware
 * readers consult. It then walks the section header table collecting string-table offsets and
 * sizes, and passes each section to the pattern finder. Calls on one instance must not overlap,
 * since the file handle and flags live in fields.
 */
package orion.acquila.libra.support;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

public class ElfReader {
    private boolean bigEndian;
    private RandomAccessFile input;
    private boolean is64Bit;

    /**
     * Availability comes only from the license check; searchFile itself does not consult it.
     */
    public static boolean isAvailable() {
        return LicenseVerifier.isLicensed();
    }

    /**
     * Returns the pattern finder's result for the first section, in ascending file offset, whose
     * result is not -1. It returns -1 for a bad header, for no match, or for any Throwable,
     * including read errors on truncated files.
     */
    public int searchFile(File fileToSearch, ByteArrayKey[] keys) {
        try (SeekableFile file = new SeekableFile(fileToSearch)) {
            this.input = file;

            if (!checkElfMagic()) {
                return -1;
            }

            // A class byte of 2 selects 64-bit offsets and a data byte of 2 selects big-endian;
            // any other value falls back to 32-bit or little-endian.
            this.is64Bit = 2 == this.input.read();
            this.bigEndian = 2 == this.input.read();

            // The identification version byte must be 1, otherwise the file is rejected.
            if (1 != this.input.read()) {
                return -1;
            }

            // Skips the OS ABI byte, the eight remaining identification bytes, type, machine and
            // the four-byte version, leaving the pointer at the entry address.
            this.input.read();
            readBytes(8);
            readEndianShort();
            readEndianShort();

            readBytes(4);

            readOffset();
            readOffset();
            long sectionHeaderOffset = readOffset();
            // Skips flags, header size, program header entry size and count, and section entry
            // size; entries are parsed field by field instead.
            readEndianInt();
            readEndianShort();
            readEndianShort();
            readEndianShort();
            readEndianShort();
            short sectionHeaderEntryAmount = readEndianShort();
            short sectionHeaderStringTableIndex = readEndianShort();
            this.input.seek(sectionHeaderOffset);
            // A TreeMap orders sections by file offset, and two sections at the same offset keep
            // only the later size.
            Map<Long, Long> offsetSize = new TreeMap();

            // Collect string table sections, skipping the section name table
            for (int i = 0; i < sectionHeaderEntryAmount; i++) {
                // Each pass consumes exactly one entry (name, type, flags, address, offset, size,
                // link, info, alignment, entry size), so the next pass starts at the next entry.
                readEndianInt();
                int sectionType = readEndianInt();
                readOffset();
                readOffset();
                long sectionOffset = readOffset();
                long sectionSize = readOffset();
                readEndianInt();
                readEndianInt();
                readOffset();
                readOffset();

                if (sectionType == 3 && i != sectionHeaderStringTableIndex) {
                    offsetSize.put(sectionOffset, sectionSize);
                }
            }

            int[][] signatures = ArrayConverter.convert(keys);

            for (Map.Entry<Long, Long> entry : offsetSize.entrySet()) {
                // The position is saved and restored around each search so the finder can move the
                // pointer freely.
                long oldPosition = this.input.getFilePointer();
                this.input.seek(entry.getKey());
                int value = ServiceCallbackBridge.findPattern(this.input, keys, signatures, entry.getValue());

                if (value != -1) {
                    return value;
                }

                this.input.seek(oldPosition);
            }

            return -1;
        } catch (Throwable t) {
            return -1;
        } finally {
            this.input = null;
        }
    }

    /**
     * Reads the leading identification bytes and compares them with expected values, some derived
     * from seeds; a short read fails the check.
     */
    private boolean checkElfMagic() throws IOException {
        int lengthSeed = SeedStream.nextInt3();
        byte[] magic = new byte[~lengthSeed & 0x3016137 | 0xfcfe9ec8 & lengthSeed];

        if (this.input.read(magic) != magic.length) {
            return false;
        }

        int firstSeed = SeedStream.nextInt3();
        if (magic[0] != (~firstSeed & 0x301614c | 0xfcfe9eb3 & firstSeed)
                || magic[1] != 'E'
                || magic[2] != 'L') {
            return false;
        }

        int indexSeed = SeededRandom.getSeedInt();
        return magic[~indexSeed & 0xd4024737 | 0x2bfdb8c8 & indexSeed] == 'F';
    }

    /**
     * RandomAccessFile reads big-endian, so little-endian files need their bytes swapped
     * afterwards.
     */
    private short readEndianShort() throws IOException {
        short val = input.readShort();
        if (!bigEndian) return swapShort(val);
        return val;
    }


    private int readEndianInt() throws IOException {
        int val = input.readInt();
        if (!bigEndian) return swapInt(val);
        return val;
    }
    private long readOffset() throws IOException {
        if (is64Bit) return readEndianLong();
        return readEndianInt();
    }
    private long readEndianLong() throws IOException {
        long val = input.readLong();
        if (!bigEndian) return swapLong(val);
        return val;
    }
    /**
     * Example: 0x1234 becomes 0x3412; masking the shifted value keeps sign-extended high bits out
     * of the low byte.
     */
    private short swapShort(short a) {
        return (short) (a << 8 | (a >>> 8) & 0xff);
    }

    private byte[] readBytes(int n) throws IOException {
        byte[] b = new byte[n];
        input.read(b);
        return b;
    }
    private int swapInt(int a) {
        int high = swapShort((short) a) << 16;
        short low = swapShort((short) (a >>> 16));
        int seed = SeedSupplier.getSeedInt();
        return low & (~seed & 0x6728ce1f | 0x98d731e0 & seed) | high;
    }
    private long swapLong(long a) {
        long lowSwapped = swapInt((int) a);
        int shiftSeed = SeedGenerator.getSeedInt();
        int shift = (~shiftSeed | 0x8b652413) & (0x749adbec | shiftSeed);
        long highSwapped = swapInt((int) (a >>> shift));
        long maskSeed = SeededRandom.getSeedLong();
        return lowSwapped << shift
                | -1L - (-1L - highSwapped | -1L - ((~maskSeed | 0xa378ca2d4024734L) & (0xf5c8735d2bfdb8cbL | maskSeed)));
    }
}
