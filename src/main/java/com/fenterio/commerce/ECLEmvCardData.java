package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Card data a reader read from a chip (contact or contactless): the card application's provider,
 * how it was read, and the EMV data as one TLV string and as separate tags.
 */
public class ECLEmvCardData {
    private final ECLEmvApplicationProviderRid applicationProvider;
    private final ECLCardEntryType cardEntryType;
    private final ECLPosEntryCapability posEntryCapability;
    private final ECLPosEntryMode posEntryMode;
    private final String tlvData;
    private final Map<String, String> tlvDataMap;
    private ECLAccountType accountType;

    public ECLEmvCardData(ECLEmvApplicationProviderRid applicationProvider, ECLCardEntryType cardEntryType,
            ECLPosEntryCapability posEntryCapability, ECLPosEntryMode posEntryMode, String tlvData,
            HashMap<String, String> tlvDataMap) {
        this.applicationProvider = applicationProvider;
        this.cardEntryType = cardEntryType;
        this.posEntryCapability = posEntryCapability;
        this.posEntryMode = posEntryMode;
        this.tlvData = tlvData;
        this.tlvDataMap = tlvDataMap == null ? Collections.<String, String>emptyMap() : tlvDataMap;
    }

    public ECLEmvApplicationProviderRid getApplicationProvider() {
        return applicationProvider;
    }

    public ECLCardEntryType getCardEntryType() {
        return cardEntryType;
    }

    public ECLPosEntryCapability getPosEntryCapability() {
        return posEntryCapability;
    }

    public ECLPosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public String getTlvData() {
        return tlvData;
    }

    public Map<String, String> getTlvDataMap() {
        return tlvDataMap;
    }

    public ECLAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(ECLAccountType accountType) {
        this.accountType = accountType;
    }
}
