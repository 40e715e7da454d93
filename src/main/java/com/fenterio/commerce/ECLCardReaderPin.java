package com.fenterio.commerce;

public class ECLCardReaderPin {
    private String pin;
    public String getPin() { return pin; }
    private String ksn;
    public String getKsn() { return ksn; }
    public ECLCardReaderPin(ECLEncryptionMethod eCLEncryptionMethod, String string1, String string2) { }
}
