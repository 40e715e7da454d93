package com.fenterio.commerce.rbaconnector;

import com.ingenico.rba_sdk.ATTRIBUTE_ID;

public class RBASdkAttribute {
    public RBASdkAttribute(ATTRIBUTE_ID aTTRIBUTE_ID, String string1) { }
}
