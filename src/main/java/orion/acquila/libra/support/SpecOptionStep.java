package orion.acquila.libra.support;

import android.security.keystore.KeyGenParameterSpec;

/* State that the SoftPOS support code reads and writes. */
public class SpecOptionStep {
    public static KeyGenParameterSpec.Builder apply(Builder a0, String[] a1) {
        return null;
    }
}
