package com.fenterio.terminal.ingenico.models;

public enum UpdateType {
    CUSTOM, FENTERIO, FIRMWARE;
}
