package com.bellera.app.top.business.models;

/**
 * Host answer to a pre-sale ticket status request: a status and the payment result of the ticket.
 */
public class PreSaleTxnFetchModel {

    private String status;
    private Data data;

    public String getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String responseCode;
        private String responseMessage;
        private String transactionId;
        private String transactionNumber;
        private String batchNumber;
        private String cardType;
        private String cardLast4Digit;
        private String amount;
        private String tips;
        private String customFee;
        private String localTax;
        private String stateTax;
        private String totalAmount;
        private String responseApprovalCode;
        private String rrn;

        public String getResponseCode() {
            return responseCode;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getTransactionNumber() {
            return transactionNumber;
        }

        public String getBatchNumber() {
            return batchNumber;
        }

        public String getCardType() {
            return cardType;
        }

        public String getCardLast4Digit() {
            return cardLast4Digit;
        }

        public String getAmount() {
            return amount;
        }

        public String getTips() {
            return tips;
        }

        public String getCustomFee() {
            return customFee;
        }

        public String getLocalTax() {
            return localTax;
        }

        public String getStateTax() {
            return stateTax;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getResponseApprovalCode() {
            return responseApprovalCode;
        }

        public String getRrn() {
            return rrn;
        }
    }
}
