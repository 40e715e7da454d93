package com.fenterio.commerce;

public class ECLCardReaderKeysResult {
    public ECLCardReaderKeysResult(String string0) { }
}
