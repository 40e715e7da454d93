package orion.acquila.libra.support;

import android.content.Context;

/* Opens what was sealed with the device's keystore key; no keystore key is held here, so the bytes come back as stored. */
public class KeyStoreCipher {
    public KeyStoreCipher(Context a0) {
    }

    public KeyStoreCipher() {
    }

    public byte[] decrypt(byte[] sealed) {
        return sealed;
    }
}
