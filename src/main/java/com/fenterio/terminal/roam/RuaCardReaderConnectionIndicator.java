package com.fenterio.terminal.roam;

public enum RuaCardReaderConnectionIndicator {
    CONNECTED, DISCONNECTED, UNSET;
}
