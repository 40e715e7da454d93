package com.fenterio.commerce.datatype;

/**
 * A network address of a card reader, with the encryption its link uses.
 */
public class ECLInetAddress {
    public final String host;
    public final int port;
    public final ECLEncryptionScheme encryptionScheme;

    public ECLInetAddress(String host, int port, ECLEncryptionScheme encryptionScheme) {
        this.host = host;
        this.port = port;
        this.encryptionScheme = encryptionScheme;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ECLInetAddress)) {
            return false;
        }
        ECLInetAddress other = (ECLInetAddress) o;
        return port == other.port && encryptionScheme == other.encryptionScheme
                && (host == null ? other.host == null : host.equals(other.host));
    }

    @Override
    public int hashCode() {
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }
}
