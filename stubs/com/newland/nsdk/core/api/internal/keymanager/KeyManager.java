// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.keymanager;

import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.common.keymanager.KeyInfoID;
import com.newland.nsdk.core.api.common.keymanager.SymmetricKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The terminal's key store: the DUKPT keys loaded by remote key loading (RKLProcessor), by slot. */
public class KeyManager {
    private final Map<Byte, byte[][]> dukptKeys = new ConcurrentHashMap<>();

    /** Loads an initial DUKPT key and its key serial number into a slot. */
    public void loadDukptKey(byte slot, byte[] initialKey, byte[] ksn) {
        dukptKeys.put(slot, new byte[][]{initialKey, ksn});
    }

    /** KSN: the slot's key serial number; KCV: the first 3 bytes of a zero block encrypted under the slot's key. */
    public byte[] getKeyInfo(KeyInfoID id, SymmetricKey key) throws NSDKException {
        byte[][] loaded = dukptKeys.get(key.getKeyID());
        if (loaded == null) {
            throw new NSDKException("No key loaded in slot " + key.getKeyID());
        }
        if (id == KeyInfoID.KSN) {
            return loaded[1].clone();
        }
        try {
            byte[] key24 = new byte[24];
            System.arraycopy(loaded[0], 0, key24, 0, 16);
            System.arraycopy(loaded[0], 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
            byte[] check = new byte[3];
            System.arraycopy(cipher.doFinal(new byte[8]), 0, check, 0, 3);
            return check;
        } catch (Exception e) {
            throw new NSDKException("Key check failed: " + e.getMessage());
        }
    }
}
