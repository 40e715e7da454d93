package com.fenterio.terminal.roam.models;

public enum UpdateType { //GEN
    CUSTOM, FENTERIO, FIRMWARE, BOTH;

}
