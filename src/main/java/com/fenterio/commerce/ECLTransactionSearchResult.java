package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import deckard.graphics.Bitmap;

import java.util.Date;

/**
 * One transaction found by a history search. Each property also has its availability, which
 * says in which kinds of search the gateway fills it in.
 */
public class ECLTransactionSearchResult {
    String transactionId;
    Date transactionDate;
    ECLMoney amount;
    ECLMoney refundedAmount;
    ECLMoney originalAmount;
    ECLMoney requestedAmount;
    ECLMoney balanceDue;
    ECLTenderType tenderType;
    ECLCardType cardType;
    String userId;
    ECLTransactionState transactionState;
    boolean committed;
    ECLTransactionAuthorizationResult authorizationResult;
    ECLTransactionType transactionType;
    boolean creditApprovalEligible;
    boolean settledSale;
    ECLMoney refundableAmount;
    String invoiceNumber;
    ECLCardEntryType cardEntryType;
    String cardNumber;
    String cardFirstSixDigits;
    String cardLastFourDigits;
    String expirationDate;
    String approvalCode;
    String firstName;
    String lastName;
    ECLMoney salesTax;
    ECLMoney tipAmount;
    String description;
    String departureDate;
    String completionDate;
    String shipToCompany;
    String shipToAddress1;
    String shipToAddress2;
    String shipToAddress3;
    String shipToFirstName;
    String shipToLastName;
    String shipToCity;
    String shipToCountry;
    String shipToState;
    String shipToZip;
    String avsAddress;
    String address2;
    String address3;
    String company;
    String city;
    String country;
    String state;
    String avsZip;
    String cardShortDescription;
    String iccApplicationName;
    String iccAid;
    String iccTsi;
    String iccTvr;
    ECLCardholderVerificationMethod cardholderVerificationMethod;
    String avsResponse;
    String cardDescription;
    String signatureImage;
    ECLSignatureData.Format signatureFormat;
    Bitmap signatureBitmap;
    ECLCardTenderScheme cardScheme;
    byte[] signature;

    // availability of each property, in the order the properties are declared
    protected ECLPropertyAvailability a, b, c, d, e, i, j, k, q, aB, az, r, s, u, w, z, D, E, L, N, Q, R, S, V, W, ab, ad, af, ag, ah, ak, al, an, at, av, aw, aD, aF, aH, aJ, aL, aX, aZ, bb, bd, bf, bh, bj, bl, bn, bp, br, bt, bv, bx, bz, bB, bD, bF, bH, bJ, aP, aN, aR, aT, aV, ap, aq, as;

    public boolean isRefundable() {
        return settledSale;
    }

    public ECLMoney getAmountRefundable() {
        return refundableAmount;
    }

    public String getIccApplicationId() {
        return iccAid;
    }

    public ECLCardType getCardType() {
        return cardType;
    }

    public String getIdentifier() {
        return transactionId;
    }

    public ECLTransactionAuthorizationResult getAuthorizationResult() {
        return authorizationResult;
    }

    public Date getUtcDateTime() {
        return transactionDate;
    }

    public ECLTransactionType getType() {
        return transactionType;
    }

    public ECLMoney getAmountAuthorized() {
        return amount;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public String getMaskedCardNumber() {
        return cardNumber;
    }

    public String getCardLastFour() {
        return cardLastFourDigits;
    }

    public ECLCardTenderScheme getCardScheme() {
        return cardScheme;
    }

    public String getAuthCode() {
        return approvalCode;
    }

    public ECLMoney getGratuity() {
        return tipAmount;
    }

    public ECLMoney getSalesTax() {
        return salesTax;
    }

    public ECLTenderType getTenderType() {
        return tenderType;
    }

    public ECLCardEntryType getCardEntryType() {
        return cardEntryType;
    }

    public String getIccAppName() {
        return iccApplicationName;
    }

    public String getIccTerminalVerificationResult() {
        return iccTvr;
    }

    public String getIccTransactionStatusInfo() {
        return iccTsi;
    }

    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        return cardholderVerificationMethod;
    }

    void setCardScheme(ECLCardTenderScheme cardScheme) {
        this.cardScheme = cardScheme;
    }

}
