package com.fenterio.commerce;

/**
 * A sale or pre-auth on a stored card: the card is named by its token instead of card data.
 */
class BatchCloseRequest extends ConvergeTransactionRequest {
    public String ssl_token;

    BatchCloseRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type,
            CurrencyTransaction transaction, CardTender2 cardTender) {
        super(terminalConfiguration, session, type, transaction.getSubtotal(), transaction.getDiscount(), transaction.getTax(),
                transaction.getGratuity(), transaction.getIsTaxInclusive(), cardTender, transaction.getLanguageInformation());
        ssl_token = cardTender.getToken();
    }
}
