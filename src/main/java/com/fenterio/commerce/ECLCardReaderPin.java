package com.fenterio.commerce;

/** A PIN block the reader took, with the key serial number it was encrypted under. */
public class ECLCardReaderPin {
    private final String pin;
    public String getPin() { return pin; }
    private final String ksn;
    public String getKsn() { return ksn; }
    public ECLCardReaderPin(ECLEncryptionMethod encryptionMethod, String ksn, String pin) {
        this.ksn = ksn;
        this.pin = pin;
    }
}
