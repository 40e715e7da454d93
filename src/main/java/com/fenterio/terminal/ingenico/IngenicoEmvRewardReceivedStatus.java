package com.fenterio.terminal.ingenico;

public enum IngenicoEmvRewardReceivedStatus {
    UNKNOWN;
    public static IngenicoEmvRewardReceivedStatus getStatusById(String string0) { return null; } //GEN
}
