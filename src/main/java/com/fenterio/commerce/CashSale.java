package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * A cash sale or cash refund recorded with the gateway.
 */
class CashSale extends ConvergeTransactionRequest {

    CashSale(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type,
            ECLMoney amount, ECLMoney discount, ECLMoney tax, ECLMoney gratuity, boolean taxInclusive,
            CashTender tender, ECLLanguageInformation languageInformation) {
        super(terminalConfiguration, session, type, amount, discount, tax, gratuity, taxInclusive, tender, languageInformation);
    }
}
