package orion.acquila.libra.support;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a binary blob: skips a leading section and parses the following
 * section with {@link ArchiveHeader}.
 */
public class ParsedBlob {


    /**
     * Header parsed from the second section of the blob.
     */
    public final ArchiveHeader header;

    /**
     * Label of the blob; always {@code null} in this implementation.
     */
    public final String label;

    /**
     * Creates a {@code ParsedBlob} by parsing a byte array buffer.
     * <p>
     * The method skips {@code ReflectiveRunner6.computeSdkLimit(sizeFlag)} bytes,
     * reads a second section whose size depends on {@code sizeFlag}, and parses
     * that section as {@link #header}. {@link #label} is set to {@code null}.
     * </p>
     *
     * @param data      byte buffer containing the blob
     * @param sizeFlag  flag deciding the section sizes, also forwarded to the reader and header
     * @param parseFlag flag forwarded to the reader and {@link ArchiveHeader}
     * @throws IOException if the buffer cannot be read or the header cannot be parsed
     */
    public ParsedBlob(byte[] data, boolean sizeFlag, boolean parseFlag) throws IOException {
        InputStream pis = new ByteStreamReader(data, sizeFlag, parseFlag);
        byte[] sec1 = new byte[ReflectiveRunner6.computeSdkLimit(sizeFlag)];
        pis.read(sec1);
        int size;
        if (sizeFlag) {
            int seed = PcgRandom.nextInt();
            size = (~seed | 0x15158cd0) & (0xeaea732f | seed);
        } else {
            int seed = MersenneRandom.nextInt();
            size = ~seed & 0x672831ec | 0x98d7ce13 & seed;
        }
        byte[] sec2 = new byte[size];
        pis.read(sec2);
        this.header = new ArchiveHeader(sec2, sizeFlag, parseFlag);
        this.label = null;
    }

    /**
     * Reads a NUL-terminated label from the first {@code 128} bytes.
     * <ul>
     *   <li>Once the first {@code 0} byte is encountered, all remaining bytes in the scan must also be {@code 0}</li>
     *   <li>Any non-zero byte after a {@code 0} byte makes the label invalid → returns {@code null}</li>
     *   <li>Any non-printable byte before the first {@code 0} → returns {@code null}</li>
     *   <li>No {@code 0} byte at all → returns {@code null}</li>
     * </ul>
     *
     * @param bytes byte array region to inspect
     * @return the collected bytes as text, otherwise {@code null}
     */
    private String readLabel(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        boolean zeroTrap = false;
        for (int i = 0; i < 128; i++) {
            byte c = bytes[i];
            if (zeroTrap) {
                if (c != 0) {
                    return null;
                }
            } else {
                if (c == 0) {
                    zeroTrap = true;
                } else {
                    if (!ReflectiveRunner6.isPrintable(c)) {
                        return null;
                    }
                    sb.append(c);
                }
            }
        }
        if (zeroTrap) {
            return sb.toString();
        } else {
            return null;
        }
    }
}
