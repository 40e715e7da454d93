// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.crypto;

import com.newland.nsdk.core.api.common.crypto.CipherType;
import com.newland.nsdk.core.api.common.crypto.PaddingMode;
import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.common.keymanager.SymmetricKey;

/** The terminal's crypto engine: it works with keys the stand-in does not hold. */
public class Crypto {
    public static class CryptoResult {
        public byte[] data;
    }

    public CryptoResult encrypt(SymmetricKey key, CipherType type, PaddingMode padding, byte[] iv, byte[] data)
            throws NSDKException {
        throw new NSDKException("No key loaded in slot " + key.getKeyID());
    }

    public CryptoResult decrypt(SymmetricKey key, CipherType type, PaddingMode padding, byte[] iv, byte[] data)
            throws NSDKException {
        throw new NSDKException("No key loaded in slot " + key.getKeyID());
    }
}
