package com.fenterio.commerce.rbaconnector;

import com.ingenico.rba_sdk.PARAMETER_ID;

/** One parameter of an RBA message, handed to the native connector as it stands. */
public class ParamData {
    public final PARAMETER_ID parameterId;
    public final Object value;
    public final int flags;

    public ParamData(PARAMETER_ID parameterId, Object value, int flags) {
        this.parameterId = parameterId;
        this.value = value;
        this.flags = flags;
    }
}
