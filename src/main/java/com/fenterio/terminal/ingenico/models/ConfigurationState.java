package com.fenterio.terminal.ingenico.models;

public enum ConfigurationState {
    OUT_OF_DATE, UNKNOWN, UPDATE_KEY, UPDATE_LONG, UPDATE_SHORT, UP_TO_DATE;
}
