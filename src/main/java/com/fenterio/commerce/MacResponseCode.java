package com.fenterio.commerce;

public enum MacResponseCode {
    MAC_VALIDATION_FAILED;


    public static Object fromCode(String string0) { return null; }
}
