package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardData;

public class IngenicoAuthorizationRequest {
    private String accountDataSource;
    public void setAccountDataSource(String string0) { this.accountDataSource = string0; }
    private String transactionCode;
    public void setTransactionCode(String string0) { this.transactionCode = string0; }
    private String transactionAmount;
    public void setTransactionAmount(String string0) { this.transactionAmount = string0; }
    private String deviceSerialNumber;
    public void setDeviceSerialNumber(String string0) { this.deviceSerialNumber = string0; }
    private String posTransactionNumber;
    public void setPosTransactionNumber(String string0) { this.posTransactionNumber = string0; }
    private IngenicoCardData cardData;
    public void setCardData(IngenicoCardData ingenicoCardData) { this.cardData = ingenicoCardData; }
    public Object getDeviceSerialNumber() { return deviceSerialNumber; }
    public Object getPosTransactionNumber() { return posTransactionNumber; }
    public Object getCardData() { return cardData; }
}
