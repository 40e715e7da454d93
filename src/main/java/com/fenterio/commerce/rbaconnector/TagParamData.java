package com.fenterio.commerce.rbaconnector;

import com.ingenico.rba_sdk.MESSAGE_ID;

public class TagParamData {
    public TagParamData(MESSAGE_ID mESSAGE_ID, Integer integer, byte[] p2, int p3) { }
}
