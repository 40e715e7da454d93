/*
 * Card request tied to an earlier transaction through ssl_txn_id. The first constructor carries no
 * card data. The second applies the card data of a linked forced tender, with no tip, tax or cash
 * back and no partial authorization.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class ReferencedTransactionRequest extends CardTransactionRequest {
  public String ssl_txn_id;

  protected ReferencedTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type, ECLMoney amount, String transactionId, ECLLanguageInformation languageInformation) {
    super(terminalConfiguration, session, type, amount, languageInformation);
    this.ssl_txn_id = transactionId;
  }

  protected ReferencedTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type, ECLMoney amount, CardTender2 linkedForcedCardTender, String transactionId, ECLLanguageInformation languageInformation) {
    super(terminalConfiguration, session, type, amount, null, null, null, false, linkedForcedCardTender, languageInformation);
    this.ssl_txn_id = transactionId;
  }
}
