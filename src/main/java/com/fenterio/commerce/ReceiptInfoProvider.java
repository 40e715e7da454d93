package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;
import java.util.Locale;

/**
 * What a receipt shows, whether it comes from the transaction just run or from history.
 */
interface ReceiptInfoProvider {
    ECLTransactionType getTransactionType();
    String getMaskedPAN();
    String getIccAppName();
    ECLMoney getDiscount();
    ECLAccountInformation getAccountInformation();
    ECLTenderType getTenderType();
    boolean isCardTransaction();
    ECLTransactionMode getIccMode();
    String getRefundTransactionIdentifier();
    ECLCardTenderScheme getCardScheme();
    String getTransactionIdentifier();
    ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult();
    String getIccTransactionStatusInfo();
    ECLMoney getAmountTendered();
    String getAuthCode();
    ECLCardType getCardType();
    ECLMoney getSubtotal();
    String getIccCardType();
    String getIccApplicationId();
    ECLMoney getGratuity();
    ECLMoney getAmountAuthorized();
    ECLSignatureData getDigitalSignature();
    ECLMoney getBalanceDue();
    boolean isTaxInclusive();
    ECLMoney getTax();
    String getIccTerminalVerificationResult();
    ECLMoney getNet();
    ECLTransactionAuthorizationResult getTransactionAuthorizationResult();
    ECLItemizableInterface getItemizedList();
    boolean isForced();
    Date getTransactionDate();
    ECLMoney getTotal();
    ECLCardEntryType getCardEntryType();
    ECLReceiptType getType();
    Locale getLocale();
    String getCustomMessage();
}
