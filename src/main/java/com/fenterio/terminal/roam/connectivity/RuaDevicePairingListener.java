package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface RuaDevicePairingListener { //GEN
    void devicePairingStarted();
    void devicePairingSucceeded();
    void devicePairingFailed(RuaWrapperError ruaWrapperError);
}
