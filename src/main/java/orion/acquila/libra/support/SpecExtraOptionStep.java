package orion.acquila.libra.support;

import android.security.keystore.KeyGenParameterSpec;

/* A step of KeyStoreManager's key-pair spec: the encryption paddings the key may use. */
public class SpecExtraOptionStep {
    public static KeyGenParameterSpec.Builder apply(KeyGenParameterSpec.Builder builder, String[] paddings) {
        return builder.setEncryptionPaddings(paddings);
    }
}
