/*
 * Gson-mapped model of a void transaction reply, made of a top-level message and an information
 * object that holds response, transaction-detail and card sections. The convenience getters on the
 * outer class reach into information.Response and return null whenever either level is absent, so
 * callers can read RespCode, RespMsg and Rrn without checking for null themselves. Field names are
 * tied to the JSON keys through @SerializedName, so Java fields can be renamed freely while the
 * annotation values must match the reply's keys.
 */
package com.bellera.app.top.business;

import com.google.gson.annotations.SerializedName;

public class VoidApiResponse {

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

    /**
     * Returns null both when Information or Response is missing and when RespCode itself is
     * absent, so callers cannot tell these cases apart.
     */
    public String getResponseCode() {
        if (information != null && information.getResponse() != null) {
            return information.getResponse().getRespCode();
        }
        return null;
    }

    public String getResponseMessage() {
        if (information != null && information.getResponse() != null) {
            return information.getResponse().getRespMsg();
        }
        return null;
    }

    public String getRrn() {
        if (information != null && information.getResponse() != null) {
            return information.getResponse().getRrn();
        }
        return null;
    }

    /**
     * True only for a RespCode that is present and non-empty; an empty string in the reply counts
     * as no code.
     */
    public boolean hasResponseCode() {
        return getResponseCode() != null && !getResponseCode().isEmpty();
    }

    public static class Information {

        @SerializedName("Response")
        private ResponseData response;

        @SerializedName("TxDetail")
        private TxDetail txDetail;

        @SerializedName("Card")
        private Card card;

        public ResponseData getResponse() {
            return response;
        }

        public TxDetail getTxDetail() {
            return txDetail;
        }

        public Card getCard() {
            return card;
        }
    }

    /**
     * Holds the processor reply. BatchNo and InvoiceNo are ints, so a missing key leaves 0 and a
     * non-numeric value makes Gson fail the whole parse.
     */
    public static class ResponseData {

        @SerializedName("RespCode")
        private String respCode;

        @SerializedName("AppCode")
        private String appCode;

        @SerializedName("RespMsg")
        private String respMsg;

        @SerializedName("Rrn")
        private String rrn;

        @SerializedName("TxRefNo")
        private String txRefNo;

        @SerializedName("DTxId")
        private String dTxId;

        @SerializedName("CardType")
        private String cardType;

        @SerializedName("BatchNo")
        private int batchNo;

        @SerializedName("InvoiceNo")
        private int invoiceNo;

        public String getRespCode() {
            return respCode;
        }

        public String getAppCode() {
            return appCode;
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

        public String getCardType() {
            return cardType;
        }

        public int getBatchNo() {
            return batchNo;
        }

        public int getInvoiceNo() {
            return invoiceNo;
        }

        public String getRrn() {
            return rrn;
        }
    }

    /**
     * Transaction detail section; DateNTime is kept as the raw string from the reply and is not
     * parsed into a date here.
     */
    public static class TxDetail {

        @SerializedName("DateNTime")
        private String dateNTime;

        @SerializedName("Tpn")
        private String tpn;

        public String getDateNTime() {
            return dateNTime;
        }

        public String getTpn() {
            return tpn;
        }
    }

    /**
     * Card section of the reply, holding a token, a label and a masked card number as strings,
     * each of which is null when its key is absent.
     */
    public static class Card {

        @SerializedName("ChdToken")
        private String chdToken;

        @SerializedName("Label")
        private String label;

        @SerializedName("MaskedPan")
        private String maskedPan;

        public String getChdToken() {
            return chdToken;
        }

        public String getLabel() {
            return label;
        }

        public String getMaskedPan() {
            return maskedPan;
        }
    }
}
