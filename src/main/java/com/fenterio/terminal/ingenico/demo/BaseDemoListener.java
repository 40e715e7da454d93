package com.fenterio.terminal.ingenico.demo;

import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

public abstract class BaseDemoListener {
    public void onMacSessionKeyLoadSuccess() {} //GENOV
    public void onDeviceReady(IngenicoRbaWrapper wrapper, IngenicoDeviceInformation deviceInfo) {} //GENOV
    public void onPinSessionKeyLoadSuccess() {} //GENOV
}
