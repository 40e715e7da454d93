// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.keymanager;

import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.common.keymanager.KeyInfoID;
import com.newland.nsdk.core.api.common.keymanager.SymmetricKey;

/** The terminal's key store. The stand-in holds no injected keys. */
public class KeyManager {
    public byte[] getKeyInfo(KeyInfoID id, SymmetricKey key) throws NSDKException {
        throw new NSDKException("No key loaded in slot " + key.getKeyID());
    }
}
