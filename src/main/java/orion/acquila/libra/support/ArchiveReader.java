/*
 * Opens an archive through a LittleEndianReader, reads its header and a table of section headers,
 * and keeps byte readers over chosen sections so that names can be resolved later. All loading
 * happens in the constructor. It seeks to the section header table, reads each header, and loads
 * the section picked by the header's name table index. It then walks every section and, by its
 * type code, keeps up to two more name tables and two TLV indexes. Lookups by name read C strings
 * from those tables, at offsets stored in section headers or index items. The file stays open
 * until close is called.
 */
package orion.acquila.libra.support;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArchiveReader implements AutoCloseable {
    private final String path;
    /**
     * Shared by every read; each read seeks first, so interleaved calls on one instance would
     * disturb each other's file position.
     */
    private final LittleEndianReader file;
    private final ResponseHeader header;
    /**
     * Kept in file order, so header.nameTableIndex selects from this list by position.
     */
    private final List<SectionHeader> entries = new ArrayList<>();
    /**
     * Names of section headers are read here, using each header's flags field as the offset.
     */
    private ByteReader2 nameTable;
    /**
     * Stays null when no NAME_TABLE section's name matches; searchIndex then skips the pairing
     * that uses it.
     */
    private ByteReader2 secondaryNameTable;
    private ByteReader2 primaryNameTable;
    /**
     * Stays null when the archive has no section of this type.
     */
    private TlvList primaryIndex;
    private TlvList secondaryIndex;

    public ArchiveReader(String path) throws IOException {
        this.path = path;
        this.file = new LittleEndianReader(new File(path));
        this.header = new ResponseHeader(file);

        // Read section headers
        file.seek(header.sectionHeaderOffset);
        for (int i = 0; i < header.sectionHeaderCount; i++) {
            entries.add(new SectionHeader(file));
        }

        // Load name table
        SectionHeader nameTableEntry = entries.get(header.nameTableIndex);
        nameTable = new ByteReader2(readEntryBytes(nameTableEntry));

        // Load indices and name tables
        for (SectionHeader entry : entries) {
            // The type code is taken from the header's count field.
            EntryType2 type = EntryType2.fromCode(entry.count);
            String name;
            switch (type) {
                case NAME_TABLE:
                    name = nameTable.readCString(entry.flags);
                    // Try to identify the type of name table
                    short nameKey = (short) (SeedStream.nextInt3() ^ 0x3017d73 ^ StringDecryptor.getSeedInt());
                    int[] decoded = new int[7];
                    CharCursor cursor = new CharCursor("");
                    int length = 0;
                    while (cursor.hasNext()) {
                        int ch = cursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        decoded[length] = codec.increment(codec.decrement(ch) - (nameKey + nameKey + nameKey + length));
                        length++;
                    }
                    // A matching name loads this section as the secondary name table.
                    if (name.equals(new String(decoded, 0, length)))
                    {
                        secondaryNameTable = new ByteReader2(readEntryBytes(entry));
                    }
                    int seed = SeededRandom.getSeedInt();
                    int mask = ~seed & 0xd4024045 | 0x2bfdbfba & seed;
                    int key = StringDecryptor.getSeedInt();
                    // A match against a second keyed name loads the section as the primary name
                    // table; this test is separate from the one above.
                    if (name.equals(ReflectiveKernelTask.decodeString("", (short) ((~mask | ~key) & (key | mask))))) {
                        primaryNameTable = new ByteReader2(readEntryBytes(entry));
                    }
                    break;

                case PRIMARY_INDEX:
                    byte[] primaryData = readEntryBytes(entry);
                    // The item count is the section size divided by its limit field, for example
                    // size 96 with limit 24 gives 4 items; the file's two mode flags are passed
                    // through.
                    primaryIndex = new TlvList(primaryData, (int)(entry.size / entry.limit),
                                              file.isLongMode(), file.isScrambled());
                    break;

                case SECONDARY_INDEX:
                    byte[] secondaryData = readEntryBytes(entry);
                    secondaryIndex = new TlvList(secondaryData, (int)(entry.size / entry.limit),
                                               file.isLongMode(), file.isScrambled());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns the first match, taking the secondary index with primary names before the primary
     * index with secondary names; null when neither finds one.
     */
    private SignedHeader findEntry(String filename) throws IOException {
        // Try secondary index with primary name table first
        SignedHeader result = searchIndex(filename, secondaryIndex, primaryNameTable);
        if (result != null) return result;

        // If not found, try primary index with secondary name table
        return searchIndex(filename, primaryIndex, secondaryNameTable);
    }

    /**
     * Does a linear scan in which each item's version field is the offset of its name; returns the
     * first exact match, or null when the index or the table is missing.
     */
    private SignedHeader searchIndex(String searchedName, TlvList index, ByteReader2 nameTable)
            throws IOException {
        if (index == null || nameTable == null) {
            return null;
        }

        for (SignedHeader entry : index.items) {
            String name = nameTable.readCString(entry.version);
            if (name != null && name.equals(searchedName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Reads exactly entry.size bytes starting at entry.position.
     */
    public byte[] readEntryBytes(SectionHeader entry) throws IOException {
        byte[] data = new byte[(int)entry.size];
        file.seek(entry.position);
        int read = file.read(data);

        // Any other count, such as a short read near the end of the file, raises IOException with
        // a keyed message.
        if (read != entry.size) {
            int seed = SeedSource.randomInt();
            throw new IOException((LabelCipher.decodeString("",
                    (short) ((~seed & 0x55df2897 | 0xaa20d768 & seed) ^ ScrambledRandom.nextInt2()))));
        }

        return data;
    }

    public boolean isPrimaryFlagSet() {
        return file.isLongMode();
    }

    public boolean isSecondaryFlagSet() {
        return file.isScrambled();
    }

    /**
     * Returns the matched index item's timestamp field, or 0 when no item matches, so a real value
     * of 0 cannot be told apart from a miss.
     */
    public long getEntrySize(String filename) throws IOException {
        SignedHeader entry = findEntry(filename);
        return entry != null ? entry.timestamp : 0;
    }

    @Override
    public void close() {
        try {
            file.close();
        } catch (IOException ignored) {}
    }

    /**
     * Searches section headers, not the indexes, by the name at each header's flags offset;
     * returns null if none match.
     */
    public SectionHeader findEntryHeader(String filename) throws IOException {
        for (SectionHeader entry : entries) {
            String name = nameTable.readCString(entry.flags);
            if (name != null && name.equals(filename)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Gets the format version of the archive based on the primary flag
     */
    public int getFormatVersion() {
        // Each branch combines a seed method's value with fixed masks, so the result depends on
        // what those methods return.
        if (file.isLongMode()) {
            int seed = SeededRandom.getSeedInt();
            return ~seed & 0xd402473c | 0x2bfdb8c3 & seed;
        } else {
            int seed = SeedStream.nextInt3();
            return (~seed | 0xfcfe9ec8) & (0x3016137 | seed);
        }
    }

    /**
     * Public, mutable statics set from nextState during class initialization.
     */
    public static int NAME_TABLE = nextState();
    public static int PRIMARY_INDEX = nextState();
    public static int SECONDARY_INDEX = nextState();

    private static int seedState = 0x15384479;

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
