package com.fenterio.terminal.roam.models;

public enum UpdateType {
    CUSTOM, FENTERIO, FIRMWARE, BOTH;

}
