/*
 * Gson model of a settlement reply: a top-level message plus an information block whose nested
 * Response holds the response code, message, reference, transaction id and batch number.
 * getResponseCode walks from information to Response and returns null when either level is
 * missing. hasResponseCode builds on it, so callers can test for a usable code without their own
 * null checks.
 */
package com.bellera.app.top.business.webservice;

import com.google.gson.annotations.SerializedName;

public class SettlementApiResponse {
    @SerializedName("message")
    private String message;

    @SerializedName("information")
    private Information information;

    public String getMessage() {
        return message;
    }

    public Information getInformation() {
        return information;
    }

    public String getResponseCode() {
        if (information != null && information.getResponse() != null) {
            return information.getResponse().getRespCode();
        }
        return null;
    }

    /**
     * Calls getResponseCode twice, and an empty string counts as no code.
     */
    public boolean hasResponseCode() {
        return getResponseCode() != null && !getResponseCode().isEmpty();
    }

    public static class Information {
        @SerializedName("Response")
        private ResponseData response;

        public ResponseData getResponse() {
            return response;
        }
    }

    public static class ResponseData {
        @SerializedName("RespCode")
        private String respCode;

        @SerializedName("RespMsg")
        private String respMsg;

        @SerializedName("TxRefNo")
        private String txRefNo;

        @SerializedName("DTxId")
        private String dTxId;

        /**
         * An int, so a missing BatchNo leaves 0 after Gson parsing.
         */
        @SerializedName("BatchNo")
        private int batchNo;

        public String getRespCode() {
            return respCode;
        }

        public String getRespMsg() {
            return respMsg;
        }

        public String getTxRefNo() {
            return txRefNo;
        }

        public String getdTxId() {
            return dTxId;
        }

        public int getBatchNo() {
            return batchNo;
        }
    }
}
