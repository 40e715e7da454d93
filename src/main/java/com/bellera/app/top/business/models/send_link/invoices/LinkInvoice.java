package com.bellera.app.top.business.models.send_link.invoices;

import java.io.Serializable;

/**
 * A payment link (invoice) sent from the terminal, with the customer it went to and the card or
 * alternative transaction that paid it. Amounts of the transactions are in cents.
 */
public class LinkInvoice implements Serializable {

    private String id;
    private String invoiceNumber;
    private String transactionId;
    private String refCode;
    private String status;
    private double amount;
    private String createdAt;
    private String expiresOn;
    private ConsumerToInvoice consumer_to_invoice;
    private TxbaseToInvoice txbase_to_invoice;
    private TxalterToInvoice txalter_to_invoice;

    public String getId() {
        return id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getRefCode() {
        return refCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public ConsumerToInvoice getConsumer_to_invoice() {
        return consumer_to_invoice;
    }

    public TxbaseToInvoice getTxbase_to_invoice() {
        return txbase_to_invoice;
    }

    public void setTxbase_to_invoice(TxbaseToInvoice txbase_to_invoice) {
        this.txbase_to_invoice = txbase_to_invoice;
    }

    public TxalterToInvoice getTxalter_to_invoice() {
        return txalter_to_invoice;
    }

    public void setTxalter_to_invoice(TxalterToInvoice txalter_to_invoice) {
        this.txalter_to_invoice = txalter_to_invoice;
    }

    /**
     * The customer the link was sent to.
     */
    public static class ConsumerToInvoice implements Serializable {
        private String consumerId;
        private String email;
        private String phone;

        public String getConsumerId() {
            return consumerId;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * The alternative (wallet) transaction that paid the link.
     */
    public static class TxalterToInvoice implements Serializable {
        private String id;
        private long amount;
        private long tips;
        private long customFee;
        private long totalAmount;
        private String tagLabel;
        private String tagValue;

        public String getId() {
            return id;
        }

        public long getAmount() {
            return amount;
        }

        public long getTips() {
            return tips;
        }

        public long getCustomFee() {
            return customFee;
        }

        public long getTotalAmount() {
            return totalAmount;
        }

        public String getTagLabel() {
            return tagLabel;
        }

        public String getTagValue() {
            return tagValue;
        }
    }

    /**
     * The card transaction that paid the link.
     */
    public static class TxbaseToInvoice extends TxalterToInvoice {
        private String cardType;
        private String cardLast4Digit;
        private String feeLabel;
        private long localTax;
        private String lTaxLabel;
        private long stateTax;
        private String gTaxLabel;

        public String getCardType() {
            return cardType;
        }

        public String getCardLast4Digit() {
            return cardLast4Digit;
        }

        public String getFeeLabel() {
            return feeLabel;
        }

        public long getLocalTax() {
            return localTax;
        }

        public String getlTaxLabel() {
            return lTaxLabel;
        }

        public long getStateTax() {
            return stateTax;
        }

        public String getgTaxLabel() {
            return gTaxLabel;
        }
    }
}
