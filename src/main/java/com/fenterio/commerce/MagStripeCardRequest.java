/*
 * Card request for a swiped transaction. It adds the card type, "debit" for debit cards and
 * "credit" otherwise, and an ICC fallback flag sent as "Y" or "N" from the mag-stripe data.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class MagStripeCardRequest extends CardTransactionRequest {
  private static final String YES_FLAG = "Y";
  private static final String NO_FLAG = "N";
  protected String ssl_card_type;
  protected String ssl_icc_fallback;

  public MagStripeCardRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type, ECLMoney amount, ECLMoney tipAmount, ECLMoney taxAmount, ECLMoney cashBackAmount, boolean partialAuthCapability, CardTender2 cardTender, ECLLanguageInformation languageInformation) {
    super(terminalConfiguration, session, type, amount, tipAmount, taxAmount, cashBackAmount, partialAuthCapability, cardTender, languageInformation);

    ECLMagStripeCardData tenderData = cardTender.getMagStripeCardData();
    setIccFallback(tenderData.getFallback());

    if (tenderData.getCardType() == ECLCardType.DEBIT) {
      setTypeToDebitCard();
    } else {
      setTypeToCreditCard();
    }
  }

  public void setTypeToCreditCard() {
    ssl_card_type = "credit";
  }

  public void setTypeToDebitCard() {
    ssl_card_type = "debit";
  }

  /**
   * The flag is stored as a string; isIccFallback reads it back, and any value other than exactly
   * "Y" counts as false.
   */
  void setIccFallback(boolean flag) {
    ssl_icc_fallback = flag ? YES_FLAG : NO_FLAG;
  }

  boolean isIccFallback() {
    return YES_FLAG.equals(ssl_icc_fallback);
  }
}
