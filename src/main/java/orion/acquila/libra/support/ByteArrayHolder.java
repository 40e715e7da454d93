package orion.acquila.libra.support;

import java.util.Arrays;

/* A TLV tag's bytes: compared by content, written out as hex. */
public class ByteArrayHolder {
    public byte[] bytes;
    public byte[] tag;

    public ByteArrayHolder(byte[] bytes) {
        this.bytes = bytes;
        this.tag = bytes;
    }

    public ByteArrayHolder() {
        this(new byte[0]);
    }

    public String encode() {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    public boolean equalsIgnoreCase(String hex) {
        return encode().equalsIgnoreCase(hex);
    }

    /* A constructed tag: bit 6 of its first byte. */
    public boolean isEncodedForm() {
        return bytes.length > 0 && (bytes[0] & 0x20) != 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteArrayHolder && Arrays.equals(bytes, ((ByteArrayHolder) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
