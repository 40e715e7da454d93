/*
 * Parses a small header from a byte array: bit 0 of the first byte marks the payload as
 * compressed, and ByteStreamReader then yields three variable-length longs for the uncompressed
 * size, compressed size and data offset. getText uses these in one of two ways. Compressed headers
 * load compressedSize bytes at dataOffset through PinCallbacks.loadEncryptedData. Others read an
 * inline zero-terminated string stored after the flag byte. configure builds two strings with
 * CacheClearTask.decodeString and passes them to CertificateInstaller.invokeByName.
 */
package orion.acquila.libra.support;

import java.io.IOException;

public class ArchiveHeader {
    public final byte[] data;
    public final long uncompressedSize;
    public final long compressedSize;
    public final long dataOffset;
    private final boolean compressed;

    public ArchiveHeader(byte[] data, boolean isLittleEndian, boolean longsAre64bit) throws IOException {
        // data[0] is read before anything else, so an empty array throws
        // ArrayIndexOutOfBoundsException here.
        this.compressed = (data[0] & 1) != 0;
        // A clone is stored, so later writes to the caller's array do not change what getText
        // scans.
        this.data = data.clone();

        ByteStreamReader byteStreamReader = new ByteStreamReader(data, isLittleEndian, longsAre64bit);

        // All three values come from one reader in sequence, so the byte layout must hold them in
        // this order: uncompressed size, compressed size, offset.
        this.uncompressedSize = byteStreamReader.readVarLong();
        this.compressedSize = byteStreamReader.readVarLong();
        this.dataOffset = byteStreamReader.readVarLong();
    }

    public static void configure() {
        int seed = StringDecryptor.getSeedInt();
        int mask = (~seed | 0xa1cbab2c) & (0x5e3454d3 | seed);
        int dispatchSeed = PcgRandom.nextInt();
        short key = (short) ((~mask | ~dispatchSeed) & (dispatchSeed | mask));
        java.lang.String target = CacheClearTask.decodeString("", key, (short) 0);
        int seed2 = StringDecryptor.getSeedInt();
        int mask2 = ~seed2 & 0x5e34718b | 0xa1cb8e74 & seed2;
        int firstKeySeed = MersenneRandom.nextInt();
        int secondKeySeed = MersenneRandom.nextInt();
        java.lang.String argument = CacheClearTask.decodeString("", (short) ((~mask2 | ~firstKeySeed) & (firstKeySeed | mask2)), (short) (~secondKeySeed & 0x1777 | ~0x1777 & secondKeySeed));
        CertificateInstaller.invokeByName(target, argument);
    }

    public boolean isCompressed() {
        return compressed;
    }

    public java.lang.String getText() throws IOException {
        StringBuilder stringBuilder;
        if (compressed) {
            // compressedSize is narrowed to int, and the bytes become a String in the platform
            // default charset.
            byte[] bytes = PinCallbacks.loadEncryptedData(dataOffset, (int) compressedSize);
            stringBuilder = new StringBuilder(new String(bytes));
        } else {
            stringBuilder = new StringBuilder();

            // Scanning starts at index 1 because byte 0 holds the flag. Each signed byte is cast
            // straight to char, so {0x00, 'A', 'B', 0x00} gives "AB", and byte -1 becomes char
            // 0xFFFF.
            for (int i = 1; i < data.length; i++) {
                if (data[i] != 0) {
                    stringBuilder.append((char) data[i]);
                } else {
                    break;
                }
            }

        }

        return stringBuilder.toString();
    }
}
