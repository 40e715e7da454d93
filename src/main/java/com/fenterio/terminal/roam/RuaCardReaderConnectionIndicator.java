package com.fenterio.terminal.roam;

public enum RuaCardReaderConnectionIndicator { //GEN
    CONNECTED, DISCONNECTED, UNSET;
}
