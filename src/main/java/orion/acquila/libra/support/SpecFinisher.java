package orion.acquila.libra.support;

import android.security.keystore.KeyGenParameterSpec;

/* The last step of KeyStoreManager's key-pair spec. */
public class SpecFinisher {
    public static KeyGenParameterSpec finish(KeyGenParameterSpec.Builder builder) {
        return builder.build();
    }
}
