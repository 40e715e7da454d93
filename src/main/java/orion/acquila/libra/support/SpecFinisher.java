package orion.acquila.libra.support;

import android.security.keystore.KeyGenParameterSpec;

/* State that the SoftPOS support code reads and writes. */
public class SpecFinisher {
    public static KeyGenParameterSpec finish(Object a0) {
        return null;
    }
}
