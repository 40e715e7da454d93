/*
 * Adapts one transaction search result to the receipt info interface so a past transaction can be
 * rendered as a HISTORICAL receipt. Most getters read straight from the wrapped result. The rest
 * return fixed values: zero amounts in UNKNOWN currency, null or false. Account information comes
 * from the inherited accountInformation field.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;

class HistoricalReceiptInfo extends ReceiptEntity implements ReceiptInfoProvider {

    /**
     * Must be non-null, since the getters dereference it without a check.
     */
    private ECLTransactionSearchResult transactionResult;

    HistoricalReceiptInfo(ECLTransactionSearchResult transaction){
        this.transactionResult = transaction;
    }

    public ECLTransactionSearchResult getTransactionResult() {
        return transactionResult;
    }

    @Override
    public ECLReceiptType getType() {
        return ECLReceiptType.HISTORICAL;
    }

    @Override
    public String getTransactionIdentifier() {
        return transactionResult.getIdentifier();
    }

    @Override
    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
        return transactionResult.getAuthorizationResult();
    }

    @Override
    public Date getTransactionDate() {
        return transactionResult.getUtcDateTime();
    }

    @Override
    public ECLTransactionType getTransactionType() {
        return transactionResult.getType();
    }

    @Override
    public ECLMoney getAmountAuthorized() {
        return transactionResult.getAmountAuthorized();
    }

    @Override
    public ECLMoney getAmountTendered() {
        return transactionResult.getAmount();
    }

    @Override
    public String getMaskedPAN() {
        // A full masked number is preferred. Otherwise twelve asterisks are prefixed to the last
        // four, so "1234" gives "************1234". With neither value, the result is null.
        if(transactionResult.getMaskedCardNumber() != null){
            return transactionResult.getMaskedCardNumber();
        } else if (transactionResult.getCardLastFour() != null){
            return String.format("************%s", transactionResult.getCardLastFour());
        } else {
            return null;
        }
    }

    @Override
    public ECLCardTenderScheme getCardScheme() {
        return transactionResult.getCardScheme();
    }

    @Override
    public String getAuthCode() {
        return transactionResult.getAuthCode();
    }

    /**
     * Subtotal and total both report the authorized amount, while getAmountTendered uses
     * getAmount.
     */
    @Override
    public ECLMoney getSubtotal() {
        return transactionResult.getAmountAuthorized();
    }

    @Override
    public ECLMoney getTotal() {
        return transactionResult.getAmountAuthorized();
    }

    /**
     * Discount and net are a zero amount in UNKNOWN currency, built fresh on each call.
     */
    @Override
    public ECLMoney getDiscount() {
        return new ECLMoney(ECLCurrencyCode.UNKNOWN,0L);
    }

    @Override
    public ECLMoney getGratuity() {
        return transactionResult.getGratuity();
    }

    @Override
    public ECLMoney getTax() {
        return transactionResult.getSalesTax();
    }

    @Override
    public ECLMoney getNet() {
        return new ECLMoney(ECLCurrencyCode.UNKNOWN,0L);
    }

    /**
     * Only a non-empty last four makes this true, so a result carrying just a masked card number
     * is not a card transaction.
     */
    @Override
    public boolean isCardTransaction() {
        return transactionResult.getCardLastFour() != null && transactionResult.getCardLastFour().length() > 0;
    }

    @Override
    public ECLTenderType getTenderType() {
        return transactionResult.getTenderType();
    }

    @Override
    public ECLCardType getCardType() {
        return transactionResult.getCardType();
    }

    @Override
    public ECLCardEntryType getCardEntryType() {
        return transactionResult.getCardEntryType();
    }

    @Override
    public String getIccAppName() {
        return transactionResult.getIccAppName();
    }

    @Override
    public String getIccApplicationId() {
        return transactionResult.getIccApplicationId();
    }

    @Override
    public String getIccTerminalVerificationResult() {
        return transactionResult.getIccTerminalVerificationResult();
    }

    @Override
    public String getIccTransactionStatusInfo() {
        return transactionResult.getIccTransactionStatusInfo();
    }

    @Override
    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        return transactionResult.getIccCardholderVerificationMethodResult();
    }

    @Override
    public ECLSignatureData getDigitalSignature() {
        // Reads the result's signature field directly and wraps it in a new ECLSignatureData on
        // each call. With no signature, it returns null.
        if(transactionResult.signature != null){
            return new ECLSignatureData(transactionResult.signature);
        }
        return null;
    }

    @Override
    public ECLAccountInformation getAccountInformation() {
        return accountInformation;
    }

    /**
     * From here on, the getters return fixed null or false values whatever the wrapped result
     * holds.
     */
    @Override
    public ECLMoney getBalanceDue() {
        return null;
    }

    @Override
    public String getIccCardType() {
        return null;
    }

    @Override
    public ECLTransactionMode getIccMode() {
        return null;
    }

    @Override
    public ECLItemizableInterface getItemizedList() {
        return null;
    }

    @Override
    public String getRefundTransactionIdentifier() {
        return null;
    }

    @Override
    public boolean isForced() {
        return false;
    }

    @Override
    public boolean isTaxInclusive() {
        return false;
    }

    /**
     * Always returns null, so no validation error is ever reported.
     */
    @Override
    public ECLCommerceError validate() {
        return null;
    }
}
