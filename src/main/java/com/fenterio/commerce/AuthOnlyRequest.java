package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * An EMV payment that is authorized online before the card has the last word. When the card
 * declines an approved authorization, the same request carries the outcome it reverses.
 */
class AuthOnlyRequest extends CardPaymentRequest {

    private ECLEmvCardTransactionOutcome originalOutcome;

    AuthOnlyRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type,
            ECLMoney amount, ECLMoney discount, ECLMoney tax, ECLMoney gratuity, boolean taxInclusive,
            CardTender2 cardTender, ECLLanguageInformation languageInformation) {
        super(terminalConfiguration, session, type, amount, discount, tax, gratuity, taxInclusive, cardTender, languageInformation);
    }

    ECLEmvCardTransactionOutcome getOriginalOutcome() {
        return originalOutcome;
    }

    void setOriginalOutcome(ECLEmvCardTransactionOutcome originalOutcome) {
        this.originalOutcome = originalOutcome;
    }
}
