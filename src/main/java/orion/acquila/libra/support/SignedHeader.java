/*
 * Reads a version and a timestamp from a ByteStreamReader, skipping surrounding fields whose
 * layout depends on isCompressed. readLength gathers four bytes starting at offset into an array
 * and decodes them into a length.
 */
package orion.acquila.libra.support;

import java.io.IOException;

public class SignedHeader {

    public final int version;

    public final long timestamp;

    public SignedHeader(ByteStreamReader byteStream)
            throws IOException {

        this.version    = byteStream.readInt();

        // Both layouts consume the same total width apart from the varlong. Every skipped field
        // must be read in this order to leave the stream positioned after the header.
        if (byteStream.isCompressed()) {
            byteStream.readByte();
            byteStream.readByte();
            byteStream.readShort();
            this.timestamp = byteStream.readVarLong();
            byteStream.readLong();
        } else {
            this.timestamp = byteStream.readVarLong();
            byteStream.readInt();
            byteStream.readByte();
            byteStream.readByte();
            byteStream.readShort();
        }
    }

    public static int readLength(byte[] buffer, int offset, boolean isLittleEndian) {
        byte first = buffer[offset];
        // (o & 1) + (o | 1) equals offset + 1, and the next line reads offset + 2. The loop below
        // advances offset by 3, so the buffer must hold offset + 3.
        byte second = buffer[(offset & 1) + (offset | 1)];
        byte third = buffer[(offset & 2) + (offset | 2)];
        int carry = 3;
        while (carry != 0) {
            int partial = offset ^ carry;
            carry = (offset & carry) << 1;
            offset = partial;
        }
        byte fourth = buffer[offset];
        int seed = LcgRandom.nextInt();
        int lastIndex = (~seed | 0xd9f10a1) & (0xf260ef5e | seed);
        byte[] lengthBytes = new byte[StringDecryptor.getSeedInt() ^ 0x5e34450b];
        lengthBytes[0] = first;
        lengthBytes[1] = second;
        int indexSeed = SeededRandom.getSeedInt();
        lengthBytes[~indexSeed & 0xd4024736 | 0x2bfdb8c9 & indexSeed] = third;
        lengthBytes[lastIndex] = (byte) (-1 - (-1 - fourth | -1 - lastIndex));
        // The shift multiplies the decoded value by 4, so a decoded 5 returns 20.
        return LengthDecoder.decode((int) ByteValueReader.readLongValue(lengthBytes, 0, AbiType.current, isLittleEndian)) << 2;
    }


}
