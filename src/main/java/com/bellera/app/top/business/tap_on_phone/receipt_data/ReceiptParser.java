/*
 * Turns a receipt map into a ReceiptData object and maps transaction-type codes to display names.
 * getReceiptData looks up each field by its ReceiptTags key, and getTxnName lets the transaction
 * title held by BaseActivity override the name chosen from the code.
 */
package com.bellera.app.top.business.tap_on_phone.receipt_data;

import com.bellera.app.top.uilayer.BaseActivity;

import java.util.HashMap;

public class ReceiptParser {

    /**
     * Copies all 26 values with one lookup per ReceiptTags key. HashMap.get yields null for an
     * absent key, so a partial map gives a ReceiptData with null fields instead of failing, while
     * a null map throws NullPointerException on the first lookup. Extra keys in the map are
     * ignored.
     */
    public ReceiptData getReceiptData(HashMap<String, String> receiptHashMap) {

        ReceiptData receiptData = new ReceiptData();
        receiptData.setCardLast4Digits(receiptHashMap.get(ReceiptTags.cardLast4Digits));
        receiptData.setBatchNumber(receiptHashMap.get(ReceiptTags.batchNumber));
        receiptData.setAID(receiptHashMap.get(ReceiptTags.AID));
        receiptData.setOriginalTxnReferenceNumber(receiptHashMap.get(ReceiptTags.originalTxnReferenceNumber));
        receiptData.setMerchantInfo(receiptHashMap.get(ReceiptTags.merchantInfo));
        receiptData.setTransactionType(receiptHashMap.get(ReceiptTags.transactionType));
        receiptData.setTransactionDate(receiptHashMap.get(ReceiptTags.transactionDate));
        receiptData.setTransactionTime(receiptHashMap.get(ReceiptTags.transactionTime));
        receiptData.setCardType(receiptHashMap.get(ReceiptTags.cardType));
        receiptData.setApplicationLabel(receiptHashMap.get(ReceiptTags.applicationLabel));
        receiptData.setTxnTimeStamp(receiptHashMap.get(ReceiptTags.txnTimeStamp));
        receiptData.setCvmType(receiptHashMap.get(ReceiptTags.cvmType));
        receiptData.setMaskedPAN(receiptHashMap.get(ReceiptTags.maskedPAN));
        receiptData.setApplicationPreferredName(receiptHashMap.get(ReceiptTags.applicationPreferredName));
        receiptData.setAmount(receiptHashMap.get(ReceiptTags.amount));
        receiptData.setStan(receiptHashMap.get(ReceiptTags.stan));
        receiptData.setTransactionHostTime(receiptHashMap.get(ReceiptTags.transactionHostTime));
        receiptData.setTransactionHostDate(receiptHashMap.get(ReceiptTags.transactionHostDate));
        receiptData.setOriginalAmount(receiptHashMap.get(ReceiptTags.originalAmount));
        receiptData.setTransactionId(receiptHashMap.get(ReceiptTags.transactionId));
        receiptData.setAuthorisationNumber(receiptHashMap.get(ReceiptTags.authorisationNumber));
        receiptData.setAuthorisationResponseCode(receiptHashMap.get(ReceiptTags.authorisationResponseCode));
        receiptData.setPosTerminalNumber(receiptHashMap.get(ReceiptTags.posTerminalNumber));
        receiptData.setMerchantId(receiptHashMap.get(ReceiptTags.merchantId));
        receiptData.setMerchantNameAndLocation(receiptHashMap.get(ReceiptTags.merchantNameAndLocation));
        receiptData.setField55(receiptHashMap.get(ReceiptTags.field55));

        return receiptData;
    }

    /**
     * Compares against literal codes rather than the ReceiptTags constants, so changing those
     * constants leaves this mapping as it is; a code such as "0400" matches nothing and returns an
     * empty string. txn_name must be non-null.
     */
    public static String getTxnName(String txn_name) {
        String name = "";
        if(txn_name.equalsIgnoreCase("0100")) {
            name = "SALE";
        } else if (txn_name.equalsIgnoreCase("0300")) {
            name = "REFUND";
        } else if (txn_name.equalsIgnoreCase("0200")) {
            name = "VOID";
        }
        // Runs after the code match and overrides it: with the title "pre-auth" in any letter
        // case, "0100" returns "PRE-AUTH" rather than "SALE". The title must be non-null, since
        // equalsIgnoreCase is called on it.
        if(BaseActivity.getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
            name = "PRE-AUTH";
        }
        return name;
    }

}
