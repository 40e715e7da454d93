package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.CardReaderModes;

import java.util.EnumSet;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

import java.util.Collection;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import java.util.List;

public class IngenicoTransactionFlowProperties {
    private IngenicoTransactionType transactionType;
    public IngenicoTransactionType getTransactionType() { return transactionType; }
    private ECLMoney transactionBaseAmount;
    public ECLMoney getTransactionBaseAmount() { return transactionBaseAmount; }
    private EnumSet<IngenicoPaymentType> allowedPaymentTypes = EnumSet.noneOf(IngenicoPaymentType.class);
    public EnumSet<IngenicoPaymentType> getAllowedPaymentTypes() { return allowedPaymentTypes; }
    public boolean useGratuityFlow() { return useGratuityFlow; }
    private java.util.List<com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue> gratuityQuickValues;
    public java.util.List<com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue> getGratuityQuickValues() { return gratuityQuickValues; }
    private boolean gratuityCustomEntryAllowed;
    public boolean isGratuityCustomEntryAllowed() { return gratuityCustomEntryAllowed; }
    private final java.util.List<IngenicoTransactionFlowSignatureRule> transactionFlowSignatureRules = new java.util.ArrayList<>();
    public Collection<? extends IngenicoTransactionFlowSignatureRule> getTransactionFlowSignatureRules() { return transactionFlowSignatureRules; }
    private ECLTriState cardPresent;
    public ECLTriState getCardPresent() { return cardPresent; }
    private CardReaderModes supportedCardReaderModes;
    public CardReaderModes getSupportedCardReaderModes() { return supportedCardReaderModes; }
    public void setTransactionType(IngenicoTransactionType ingenicoTransactionType) { this.transactionType = ingenicoTransactionType; }
    private boolean useGratuityFlow;
    public void setUseGratuityFlow(boolean useGratuityFlow) { this.useGratuityFlow = useGratuityFlow; }
    public void setSupportedCardReaderModes(CardReaderModes cardReaderModes) { this.supportedCardReaderModes = cardReaderModes; }
    public void setTransactionBaseAmount(ECLMoney eCLMoney) { this.transactionBaseAmount = eCLMoney; }
    private String originalTransactionAid;
    public void setOriginalTransactionAid(String originalTransactionAid) { this.originalTransactionAid = originalTransactionAid; }
    public void setCardPresent(ECLTriState eCLTriState) { this.cardPresent = eCLTriState; }
    public void setGratuityCustomEntryAllowed(boolean gratuityCustomEntryAllowed) { this.gratuityCustomEntryAllowed = gratuityCustomEntryAllowed; }
    private boolean cashbackSupported;
    public void setCashbackSupported(boolean cashbackSupported) { this.cashbackSupported = cashbackSupported; }
    private ECLMoney cashBackLimit;
    public void setCashBackLimit(ECLMoney eCLMoney) { this.cashBackLimit = eCLMoney; }
    public void addTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRule ingenicoTransactionFlowSignatureRule) { transactionFlowSignatureRules.add(ingenicoTransactionFlowSignatureRule); }
    public void setGratuityQuickValues(java.util.List<com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue> object0) { this.gratuityQuickValues = object0; }
}
