package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardData;

public class IngenicoAuthorizationRequest {
    private String accountDataSource;
    public void setAccountDataSource(String accountDataSource) { this.accountDataSource = accountDataSource; }
    private String transactionCode;
    public void setTransactionCode(String transactionCode) { this.transactionCode = transactionCode; }
    private String transactionAmount;
    public void setTransactionAmount(String transactionAmount) { this.transactionAmount = transactionAmount; }
    private String deviceSerialNumber;
    public void setDeviceSerialNumber(String deviceSerialNumber) { this.deviceSerialNumber = deviceSerialNumber; }
    private String posTransactionNumber;
    public void setPosTransactionNumber(String posTransactionNumber) { this.posTransactionNumber = posTransactionNumber; }
    private IngenicoCardData cardData;
    public void setCardData(IngenicoCardData ingenicoCardData) { this.cardData = ingenicoCardData; }
    public Object getDeviceSerialNumber() { return deviceSerialNumber; }
    public Object getPosTransactionNumber() { return posTransactionNumber; }
    public Object getCardData() { return cardData; }
}
