package com.fenterio.commerce.datatype;

import java.util.Map;

public enum ECLEmvApplicationProviderRid {
    AMEX, INTERAC, JCB, UNKNOWN, UNSET, VISA, MASTERCARD;

    public static ECLEmvApplicationProviderRid determineApplicationProviderFromTlvDataMap(Map<String,String> map) { return null; }
    public static ECLEmvApplicationProviderRid determineApplicationProviderByAid(String string0) { return null; }
    private CharSequence rid;
    public CharSequence getRid() { return rid; }
}
