/*
 * Reads a binary file header from a LittleEndianReader into final fields, in the field order of
 * the ELF file header. PinInputListener.readAndVerifyHeader must pass first. Two ident bytes then
 * set the reader's long and scrambled modes before any multi-byte field is read, and a third byte
 * must equal 1. Either failed check throws IOException with a message built at run time.
 */
package orion.acquila.libra.support;

import java.io.IOException;

public class ResponseHeader {

    public final boolean longMode;
    public final boolean scrambled;

    public final byte type;
    public final byte[] payload;

    public final short fileType;
    public final short machine;
    public final int version;
    public final long entryPoint;
    public final long programHeaderOffset;
    public final long sectionHeaderOffset;
    public final int flags;
    public final short headerSize;
    public final short programHeaderEntrySize;
    public final short programHeaderCount;
    public final short sectionHeaderEntrySize;
    public final short sectionHeaderCount;
    public final short sectionNameIndex;

    public ResponseHeader(final LittleEndianReader reader)
            throws IOException {
        if (!PinInputListener.readAndVerifyHeader(reader)) {
            int seed = PcgRandom.nextInt();
            String error = StringDecoder.decode("", (short) (seed ^ 0x7f96));
            throw new IOException(error);
        } else {
            // A value of 2 selects long mode. It is passed to the reader at once, before any field
            // wider than a byte is read, and the scrambled byte below is applied the same way.
            this.longMode = (reader.readByte() == 2);
            reader.setLongMode(this.longMode);
            this.scrambled = (reader.readByte() == 2);
            reader.setScrambled(this.scrambled);
            // Any value other than 1 goes to the else branch, which throws, so a constructed
            // header always has every field set.
            if (reader.readByte() == 1) {
                this.type = reader.readByte();
                // Eight raw bytes follow the type byte and are kept as they are; the typed fields
                // then come in a fixed order of shorts, ints and words.
                this.payload = reader.readBytes(8);
                this.fileType = reader.readShort();
                this.machine = reader.readShort();
                this.version = reader.readInt();
                this.entryPoint = reader.readWord();
                this.programHeaderOffset = reader.readWord();
                this.sectionHeaderOffset = reader.readWord();
                this.flags = reader.readInt();
                this.headerSize = reader.readShort();
                this.programHeaderEntrySize = reader.readShort();
                this.programHeaderCount = reader.readShort();
                this.sectionHeaderEntrySize = reader.readShort();
                this.sectionHeaderCount = reader.readShort();
                this.sectionNameIndex = reader.readShort();
            } else {
                int seed = ScrambledRandom.nextValue();
                short key = (short) ~(seed ^ 0x4754);

                int[] codes = new int[23];
                CharCursor cursor = new CharCursor("");
                int i = 0;

                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();

                    IntCodec codec = IntCodec.select(ch);

                    // Each output code is the cursor's character put through the codec chosen for
                    // it and shifted by twice the key plus its position. At most 23 codes fit in
                    // the array.
                    codes[i] = codec.increment(key + key + i + codec.decrement(ch));
                    i++;
                }

                String error = new String(codes, 0, i);
                throw new IOException(error);
            }
        }
    }

    public int nameTableIndex;


}
