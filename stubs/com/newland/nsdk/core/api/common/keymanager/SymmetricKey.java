// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.common.keymanager;

/** Names a key slot of the terminal's key store. */
public class SymmetricKey {
    private byte keyID;
    private KeyType keyType;
    private KeyUsage keyUsage;

    public void setKeyID(byte keyID) { this.keyID = keyID; }
    public byte getKeyID() { return keyID; }
    public void setKeyType(KeyType keyType) { this.keyType = keyType; }
    public void setKeyUsage(KeyUsage keyUsage) { this.keyUsage = keyUsage; }
}
