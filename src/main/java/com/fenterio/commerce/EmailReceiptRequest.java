package com.fenterio.commerce;

/**
 * Asks the gateway to e-mail the receipt of a stored transaction (txnemail) to the address given.
 */
class EmailReceiptRequest extends ConvergeTransactionRequest {

    public String ssl_txn_id;
    /** "Y" when the address is to replace the customer's e-mail stored with the transaction. */
    public String ssl_update_email;

    public EmailReceiptRequest(ECLTerminalConfiguration configuration, MerchantSession session, String emailAddress, String transactionId) {
        super(configuration, session, ConvergeTransactionType.EMAILRECEIPT, configuration.getCurrencyCode(), configuration.getLanguage());
        this.ssl_email = emailAddress;
        this.ssl_txn_id = transactionId;
    }

    public void updateCustomerEmailAddressStoredInTransaction(boolean update) {
        ssl_update_email = update ? "Y" : null;
    }
}
