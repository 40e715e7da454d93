package orion.acquila.libra.support;

import android.content.Context;

/* Character helper of the string-hiding code; it maps characters and decodes nothing. */
public class KeyStoreCipher {
    public KeyStoreCipher(Context a0) {
    }

    public KeyStoreCipher() {
    }

    public String decrypt(Object a0) {
        return "";
    }
}
