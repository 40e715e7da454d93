package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;

/**
 * The receipt of the transaction just run, read from the transaction, its tender and the outcome
 * the gateway returned.
 */
class TransactionReceipt extends ReceiptEntity implements ReceiptInfoProvider {

    private final ECLTransactionInterface transaction;
    private final ECLTenderInterface tender;
    private final ECLTransactionOutcome outcome;

    TransactionReceipt(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        this.transaction = transaction;
        this.tender = tender;
        this.outcome = outcome;
    }

    private ECLCurrencyTransactionInterface currencyTransaction() {
        return transaction instanceof ECLCurrencyTransactionInterface ? (ECLCurrencyTransactionInterface) transaction : null;
    }

    private ECLCardTransactionOutcome cardOutcome() {
        return outcome instanceof ECLCardTransactionOutcome ? (ECLCardTransactionOutcome) outcome : null;
    }

    private ECLEmvCardTransactionOutcome emvOutcome() {
        return outcome instanceof ECLEmvCardTransactionOutcome ? (ECLEmvCardTransactionOutcome) outcome : null;
    }

    @Override
    public ECLReceiptType getType() {
        return ECLReceiptType.TRANSACTION;
    }

    @Override
    public ECLCommerceError validate() {
        return transaction == null || tender == null || outcome == null
                ? new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument) : null;
    }

    @Override
    public ECLAccountInformation getAccountInformation() {
        return accountInformation;
    }

    @Override
    public ECLTransactionType getTransactionType() {
        return transaction.getType();
    }

    @Override
    public String getTransactionIdentifier() {
        return outcome.getIdentifier();
    }

    @Override
    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
        return outcome.getAuthorizationResult();
    }

    @Override
    public Date getTransactionDate() {
        return outcome.getDateTime();
    }

    @Override
    public ECLTenderType getTenderType() {
        return tender.getType();
    }

    @Override
    public boolean isCardTransaction() {
        return tender.isCard();
    }

    @Override
    public ECLMoney getSubtotal() {
        return currencyTransaction() != null ? currencyTransaction().getSubtotal() : getTotal();
    }

    @Override
    public ECLMoney getTax() {
        return currencyTransaction() != null ? currencyTransaction().getTax() : null;
    }

    @Override
    public ECLMoney getDiscount() {
        return currencyTransaction() != null ? currencyTransaction().getDiscount() : null;
    }

    @Override
    public ECLMoney getGratuity() {
        return currencyTransaction() != null ? currencyTransaction().getGratuity() : null;
    }

    @Override
    public boolean isTaxInclusive() {
        return currencyTransaction() != null && currencyTransaction().getIsTaxInclusive();
    }

    @Override
    public ECLMoney getTotal() {
        if (currencyTransaction() != null) {
            return currencyTransaction().getTotal();
        }
        return outcome.getAmount();
    }

    @Override
    public ECLMoney getNet() {
        return ECLMoneyUtil.subtract(getTotal(), getTax());
    }

    @Override
    public ECLMoney getAmountAuthorized() {
        return outcome.getAmount();
    }

    @Override
    public ECLMoney getAmountTendered() {
        return tender instanceof ECLCashTenderInterface ? ((ECLCashTenderInterface) tender).getAmountTendered() : null;
    }

    @Override
    public ECLMoney getBalanceDue() {
        return cardOutcome() != null ? cardOutcome().getBalanceDue() : null;
    }

    @Override
    public String getMaskedPAN() {
        return cardOutcome() != null ? cardOutcome().getMaskPan() : null;
    }

    @Override
    public ECLCardTenderScheme getCardScheme() {
        return cardOutcome() != null ? cardOutcome().getCardScheme() : null;
    }

    @Override
    public String getAuthCode() {
        return cardOutcome() != null ? cardOutcome().getAuthCode() : null;
    }

    @Override
    public ECLCardType getCardType() {
        return cardOutcome() != null ? cardOutcome().getCardType() : null;
    }

    @Override
    public ECLCardEntryType getCardEntryType() {
        return cardOutcome() != null ? cardOutcome().getCardEntryType() : null;
    }

    @Override
    public ECLTransactionMode getIccMode() {
        return cardOutcome() != null ? cardOutcome().getIccMode() : null;
    }

    @Override
    public String getIccAppName() {
        return emvOutcome() != null ? emvOutcome().getIccAppName() : null;
    }

    @Override
    public String getIccApplicationId() {
        return emvOutcome() != null ? emvOutcome().getIccAid() : null;
    }

    @Override
    public String getIccCardType() {
        return emvOutcome() != null ? emvOutcome().getIccCardType() : null;
    }

    @Override
    public String getIccTerminalVerificationResult() {
        return emvOutcome() != null ? emvOutcome().getIccTerminalVerificationResult() : null;
    }

    @Override
    public String getIccTransactionStatusInfo() {
        return emvOutcome() != null ? emvOutcome().getIccTransactionStatusInfo() : null;
    }

    @Override
    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        return emvOutcome() != null ? emvOutcome().getIccCardholderVerificationMethodResult() : null;
    }

    @Override
    public ECLSignatureData getDigitalSignature() {
        return tender instanceof ECLCardTenderInterface ? ((ECLCardTenderInterface) tender).getDigitalSignature() : null;
    }

    @Override
    public ECLItemizableInterface getItemizedList() {
        return transaction instanceof ECLItemizableInterface ? (ECLItemizableInterface) transaction : null;
    }

    @Override
    public String getRefundTransactionIdentifier() {
        return transaction instanceof ECLLinkedRefundTransactionInterface
                ? ((ECLLinkedRefundTransactionInterface) transaction).getOriginalTransactionIdentifier() : null;
    }

    @Override
    public boolean isForced() {
        return tender instanceof CardTender2 && ((CardTender2) tender).isForceRequested();
    }
}
