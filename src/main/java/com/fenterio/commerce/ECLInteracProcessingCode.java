package com.fenterio.commerce;

public class ECLInteracProcessingCode {
    public static final Object UNKNOWN = null; //GEN??
    public static Object getSaleProcessingCode(ECLAccountType eCLAccountType, ECLCardEntryType eCLCardEntryType, boolean p2) { return null; } //GEN??
    public static Object getReturnProcessingCode(ECLAccountType eCLAccountType, ECLCardEntryType eCLCardEntryType) { return null; } //GEN??
}
