package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * A refund of an earlier transaction to the chip card that is in the reader.
 */
class EmvLinkedRefund extends CardPaymentRequest {
    public String ssl_txn_id;

    EmvLinkedRefund(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type,
            ECLMoney amount, CardTender2 cardTender, String originalTransactionId, ECLLanguageInformation languageInformation) {
        super(terminalConfiguration, session, type, amount, null, null, null, false, cardTender, languageInformation);
        ssl_txn_id = originalTransactionId;
    }
}
