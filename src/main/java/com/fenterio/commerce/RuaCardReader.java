package com.fenterio.commerce;

import com.fenterio.terminal.roam.RoamRuaWrapper;

public class RuaCardReader {
    public RuaCardReader(ECLDispatcher eCLDispatcher, RoamRuaWrapper roamRuaWrapper, String string2, ECLDeviceConnectionType eCLDeviceConnectionType) { } //GEN
}
