/*
 * Reads the key check value of a DES DUKPT key from the NSDK key manager, given its key slot. The
 * module manager comes from the ServiceHelper singleton, which throws if it has no module manager
 * yet. An NSDKException from the lookup is printed and turned into a null result.
 */
package com.jalvonor.valorvp500sdk;

import com.newland.nsdk.core.api.common.exception.NSDKException;
import com.newland.nsdk.core.api.common.keymanager.KeyInfoID;
import com.newland.nsdk.core.api.common.keymanager.KeyType;
import com.newland.nsdk.core.api.common.keymanager.KeyUsage;
import com.newland.nsdk.core.api.common.keymanager.SymmetricKey;
import com.newland.nsdk.core.api.internal.NSDKModuleManager;
import com.newland.nsdk.core.api.internal.keymanager.KeyManager;

public final class KeyCheckValues {
  public static AppLogger lock = new AppLogger();

  public static byte[] getKeyCheckValue(int keyId) {
    NSDKModuleManager moduleManager = ServiceHelper.getInstance().getModuleManager();
    KeyManager keyManager = (KeyManager)moduleManager.getModule("KEY_MANAGER");
    SymmetricKey symmetricKey = new SymmetricKey();
    // Only the low 8 bits of keyId are kept, so 300 becomes 44.
    symmetricKey.setKeyID((byte)keyId);
    symmetricKey.setKeyType(KeyType.DES);
    symmetricKey.setKeyUsage(KeyUsage.DUKPT);

    try {
      return keyManager.getKeyInfo(KeyInfoID.KCV, symmetricKey);
    } catch (NSDKException e) {
      e.printStackTrace();
      return null;
    }
  }
}
