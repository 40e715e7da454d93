package com.fenterio.terminal.ingenico.dto;

public class IngenicoPinEntryRequest { //GEN
    private boolean accountNumber;
    public boolean getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String string0) { this.accountNumber = string0; }
}
