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

    /**
     * Encrypts a clear PIN block under the slot's DUKPT PIN key (ANSI X9.24): the key serial number's counter
     * goes one up, the transaction key is derived from the initial key for it, and its PIN variant encrypts.
     */
    public byte[] encryptPinBlock(byte slot, byte[] clearBlock) throws NSDKException {
        byte[][] loaded = dukptKeys.get(slot);
        if (loaded == null) {
            throw new NSDKException("No PIN key in slot " + slot);
        }
        try {
            synchronized (loaded) {
                byte[] ksn = loaded[1];
                int counter = (((ksn[7] & 0x1f) << 16) | ((ksn[8] & 0xff) << 8) | (ksn[9] & 0xff)) + 1;
                ksn[7] = (byte) ((ksn[7] & 0xe0) | (counter >> 16));
                ksn[8] = (byte) (counter >> 8);
                ksn[9] = (byte) counter;
                byte[] register = new byte[8];
                System.arraycopy(ksn, 2, register, 0, 8);
                register[5] &= (byte) 0xe0;
                register[6] = 0;
                register[7] = 0;
                byte[] key = loaded[0].clone();
                for (int bit = 0x100000; bit > 0; bit >>= 1) {
                    if ((counter & bit) != 0) {
                        register[5] |= (byte) (bit >> 16);
                        register[6] |= (byte) (bit >> 8);
                        register[7] |= (byte) bit;
                        key = nextKey(key, register);
                    }
                }
                key[7] ^= (byte) 0xff;
                key[15] ^= (byte) 0xff;
                return tdes(key, clearBlock);
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new NSDKException("PIN encryption failed: " + e.getMessage());
        }
    }

    /** The non-reversible key generation: each half of the key, the right one plain and the left one as the C0C0C0C0 variant. */
    private static byte[] nextKey(byte[] key, byte[] register) throws java.security.GeneralSecurityException {
        byte[] next = new byte[16];
        byte[] variant = key.clone();
        for (int i : new int[]{0, 1, 2, 3, 8, 9, 10, 11}) {
            variant[i] ^= (byte) 0xc0;
        }
        System.arraycopy(halfKey(variant, register), 0, next, 0, 8);
        System.arraycopy(halfKey(key, register), 0, next, 8, 8);
        return next;
    }

    private static byte[] halfKey(byte[] key, byte[] register) throws java.security.GeneralSecurityException {
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (register[i] ^ key[8 + i]);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
        block = cipher.doFinal(block);
        for (int i = 0; i < 8; i++) {
            block[i] ^= key[8 + i];
        }
        return block;
    }

    private static byte[] tdes(byte[] key16, byte[] block) throws java.security.GeneralSecurityException {
        byte[] key24 = new byte[24];
        System.arraycopy(key16, 0, key24, 0, 16);
        System.arraycopy(key16, 0, key24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
        return cipher.doFinal(block);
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
