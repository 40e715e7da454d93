/*
 * Holds the result of a card transaction after authorization, adding card fields such as state,
 * response codes, masked PAN, token, entry mode and balances to the generic outcome, with the
 * tender type fixed to CARD. The constructor also builds a language record from a language code
 * string. getOutcomeError combines the base class's approval flag with the state to produce an
 * error or null. receivedOutcomeForTransaction hands this object back to the card reader.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ECLCardTransactionOutcome extends ECLTransactionOutcome
{
  private ECLTransactionState state;

  private ECLResponseCode responseCode;
  private String issuerResponse;
  // The constructor does not set this, so it stays null until setAvsResponse accepts a value;
  // tokenExpirationDate likewise waits for its setter.
  private String avsResponse;
  protected String authCode;

  private String maskPan;
  private ECLCardTenderScheme cardScheme;

  private boolean fallback;
  private String token;
  private String tokenExpirationDate;
  private ECLCardEntryType cardEntryType;
  private ECLAccountType debitAccountType;
  private ECLCardType cardType;

  protected ECLMoney balanceDue;
  private ECLMoney amountRequested;
  private boolean keyUpdateNeeded;
  private ECLLanguageInformation transactionLanguage;

  public ECLCardTransactionOutcome(ECLTransactionAuthorizationResult authResult, ECLTransactionState state, ECLResponseCode responseCode
        , String issuerResponse, String authCode, String reference, String maskPan, ECLCardTenderScheme cardScheme
        , Date transactionDate, Object transactionCompletionData, boolean keyUpdateNeeded, boolean fallbackTransaction, String token
        , ECLCardEntryType cardEntryType, ECLCardType cardType, ECLAccountType debitAccountType, ECLMoney balanceDue, ECLMoney balancePayment
        , ECLMoney amountRequested, String languageCode) {

    super(authResult, reference, transactionDate, transactionCompletionData, ECLTenderType.CARD, balancePayment);

    this.state = state;
    this.authCode = authCode;
    this.maskPan = maskPan;
    this.cardScheme = cardScheme;
    this.responseCode = responseCode;
    this.issuerResponse = issuerResponse;
    this.keyUpdateNeeded = keyUpdateNeeded;
    this.fallback = fallbackTransaction;
    this.token = token;
    this.cardEntryType = cardEntryType;
    this.debitAccountType = debitAccountType;
    this.cardType = cardType;
    this.balanceDue = balanceDue;
    this.amountRequested = amountRequested;

    // A null languageCode leaves the language UNSET with a null id. English maps to id "1",
    // Spanish to "2" and French to "3". Any other parsed code keeps its value but gets a null id.
    // The country is always UNSET.
    ECLLanguageCode languageCodeObj = ECLLanguageCode.UNSET;
    String languageIdCode = null;
    if (languageCode != null) {
      languageCodeObj = ECLLanguageCode.getLanguageCodeFromString(languageCode);
      switch (languageCodeObj) {
        case ENGLISH:
          languageIdCode = "1";
          break;
        case SPANISH:
          languageIdCode = "2";
          break;
        case FRENCH:
          languageIdCode = "3";
          break;
      }
    }
    this.transactionLanguage = new ECLLanguageInformation(languageCodeObj, ECLCountryCode.UNSET, languageIdCode, null);
  }


  @Override
  ECCError getOutcomeError()
  {
    // An approved outcome has no error only in state PARTIALLY_COMMITTED, COMMITTED or UNKNOWN.
    // Rule or fraud failures, void or hold, and uncommitted or under-review states each map to
    // their own error. An approved state not listed falls through to the checks below.
    if (isApproved())
    {
      switch (state)
      {
        case PARTIALLY_COMMITTED:
        case COMMITTED:
        case UNKNOWN:
          return null;
        case FAILED_DUE_TO_PRE_AUTH_RULE:
        case FAILED_DUE_TO_POST_AUTH_RULE:
        case FAILED_DUE_TO_FRAUD_PREVENTION:
          return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailedDueToRule);
        case VOID:
        case HOLD:
          return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionVoid);
        case UNCOMMITTED:
        case UNDER_REVIEW:
          return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotCommitted);
      }
    }

    // for all other situations which are "declined" and there is no other explicit error
    if (state == ECLTransactionState.VOID || state == ECLTransactionState.HOLD) {
      return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionVoid);
    } else {
      return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionDeclined);
    }
  }

  @Override
  public boolean isCompleteDuringCheckOfTransactionCompletion()
  {
    // Reports whatever isSignatureSent returns, so a pending signature keeps the transaction
    // incomplete.
    return isSignatureSent();
  }


  @Override
  public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface cardReaderTransaction, ECLCardReaderInterface cardReader)
  {
    // Routes through the card reader's mag stripe entry point, passing this object as the outcome.
    cardReader.receivedMagStripeOutcomeForTransaction(cardReaderTransaction, this);
  }

  public ECLResponseCode getResponseCode() {
    return responseCode;
  }

  public String getIssuerResponse() {
    return issuerResponse;
  }

  public String getAuthCode() {
    return authCode;
  }

  public ECLTransactionState getState() {
    return state;
  }

  public String getMaskPan() {
    return maskPan;
  }

  public ECLCardTenderScheme getCardScheme() {
    return cardScheme;
  }

  public boolean getIsFallback() {
    return fallback;
  }

  public String getToken() {
    return token;
  }

  public ECLMoney getBalanceDue() { return balanceDue; }

  public ECLMoney getAmountRequested() { return amountRequested; }

  protected void setState(ECLTransactionState state) { this.state = state; }

  // Returns the fallback-to-swipe mode only when the outcome was built with fallbackTransaction
  // true, and otherwise null rather than a default mode.
  public ECLTransactionMode getIccMode() {
    if (fallback)
      return ECLTransactionMode.ICC_FALLBACK_TO_SWIPE_MODE;
    else return null;
  }

  public ECLCardEntryType getCardEntryType() { return cardEntryType; }

  public ECLAccountType getDebitAccountType() { return debitAccountType; }

  public ECLCardType getCardType() { return cardType; }

  public boolean isKeyUpdateNeeded() { return keyUpdateNeeded; }

  public String getAVSResponse() {
    return this.avsResponse;
  }

  void setAvsResponse(String avsResponse) {
    // Only null or a single letter is accepted. For example "Y" is stored, while "YY", "1" or an
    // empty string is ignored and the previous value stays.
    if (avsResponse == null || (avsResponse.length() == 1 && Character.isLetter(avsResponse.charAt(0)))) {
      this.avsResponse = avsResponse;
    }
  }

  public ECLLanguageInformation getTransactionLanguage() {
    return transactionLanguage;
  }

  public String getTokenExpirationDate() {
    return tokenExpirationDate;
  }

  void setTokenExpirationDate(String tokenExpirationDate) {
    this.tokenExpirationDate = tokenExpirationDate;
  }

}
