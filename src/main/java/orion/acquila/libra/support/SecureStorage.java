package orion.acquila.libra.support;

import android.content.Context;

/* State that the SoftPOS support code reads and writes. */
public class SecureStorage {
    public SecureStorage(Context a0) {
    }

    public SecureStorage() {
    }

    public Object protect(byte[] a0) {
        return null;
    }
}
