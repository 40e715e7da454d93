package orion.acquila.libra.support;

import android.content.Context;

/* State that the SoftPOS support code reads and writes. */
public class SecureStorage {
    public SecureStorage(Context a0) {
    }

    public SecureStorage() {
    }

    /* No keystore key is held here: the bytes are kept as given. */
    public byte[] protect(byte[] a0) {
        return a0;
    }
}
