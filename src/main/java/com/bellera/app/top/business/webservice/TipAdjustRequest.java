/*
 * Gson request body for a tip adjustment, shaped like StatusCheckRequest: a merchantAuthentication
 * block with the merchant id and transaction reference id, and a transactionRequest block that
 * here carries the transaction type, rrn and amount. All values are fixed at construction and read
 * only through serialization.
 */
package com.bellera.app.top.business.webservice;

import com.google.gson.annotations.SerializedName;

public class TipAdjustRequest {

    @SerializedName("merchantAuthentication")
    private MerchantAuthentication merchantAuthentication;

    @SerializedName("transactionRequest")
    private TransactionRequest transactionRequest;

    public TipAdjustRequest(MerchantAuthentication merchantAuthentication, TransactionRequest transactionRequest) {
        this.merchantAuthentication = merchantAuthentication;
        this.transactionRequest = transactionRequest;
    }

    // Nested class for merchantAuthentication
    public static class MerchantAuthentication {
        @SerializedName("merchantId")
        private String merchantId;

        @SerializedName("transactionReferenceId")
        private String transactionReferenceId;

        public MerchantAuthentication(String merchantId, String transactionReferenceId) {
            this.merchantId = merchantId;
            this.transactionReferenceId = transactionReferenceId;
        }
    }

    public static class TransactionRequest {
        @SerializedName("transactionType")
        private int transactionType;

        @SerializedName("rrn")
        private String rrn;

        /**
         * The amount is a String, so its format, such as decimal places, is whatever the caller
         * passes, and Gson writes it as a JSON string, not a number.
         */
        @SerializedName("amount")
        private String amount;

        public TransactionRequest(int transactionType, String rrn, String amount) {
            this.transactionType = transactionType;
            this.rrn = rrn;
            this.amount = amount;
        }
    }
}
