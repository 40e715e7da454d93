package com.fenterio.terminal.ingenico.models;

public enum UpdateType { //GEN
    CUSTOM, FENTERIO, FIRMWARE;
}
