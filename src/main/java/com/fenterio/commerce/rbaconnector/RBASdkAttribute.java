package com.fenterio.commerce.rbaconnector;

import com.ingenico.rba_sdk.ATTRIBUTE_ID;

/** One connection attribute (TLS files and protocol) handed to the native connector. */
public class RBASdkAttribute {
    public final ATTRIBUTE_ID attributeId;
    public final String value;

    public RBASdkAttribute(ATTRIBUTE_ID attributeId, String value) {
        this.attributeId = attributeId;
        this.value = value;
    }
}
