package com.fenterio.commerce.rbaconnector;

import com.ingenico.rba_sdk.PARAMETER_ID;

public class ParamData {
    public ParamData(PARAMETER_ID pARAMETER_ID, Object object1, int p2) { }
}
