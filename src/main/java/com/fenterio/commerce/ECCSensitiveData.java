package com.fenterio.commerce;

/**
 * A credential or other sensitive text. It is kept encrypted in memory and decrypted only when
 * a request is written.
 */
public class ECCSensitiveData {

    private final SecureString value;

    public ECCSensitiveData(String data) {
        this.value = new SecureString(data);
    }

    /** The number of characters, without decrypting. */
    public int getLength() {
        return value.getLength();
    }

    /** The clear text. */
    public String getData() {
        return value.toPlainText();
    }

    @Override
    public String toString() {
        return "********";
    }
}
