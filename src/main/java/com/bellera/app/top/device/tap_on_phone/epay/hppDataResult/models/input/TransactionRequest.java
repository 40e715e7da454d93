/*
 * Serializable description of a sale, carried in HppData and HPPPayload. It holds a transaction
 * type code, the amount and fee, lTax and gTax amounts, labels and fees, discount and tip values,
 * flags for tip prompting and for fee or tax calculation, and up to three reference tags. Money
 * values are Strings, so no numeric format or rounding is enforced here, and whatever text is set
 * is what gets serialised. Only transactionType has a getter; every other field can only be set.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.tags.TxnReferenceTag1;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.tags.TxnReferenceTag2;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.tags.TxnReferenceTag3;

import java.io.Serializable;

public class TransactionRequest implements Serializable {
    /**
     * A raw int code with no validation, 0 until set.
     */
    private int transactionType;
    private boolean tipsInputPrompt;
    /**
     * The amount is stored exactly as given, so "10.50" stays the string "10.50" and callers
     * decide its format.
     */
    private String amount;
    private String feeAmount;
    private boolean calculateFee;
    private String savingsMsg;
    private String feeLabel;
    private boolean feeRemoved;
    /**
     * The l and g prefixes carry into the setter names, as in setlTaxAmount and setgTaxFee. If
     * either a field or its setter is renamed, keep the two in step, because field-based
     * serialisation takes the key from the field.
     */
    private String lTaxAmount;
    private String lTaxLabel;
    private boolean calculateTax;
    private String gTaxAmount;
    private String gTaxLabel;
    private String gTaxFee;
    private String discountValue;
    private String lTaxFee;
    private String tipFee;
    private String tipAmount;

    /**
     * The three reference tags have separate types and stay null unless their setters are called.
     */
    private TxnReferenceTag1 txReferenceTag1 = null;
    private TxnReferenceTag2 txReferenceTag2 = null;
    private TxnReferenceTag3 txReferenceTag3 = null;

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public void setTipsInputPrompt(boolean tipsInputPrompt) {
        this.tipsInputPrompt = tipsInputPrompt;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSavingsMsg(String savingsMsg) {
        this.savingsMsg = savingsMsg;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public void setCalculateFee(boolean calculateFee) {
        this.calculateFee = calculateFee;
    }

    public void setFeeLabel(String feeLabel) {
        this.feeLabel = feeLabel;
    }

    public void setFeeRemoved(boolean feeRemoved) {
        this.feeRemoved = feeRemoved;
    }

    public void setCalculateTax(boolean calculateTax) {
        this.calculateTax = calculateTax;
    }

    public void setlTaxAmount(String lTaxAmount) {
        this.lTaxAmount = lTaxAmount;
    }

    public void setlTaxLabel(String lTaxLabel) {
        this.lTaxLabel = lTaxLabel;
    }

    public void setgTaxAmount(String gTaxAmount) {
        this.gTaxAmount = gTaxAmount;
    }

    public void setgTaxLabel(String gTaxLabel) {
        this.gTaxLabel = gTaxLabel;
    }

    public void setgTaxFee(String gTaxFee) {
        this.gTaxFee = gTaxFee;
    }

    public void setTxReferenceTag1(TxnReferenceTag1 txReferenceTag1) {
        this.txReferenceTag1 = txReferenceTag1;
    }

    public void setTxReferenceTag2(TxnReferenceTag2 txReferenceTag2) {
        this.txReferenceTag2 = txReferenceTag2;
    }

    public void setTxReferenceTag3(TxnReferenceTag3 txReferenceTag3) {
        this.txReferenceTag3 = txReferenceTag3;
    }

    public void setlTaxFee(String lTaxFee) {
        this.lTaxFee = lTaxFee;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setTipFee(String tipFee) {
        this.tipFee = tipFee;
    }

    public int getTransactionType() {
        return transactionType;
    }
}
