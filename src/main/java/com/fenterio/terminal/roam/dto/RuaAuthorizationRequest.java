package com.fenterio.terminal.roam.dto;

public class RuaAuthorizationRequest {
    private Object deviceSerialNumber;
    public Object getDeviceSerialNumber() { return deviceSerialNumber; }
    private Object posTransactionNumber;
    public Object getPosTransactionNumber() { return posTransactionNumber; }
    private Object cardData;
    public Object getCardData() { return cardData; }
}
