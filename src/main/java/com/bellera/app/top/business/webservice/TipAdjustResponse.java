/*
 * Gson model of a tip adjustment reply wrapped in an iposhpresponse object. isSuccessful and
 * getRespMsg read through that wrapper, treating a missing wrapper as failure and as a null
 * message.
 */
package com.bellera.app.top.business.webservice;

import com.google.gson.annotations.SerializedName;

public class TipAdjustResponse {

    @SerializedName("iposhpresponse")
    private IposHpResponse iposHpResponse;

    public IposHpResponse getIposHpResponse() {
        return iposHpResponse;
    }

    public boolean isSuccessful() {
        // Success means responseCode is exactly the text "200"; a null wrapper or code returns
        // false rather than throwing.
        return iposHpResponse != null && "200".equals(iposHpResponse.getResponseCode());
    }


    public String getRespMsg() {
        return iposHpResponse != null ? iposHpResponse.getResponseMessage() : null;
    }

    public static class IposHpResponse {
        @SerializedName("responseCode")
        private String responseCode;

        @SerializedName("responseMessage")
        private String responseMessage;

        @SerializedName("transactionId")
        private String transactionId;

        @SerializedName("rrn")
        private String rrn;

        /**
         * batchNumber is a String here, while SettlementApiResponse reads BatchNo as an int.
         */
        @SerializedName("batchNumber")
        private String batchNumber;

        public String getResponseCode() {
            return responseCode;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getRrn() {
            return rrn;
        }

        public String getBatchNumber() {
            return batchNumber;
        }
    }
}
