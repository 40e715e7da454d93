/*
 * Extends the transaction request with one addition: a transaction id passed in by the caller and
 * kept in a public field.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

//
// Transaction request that carries an existing ssl_txn_id.
//
class TransactionWithId extends ConvergeTransactionRequest {

    public String ssl_txn_id;

    public TransactionWithId(ECLTerminalConfiguration configuration,
                               MerchantSession session,
                               ConvergeTransactionType type,
                               String transactionId,
                               ECLCurrencyCode currencyCode,
                               ECLLanguageInformation languageInformation) {
        super(configuration, session, type, currencyCode, languageInformation);

        // Stored as given; a null id is not rejected here.
        this.ssl_txn_id = transactionId;
    }

}
