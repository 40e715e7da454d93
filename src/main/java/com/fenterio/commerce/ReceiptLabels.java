/*
 * Holds the string identifiers for receipt labels, grouped by receipt section: amount and tax
 * lines, receipt headings and copy markers, cardholder verification outcomes, payment data fields,
 * EMV fields and signature labels. The values mirror the constant names, with acronyms such as
 * PIN, PAN, AID, TVR and TSI kept in capitals.
 */
package com.fenterio.commerce;

class ReceiptLabels {
    /**
     * Marks a chip card that was read by swiping rather than by its chip.
     */
    static final String chipCardSwiped = "ChipCardSwiped";

    static final String start = "Start";
    static final String expiry = "Expiry";

    /**
     * Tax breakdown lines: the VAT amount, the net amount before it, and the amount the customer
     * tendered.
     */
    static final String vat = "VAT";
    static final String net = "Net";
    static final String amountTendered = "AmountTendered";

    // Receipt contents
    static final String merchant = "Merchant";
    /**
     * Heading and instruction texts printed around the receipt body.
     */
    static final String retentionReminder = "RetentionReminder";
    static final String pleaseSignBelow = "PleaseSignBelow";
    static final String pleaseDebit = "PleaseDebit";
    static final String pleaseCredit = "PleaseCredit";
    static final String receipt = "Receipt";
    static final String panSequenceNumber = "PANSequenceNumber";

    /**
     * The three TAC labels name the EMV terminal action codes for default, denial and online
     * decisions.
     */
    static final String tacDefault = "TACDefault";
    static final String tacDenial = "TACDenial";
    static final String tacOnline = "TACOnline";

    static final String from = "From";

    /**
     * Marks which copy of the receipt this is, so the merchant and customer copies can be told
     * apart.
     */
    static final String merchantCopy = "MerchantCopy";
    static final String customerCopy = "CustomerCopy";

    static final String consumerDeviceVerification = "ConsumerDeviceVerification";
    static final String availableBalance = "AvailableBalance";
    static final String changeDue = "ChangeDue";
	/**
	 * One label for each cardholder verification outcome: PIN, signature, both, or none.
	 */
	static final String pinVerified = "PINVerified";
	static final String signatureVerified = "SignatureVerified";
	static final String pinSignatureVerified = "PINSignatureVerified";
	static final String noCardholderVerification = "NoCardholderVerification";


    // payment data
    static final String date = "Date";
    /**
     * Field names for the payment details block, running from date and time through the amounts.
     */
    static final String time = "Time";
    static final String transactionType = "TransactionType";
    static final String tenderType = "TenderType";
    static final String cardNumber = "CardNumber";
    static final String entryMethod = "EntryMethod";
    static final String cardType = "CardType";
    static final String cardScheme = "CardScheme";
    static final String application = "Application";
    static final String approvalCode = "ApprovalCode";
    static final String verificationMethod = "VerificationMethod";
    static final String resultMessage = "ResultMessage";
    static final String transRef = "TransRef";
    static final String subtotal = "Subtotal";
    static final String tax = "Tax";
    static final String tip = "Tip";
    static final String discount = "Discount";
    static final String total = "Total";
    static final String amountAuthorized = "AmountAuthorized";
    static final String balanceDue = "BalanceDue";
    // EMV labels
	static final String aid = "AID";
	/**
	 * TVR and TSI are the EMV terminal verification results and transaction status information,
	 * printed next to the AID.
	 */
	static final String tvr = "TVR";
	static final String tsi = "TSI";
	
     //signature labels
	static final String signatureLabel = "SignatureLabel";
	
	/**
	 * Extra lines for receipts where the cardholder pays and for forced sales.
	 */
	static final String cardHolderWillPay = "CardHolderWillPay";
	static final String saleForcedLabel = "SaleForcedLabel";
}
