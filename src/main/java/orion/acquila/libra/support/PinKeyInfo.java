package orion.acquila.libra.support;

/* A PIN key as PinResultHandler reads it from the PIN SDK's answer. */
public class PinKeyInfo {
    private String keyCheckValue;
    private String keyId;
    private String keyIndex;
    private long acquirerId;
    private String encryptedKey;

    public String getKeyCheckValue() {
        return keyCheckValue;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getKeyIndex() {
        return keyIndex;
    }

    public void setAcquirerId(long acquirerId) {
        this.acquirerId = acquirerId;
    }

    public void setEncryptedKey(String encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public void setKeyCheckValue(String keyCheckValue) {
        this.keyCheckValue = keyCheckValue;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setKeyIndex(String keyIndex) {
        this.keyIndex = keyIndex;
    }
}
