package com.fenterio.terminal.ingenico;

public enum IngenicoPredefinedMessageType {
    AUTHORIZING, DEVICE_UPDATING, INVALID_PIN_REENTER, PROCESSING, REMOVE_CARD, THANK_YOU, TXN_APPROVED, TXN_CANCELLED, TXN_DECLINED, WAIT_PLEASE;
    private Integer displayTime;
    public Integer getDisplayTime() { return displayTime; }
}
