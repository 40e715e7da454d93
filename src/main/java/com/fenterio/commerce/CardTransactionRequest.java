/*
 * Builds a card payment request by copying the tender's mag-stripe data into the ssl_ fields. The
 * tender constructor hands the amounts and the tender to the parent and then runs applyCardData.
 * That method sets the token flags for sale and pre-auth types, the expiry date, encrypted track
 * data, cardholder names, POS and entry modes and the card-present flag, and for debit cards the
 * PIN block and account type.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLTriState;

class CardTransactionRequest extends ConvergeTransactionRequest {
  /**
   * Debit account type codes: SAVINGS maps to "1"; every other type, and a missing type, maps to
   * "0".
   */
  private static final String ACCOUNT_TYPE_DEFAULT = "0";
  private static final String ACCOUNT_TYPE_SAVINGS = "1";

  public String ssl_exp_date;
  public String ssl_pin_block;
  public String ssl_key_pointer;
  public String ssl_ksn;
  public String ssl_encrypted_track1_data;
  public String ssl_encrypted_track2_data;
  public String ssl_account_type;
  public String ssl_get_token;
  public String ssl_add_token;
  public String ssl_card_present;
  public String ssl_enc_track_data;
  public String ssl_enc_track_data_format;
  public String ssl_dukpt;

  /**
   * Used when there is no card tender; every card field declared in this class stays null.
   */
  protected CardTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type, ECLMoney amount, ECLLanguageInformation languageInformation) {
    super(terminalConfiguration, session, type, amount, null, null, null, false, languageInformation);
  }

  protected CardTransactionRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session, ConvergeTransactionType type, ECLMoney amount, ECLMoney tipAmount, ECLMoney taxAmount, ECLMoney cashBackAmount, boolean partialAuthCapability, CardTender2 cardTender, ECLLanguageInformation languageInformation) {
    super(terminalConfiguration, session, type, amount, tipAmount, taxAmount, cashBackAmount, partialAuthCapability, cardTender, languageInformation);
    // applyCardData dereferences this value without a check, so the tender must carry mag-stripe
    // data.
    ECLMagStripeCardData tenderData = cardTender.getMagStripeCardData();
    applyCardData(type, tenderData, cardTender);
  }

  private void applyCardData(ConvergeTransactionType type, ECLMagStripeCardData tenderData, CardTender2 cardTender) {
    // Token flags are sent only for credit sales and pre-auths, including EMV swipe; for other
    // types ssl_get_token and ssl_add_token stay null.
    if (type == ConvergeTransactionType.SALE_CREDITCARD ||
            type == ConvergeTransactionType.SALE_EMV_SWIPE ||
            type == ConvergeTransactionType.PREAUTH_CREDITCARD ||
            type == ConvergeTransactionType.PREAUTH_EMV_SWIPE) {
      applyTokenFlags(cardTender);
    }

    if (tenderData.getExpirationDate() != null) {
      ssl_exp_date = CommerceUtils.formatExpiry(tenderData.getExpirationDate());
    }

    ssl_encrypted_track1_data = tenderData.getEncryptedTrack1Data();
    ssl_encrypted_track2_data = tenderData.getEncryptedTrack2Data();
    ssl_ksn = tenderData.getKsn();

    // An empty or missing name does not call the setter, so a blank value from the reader never
    // overwrites a name.
    String customerFirstName = tenderData.getFirstName();
    if ((customerFirstName != null) && !customerFirstName.isEmpty()) {
      setFirstName(customerFirstName);
    }
    String customerLastName = tenderData.getLastName();
    if ((customerLastName != null) && !customerLastName.isEmpty()) {
      setLastName(customerLastName);
    }

    ssl_enc_track_data = tenderData.getEncryptedCombineTrack1Data();
    ssl_enc_track_data_format = CommerceUtils.trackDataFormatName(tenderData.getTrackDataFormat());
    setCardEntryType(tenderData.getSource());

    // Card presence stays UNKNOWN unless the card was keyed. For keyed entry the tender's own
    // value is sent as ssl_card_present, and the same value feeds the E4 entry-mode conversion
    // below.
    ECLTriState isCardPresent = ECLTriState.UNKNOWN;
    if (cardTender.isManualCardEntry()) {
      isCardPresent = resolveCardPresence(cardTender);
      setCardPresent(isCardPresent);
    }
    ssl_pos_mode = tenderData.getPosEntryCapability().getCode();
    ECLPosEntryModeE4 entryMode = ECLPosEntryModeUtil.convertCardPosEntryModeToE4(tenderData.getPosEntryMode(), isCardPresent);
    // A converted mode that is not a known E4 value is sent as null.
    ssl_entry_mode = ECLPosEntryModeE4.isKnownValue(entryMode) ? entryMode.getCode() : null;
    // Refund types always report SWIPED, overriding the converted entry mode.
    if (isRefundType(type)) {
      ssl_entry_mode = ECLPosEntryModeE4.SWIPED.getCode();
    }
    // PIN fields are set only when the reader supplied a PIN block; the key pointer is then the
    // fixed "T" and the KSN comes from the PIN data. Debit requests always get an account type.
    if (tenderData.getCardType() == ECLCardType.DEBIT) {
      ECLCardReaderPin cardReaderPin = tenderData.getCardReaderPin();
      if ((cardReaderPin != null) && (cardReaderPin.getPin() != null)) {
        ssl_dukpt = cardReaderPin.getKsn();
        ssl_pin_block = cardReaderPin.getPin();
        ssl_key_pointer = "T";
      }

      if (tenderData.getAccountType() != null) {
        switch (tenderData.getAccountType()) {
          case SAVINGS:
            ssl_account_type = ACCOUNT_TYPE_SAVINGS;
            break;
          default:
            ssl_account_type = ACCOUNT_TYPE_DEFAULT;
            break;
        }
      } else {
        ssl_account_type = ACCOUNT_TYPE_DEFAULT;
      }
    }
  }

  private boolean isRefundType(ConvergeTransactionType type) {
    return (type == ConvergeTransactionType.STANDALONE_REFUND_CREDITCARD ||
            type == ConvergeTransactionType.LINKED_REFUND_CREDITCARD ||
            type == ConvergeTransactionType.LINKED_REFUND_DEBITCARD);
  }

  /**
   * Repeats the null and manual-entry checks, so a null tender or non-keyed entry yields UNKNOWN.
   */
  private ECLTriState resolveCardPresence(CardTender2 cardTender) {
    ECLTriState result = ECLTriState.UNKNOWN;

    if ((cardTender != null) && cardTender.isManualCardEntry()) {
      result = cardTender.getCardPresent();
    }

    return result;
  }

  /**
   * YES becomes "Y" and NO becomes "N"; UNKNOWN and any other value leave the field null.
   */
  private void setCardPresent(ECLTriState isCardPresent) {
    switch (isCardPresent) {
      case YES:
        ssl_card_present = "Y";
        break;
      case NO:
        ssl_card_present = "N";
        break;
      default:
        ssl_card_present = null;
        break;
    }
  }

  /**
   * Both flags are always set, with an explicit "N" rather than null when the tender does not ask
   * for a token.
   */
  private void applyTokenFlags(CardTender2 cardTender) {
    if (cardTender.isGenerateToken()) {
      ssl_get_token = "Y";
    } else {
      ssl_get_token = "N";
    }
    if (cardTender.isAddToken()) {
      ssl_add_token = "Y";
    } else {
      ssl_add_token = "N";
    }
  }
}
