package orion.acquila.libra.support;

import android.security.keystore.KeyGenParameterSpec;

/* A step of KeyStoreManager's key-pair spec: the digests the key may use. */
public class SpecOptionStep {
    public static KeyGenParameterSpec.Builder apply(KeyGenParameterSpec.Builder builder, String[] digests) {
        return builder.setDigests(digests);
    }
}
