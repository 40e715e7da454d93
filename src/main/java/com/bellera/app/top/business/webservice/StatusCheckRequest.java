/*
 * Gson request body pairing a merchantAuthentication block, holding the merchant id and
 * transaction reference id, with a transactionRequest block. Both blocks are set only through the
 * constructor.
 */
package com.bellera.app.top.business.webservice;

import com.google.gson.annotations.SerializedName;

public class StatusCheckRequest {

    @SerializedName("merchantAuthentication")
    private MerchantAuthentication merchantAuthentication;

    @SerializedName("transactionRequest")
    private TransactionRequest transactionRequest;

    public StatusCheckRequest(MerchantAuthentication merchantAuthentication, TransactionRequest transactionRequest) {
        this.merchantAuthentication = merchantAuthentication;
        this.transactionRequest = transactionRequest;
    }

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

    /**
     * Has no fields, so an instance serializes as an empty JSON object {}; passing null instead
     * makes Gson omit the key under its default settings.
     */
    public static class TransactionRequest {

    }
}
