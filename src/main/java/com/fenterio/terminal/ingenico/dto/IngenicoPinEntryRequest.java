package com.fenterio.terminal.ingenico.dto;

public class IngenicoPinEntryRequest {
    private String accountNumber;
    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
}
