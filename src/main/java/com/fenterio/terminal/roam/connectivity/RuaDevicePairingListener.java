package com.fenterio.terminal.roam.connectivity;

import com.fenterio.terminal.roam.error.RuaWrapperError;

public interface RuaDevicePairingListener {
    default void devicePairingStarted() {}
    default void devicePairingSucceeded() {}
    default void devicePairingFailed(RuaWrapperError ruaWrapperError) {}
}
