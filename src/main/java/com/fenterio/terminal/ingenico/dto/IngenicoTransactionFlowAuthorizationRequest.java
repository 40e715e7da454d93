package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoTransactionFlowAuthorizationRequest {
    private IngenicoTransactionType transactionType;
    public void setTransactionType(IngenicoTransactionType ingenicoTransactionType) { this.transactionType = ingenicoTransactionType; }
    private IngenicoAccountType accountType;
    public void setAccountType(IngenicoAccountType ingenicoAccountType) { this.accountType = ingenicoAccountType; }
    private IngenicoPaymentType paymentType;
    public void setPaymentType(IngenicoPaymentType ingenicoPaymentType) { this.paymentType = ingenicoPaymentType; }
    private IngenicoCardData cardData;
    public void setCardData(IngenicoCardData ingenicoCardData) { this.cardData = ingenicoCardData; }
    private IngenicoPinData pinData;
    public void setPinData(IngenicoPinData ingenicoPinData) { this.pinData = ingenicoPinData; }
    private ECLPosEntryMode posEntryMode;
    public void setPosEntryMode(ECLPosEntryMode eCLPosEntryMode) { this.posEntryMode = eCLPosEntryMode; }
    private ECLMoney transactionBaseAmount;
    public void setTransactionBaseAmount(ECLMoney eCLMoney) { this.transactionBaseAmount = eCLMoney; }
    private ECLMoney transactionGratuityAmount;
    public void setTransactionGratuityAmount(ECLMoney eCLMoney) { this.transactionGratuityAmount = eCLMoney; }
    private ECLMoney transactionAuthAmount;
    public void setTransactionAuthAmount(ECLMoney eCLMoney) { this.transactionAuthAmount = eCLMoney; }
    private ECLLanguageInformation transactionLanguage;
    public void setTransactionLanguage(ECLLanguageInformation eCLLanguageInformation) { this.transactionLanguage = eCLLanguageInformation; }
    public IngenicoCardData getCardData() { return cardData; }
    public ECLPosEntryMode getPosEntryMode() { return posEntryMode; }
    public IngenicoPaymentType getPaymentType() { return paymentType; }
    public IngenicoPinData getPinData() { return pinData; }
    public IngenicoAccountType getAccountType() { return accountType; }
    public ECLLanguageInformation getTransactionLanguage() { return transactionLanguage; }
}
