package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's NFC read (no registry serves the SDK): clear data, or encrypted data and its KSN. */
public class NFCData {
    private final boolean encrypted;
    private final byte[] data;
    private final byte[] ksn;
    private final byte[] response;

    NFCData(boolean encrypted, byte[] data, byte[] ksn, byte[] response) {
        this.encrypted = encrypted;
        this.data = data;
        this.ksn = ksn;
        this.response = response;
    }

    public boolean Encrypted() { return encrypted; }

    public byte[] Data() { return data; }

    public byte[] KSN() { return ksn; }

    /** The read's flag byte in this stand-in's layout: 1 for encrypted data, 0 for clear. */
    public int EncryptionType() { return encrypted ? 1 : 0; }

    public byte[] Response() { return response; }
}
