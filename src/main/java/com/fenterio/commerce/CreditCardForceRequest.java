/*
 * Force sale on a credit card: a card request of type SALE_CREDITCARD_FORCE that also carries the
 * approval code held by the card tender.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class CreditCardForceRequest extends CardTransactionRequest {
  protected String ssl_approval_code;

  protected CreditCardForceRequest(
          ECLTerminalConfiguration terminalConfiguration, MerchantSession session,
          ECLMoney amount, ECLMoney tipAmount, ECLMoney taxAmount, ECLMoney cashbackAmount,
          boolean partialAuthCapability, CardTender2 cardTender, ECLLanguageInformation languageInformation) {
    super(terminalConfiguration, session, ConvergeTransactionType.SALE_CREDITCARD_FORCE, amount, tipAmount,
            taxAmount, cashbackAmount, partialAuthCapability, cardTender, languageInformation);
    // Read after the parent constructor has applied all card data, and sent as ssl_approval_code.
    ssl_approval_code = cardTender.getApprovalCode();
  }


}
