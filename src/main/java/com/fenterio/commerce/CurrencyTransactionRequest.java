/*
 * Request that refers to an earlier transaction by its identifier in ssl_txn_id. One constructor
 * takes only a currency code. The other takes an amount with no tip, tax or cash back, and no
 * partial authorization.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class CurrencyTransactionRequest extends ConvergeTransactionRequest {
  public String ssl_txn_id;

  /**
   * Carries a currency but no amount.
   */
  public CurrencyTransactionRequest(
          ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type,
          String transactionId, ECLCurrencyCode currencyCode, ECLLanguageInformation languageInformation) {
    super(terminalConfiguration, session, type, currencyCode, languageInformation);
    ssl_txn_id = transactionId;
  }

  public CurrencyTransactionRequest(
          ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type,
          ECLMoney amount, String transactionId, ECLLanguageInformation languageInformation) {
    super(terminalConfiguration, session, type, amount, null, null, null, false, languageInformation);
    ssl_txn_id = transactionId;
  }
}
