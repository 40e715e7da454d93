/*
 * Turns parsed server transaction responses into the SDK's outcome, search-result and error
 * objects. Static lookup tables are filled once by the class initializer and translate result
 * messages, transaction types, status codes and card scheme names into enums; every builder reads
 * them and none writes to them afterwards. The card, EMV card and plain outcome builders share
 * helpers that derive the authorization result, parse amounts into minor units and parse the
 * transaction time. The card builders then adjust the built outcome for AVS, expiry, MAC and token
 * errors. Search rows are copied field by field onto an optional richer subclass, loaded by
 * reflection when present, or else onto the base type. Numeric server error codes become commerce
 * error codes, and some of these are refined by field names found in the error text.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.ECLTriState;

import deckard.graphics.Bitmap;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to map the (answer) response from the commerce SDK to the transaction
 * result object.
 * 
 */
final class ResponseMapper {

  /** 
   * Token response text that indicates success.
   */
  private static final String TOKEN_SUCCESS_TEXT = "SUCCESS";
  /** additional success text for AddToken and UpdateToken */    
  private static final String CARD_UPDATED_TEXT  = "Card Updated";
  /** additional success text for AddToken and UpdateToken */  
  private static final String CARD_ADDED_TEXT    = "Card Added";
  
  
  
  /**
   * Shared logger. Within this class only the signature helpers write to it, logging unknown
   * format names and failures to decode the image or build the bitmap.
   */
  protected static final Logger log =
      LoggerFactory.getLogger(ResponseMapper.class);

  
  /**
   * Mapping of approval or decline values against {@link ECLTransactionAuthorizationResult}
   * 
   * @see TransactionResponse#ssl_result_message
   */
  private static final Map<String, ECLTransactionAuthorizationResult> approvalResultsByMessage =
      new HashMap<String, ECLTransactionAuthorizationResult>();
  
  /**
   * Mapping of transaction types against {@link ECLTransactionType}
   * 
   * @see ConvergeEmvResponse#ssl_transaction_type
   */
  private static final Map<String, ECLTransactionType> transactionTypesByCode =
      new HashMap<String, ECLTransactionType>();
  
  /** 
   * Mapping of transaction states against {@link ECLTransactionState}
   * 
   * @see TransactionResponse#ssl_trans_status
   */
  private static final Map<String, ECLTransactionState> transactionStatesByCode = 
      new HashMap<String, ECLTransactionState>();
  
  /** 
   * Mapping of card scheme names against {@link ECLCardTenderScheme}
   * 
   * @see TransactionResponse#ssl_card_scheme
   * @see TransactionResponse#ssl_card_short_description
   */
  private static final Map<String, ECLCardTenderScheme> cardSchemesByName = 
      new HashMap<String, ECLCardTenderScheme>();
  static {
    // The tables are filled here, during class initialization, so they are complete before any
    // static method of this class can run; after this block they are only read.
    populateTransactionTypes();
    populateApprovalResults();
    populateTransactionStates();
    // Each call fills a separate map, so their order does not change the result.
    populateCardSchemes();
  }
  
  /**
   * Builds a ECLTransactionOutcome instance from the given Converge result
   * object. This method is only used for non EMV transactions. If the
   * result object passed includes any failure codes, ECLTransactionAuthorizationResult
   * .DECLINED will be used, overriding any authorization decline code.
   * 
   * @param response
   *            Non EMV transaction result object
   * @param entryType
   *            Card entry type of the swipe/wave
   * @param cardType
   *            Card type of the swipe/wave
   * @param accountType
   *            Account type of the swipe/wave, or null if not requested
   * @param defaultCurrencyCode
   *            Currency code in which the transaction amounts are denominated
   * 
   * @return A transaction result populated from the converge response.
   */
  public static ECLCardTransactionOutcome buildCardOutcome(
      final TransactionResponse response, ECLCardEntryType entryType, 
      ECLCardType cardType, ECLAccountType accountType, 
      ECLCurrencyCode defaultCurrencyCode) { 
     
    // Delegates with balanceRequested set to false and passes every other argument through
    // unchanged.
    return buildCardOutcomeWithFlag(response, entryType, cardType, accountType, 
        false, defaultCurrencyCode);
  }

  
  
  /**
   * Builds a ECLTransactionOutcome instance from the given Converge result
   * object. This method is only used for non EMV transactions. If the
   * response object passed includes any failure codes, ECLTransactionAuthorizationResult
   * .DECLINED will be used, overriding any authorization decline code.
   * 
   * @param response
   *            Non EMV transaction response object
   * @param entryType
   *            Card entry type of the swipe/wave
   * @param cardType
   *            Card type of the swipe/wave
   * @param accountType
   *            Account type of the swipe/wave, if applicable
   * @param balanceRequested
   *            Whether balance was requested at the time of AcquireToken/AddToken
   * @param defaultCurrencyCode
   *            Currency code in which the transaction amounts are denominated
   *            
   * @return A transaction result populated from the Converge response.
   */
  public static ECLCardTransactionOutcome buildCardOutcomeWithFlag(
      final TransactionResponse response, ECLCardEntryType entryType,
      ECLCardType cardType, ECLAccountType accountType, boolean balanceRequested,
      ECLCurrencyCode defaultCurrencyCode) { 
    
    // A null response gives a null outcome rather than an exception, so callers must check the
    // return value.
    if (response == null) return null;
    
    // Computed once and used twice: as the outcome's result, and as the basis for a response code
    // when the server sent none. Any non-null errorCode on the response forces DECLINED here,
    // whatever the result message says.
    ECLTransactionAuthorizationResult approvalResult =
        resolveAuthResult(response);


    // Most strings are passed on as received. A blank approval code becomes null, the update-keys
    // flag is true only for y or Y, the scheme falls back from ssl_card_scheme to
    // ssl_card_short_description, and an unparsable time becomes null. Amounts are converted to
    // minor units of defaultCurrencyCode, and a null amount string gives a null money value. The
    // requested amount goes through padAmountScale first, so an empty string there gives null
    // instead of a zero amount.
    ECLCardTransactionOutcome result = new ECLCardTransactionOutcome(
        approvalResult,
        toTransactionState(response.ssl_trans_status),
        resolveResponseCode(response.ssl_response_code, approvalResult),
        response.ssl_issuer_response,
        nullIfBlank(response.ssl_approval_code),
        response.ssl_txn_id,
        response.ssl_card_number,
        resolveCardScheme(response),
        parseTxnDate(response.ssl_txn_time),
        null,
        isYes(response.ssl_update_emv_keys),
        balanceRequested,
        response.ssl_token,
        entryType,
        cardType,
        accountType,
        parseMoney(defaultCurrencyCode, response.ssl_balance_due),
        parseMoney(defaultCurrencyCode, response.ssl_amount),
        parseMoney(defaultCurrencyCode, padAmountScale(response.ssl_requested_amount)),
        response.ssl_transaction_language);
    
    // These run after construction because they adjust the built outcome. applyExpiryDate reads
    // the token back from the outcome, so it relies on the constructor having stored it.
    applyAvsResponse(response, result);
    applyExpiryDate(response, result);
    // Runs last. When both token checks fail, setError is called twice, and the store-token error
    // is the one passed last.
    applyTokenErrors(response, result);
    
    return result;
  }

  /**
   * Builds a ECLResponseCode instance against the given info. A missing
   * response code is derived from the authorization result.
   * 
   * @param responseCode
   * @param approvalResult
   * 
   * @return Built ECLResponseCode instance based on input.
   */
  private static ECLResponseCode resolveResponseCode(
      String responseCode, ECLTransactionAuthorizationResult approvalResult) {
    // A code is derived only when none came back; any non-empty code from the server is kept, even
    // if it disagrees with approvalResult. Example: an empty code with APPROVED gives AA, with
    // PARTIALLY_APPROVED gives AP, and with DECLINED, UNKNOWN or any other result gives ND.
    if ((responseCode == null) || responseCode.isEmpty()) {
      if (approvalResult == ECLTransactionAuthorizationResult.APPROVED) {
        responseCode = "AA";
      } else if (approvalResult == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
        responseCode = "AP";
      } else {
        responseCode = "ND";
      }
    } 
    return new ECLResponseCode(responseCode);
  }


  /**
   * @param outcome
   *          EMV transaction outcome to be manipulated if an issue in the provided response details
   *          warrants the override
   * @param confirmationResponse
   *          Transaction response object 
   * @return passed in EMV transaction outcome object 
   */
  public static ECLEmvCardTransactionOutcome applyDeclineOverride(ECLEmvCardTransactionOutcome outcome, TransactionResponse confirmationResponse) {

    // A null outcome is returned as null without the response being examined.
    if (outcome != null) {
      if (confirmationResponse != null) {
    		
        // The confirmation is judged by the same rules as the original response. A non-null
        // errorCode, or any result other than APPROVED (PARTIALLY_APPROVED included), downgrades
        // the outcome to DECLINED.
        if (resolveAuthResult(confirmationResponse) != ECLTransactionAuthorizationResult.APPROVED) {
          outcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
          return outcome;
        }
     
      } else {
        // A missing confirmation response is treated as a failure, so the outcome is declined in
        // this case too.
        outcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
      }
    }
    // Every branch returns the object that was passed in, with any change applied to that same
    // object.
    return outcome;
  }


  /**
   * Adds a trailing zero when the amount has exactly one character after its last dot, so 12.5
   * becomes 12.50, while 12, 12.50 and 12.505 pass through unchanged. Null and empty input both
   * become null, which parseMoney then turns into a null amount.
   */
  private static String padAmountScale(String s) {
    if (s == null || s.isEmpty()) return null;
    if (s.contains(".") && s.lastIndexOf(".") == s.length()-2)
      return s + "0";
    return s;
  }

  
  /**
   * @param response
   *            EMV transaction result object
   * @param entryType
   *            Card entry type of the swipe/wave
   * @param defaultCurrencyCode
   *            Currency code in which the transaction amounts are denominated
   *            
   * @return A transaction result populated from the Converge response.
   */
  public static ECLEmvCardTransactionOutcome buildEmvCardOutcome(
      final TransactionResponse response, ECLCardEntryType entryType, ECLCurrencyCode defaultCurrencyCode) {
    
    // Stays null unless the response is an EMV response. A null response also fails the instanceof
    // test, so both cases return null.
    ECLEmvCardTransactionOutcome result = null;
    
    if (response instanceof ConvergeEmvResponse) {
    
      ConvergeEmvResponse emvResponse = (ConvergeEmvResponse)response;
      
      ECLTransactionAuthorizationResult approvalResult =
          resolveAuthResult(response);
      
      // The card number, update-keys flag, issuer response and response code are read through the
      // EMV view of the response, and the ssl_icc_ chip fields are copied as received. The MAC
      // value is wrapped in ECCSensitiveData, and the cardholder verification method is decoded
      // from ssl_icc_cvmr by CardholderVerificationParser.
      result = new ECLEmvCardTransactionOutcome(
          approvalResult,
          toTransactionState(response.ssl_trans_status),
          nullIfBlank(response.ssl_approval_code),
          response.ssl_txn_id,
          emvResponse.ssl_card_number,
          resolveCardScheme(response),
          parseTxnDate(response.ssl_txn_time),
          null,
          isYes(emvResponse.ssl_update_emv_keys),
          response.ssl_token,
          emvResponse.ssl_icc_cardtype,
          CardholderVerificationParser.getVerificationMethod(
              emvResponse.ssl_icc_cvmr),
          emvResponse.ssl_icc_aid,
          emvResponse.ssl_icc_tvr,
          emvResponse.ssl_icc_tsi,
          emvResponse.ssl_icc_app_name,
          emvResponse.ssl_icc_arpc,
          emvResponse.ssl_issuer_response,
          emvResponse.ssl_icc_atc,
          emvResponse.ssl_icc_csn,
          toIssuerScript(emvResponse.ssl_icc_issuerscript),
          new ECCSensitiveData(emvResponse.ssl_mac_value),
          emvResponse.ssl_mac_amount,
          emvResponse.ssl_sys_trace_audit_no,
          emvResponse.ssl_retrieval_reference_number,
          emvResponse.ssl_processing_code,
          emvResponse.ssl_debit_response_code,
          resolveResponseCode(emvResponse.ssl_response_code, approvalResult),
          entryType,
          parseMoney(defaultCurrencyCode, emvResponse.ssl_balance_due),
          parseMoney(defaultCurrencyCode, emvResponse.ssl_amount),
          parseMoney(defaultCurrencyCode, padAmountScale(emvResponse.ssl_requested_amount)),
          emvResponse.ssl_transaction_language);
      
      // EMV outcomes get the MAC check but no AVS copy. The MAC check reads the authorization
      // result and the debit response code already stored on the outcome, so it must come after
      // construction.
      applyMacFailure(result);
      applyExpiryDate(response, result);
      applyTokenErrors(response, result);
    }
    
    return result;
  }
    
  
  /**
   * @param currencyCode ISO currency code for money.
   * @param sslAmount
   * @return ECLMoney amount.
   */
  public static ECLMoney parseMoney(ECLCurrencyCode currencyCode, String sslAmount) {
    // A null string gives null, but an empty or non-numeric string gives a money value of zero,
    // because parseMinorUnits swallows the parse failure.
    if (sslAmount == null) return null;
    
    // The currency formatter is used only for its fraction-digit count. Without a known currency
    // code it keeps the default locale's currency, so the scale then depends on the device locale.
    NumberFormat nf = NumberFormat.getCurrencyInstance();
    // For a known code, the number of decimals comes from java.util.Currency. An exception thrown
    // by Currency.getInstance for an unrecognized code is not caught here.
    if (currencyCode != null && currencyCode != ECLCurrencyCode.UNKNOWN)
      nf.setCurrency(Currency.getInstance(currencyCode.toString()));
    // Example: with a two-decimal currency, 12.34 becomes 1234 minor units. The ECLMoney keeps the
    // currencyCode argument as given, even when it is null or UNKNOWN.
    return new ECLMoney(currencyCode, parseMinorUnits(sslAmount, nf));
  }
  
  
  /**
   * Turns a whitespace-only string into null and returns any other value untrimmed, null included.
   * Example: three spaces give null, while " 123 " is returned as is.
   */
  private static String nullIfBlank(String s) {
    return s != null && s.trim().isEmpty() ? null : s;
  }
  

  /**
   * Wraps the raw issuer script string without inspecting it, even when it is null.
   */
  private static ECLIssuerScript toIssuerScript(String s) {
    return new ECLIssuerScript(s);
  }
  

  /**
   * True only for y or Y; null, empty and any other text give false.
   */
  private static boolean isYes(String s) {
    return "y".equalsIgnoreCase(s);  
    
  }



  /**
   * @param response
   * @param tenderType
   * @param defaultCurrencyCode
   * @return A transaction result populated from the Converge response.
   */
  public static ECLTransactionOutcome buildTransactionOutcome(
      final TransactionResponse response, ECLTenderType tenderType, ECLCurrencyCode defaultCurrencyCode) {
  
    // Returns null for a null response. Otherwise the outcome carries only the authorization
    // result, transaction id, time, tender type and amount.
    if (response == null) return null;
    
    return new ECLTransactionOutcome(
        resolveAuthResult(response),
        response.ssl_txn_id,
        parseTxnDate(response.ssl_txn_time),
        null,
        tenderType,
        parseMoney(defaultCurrencyCode, response.ssl_amount));
  }


  /**
   * A non-null errorCode always wins and gives DECLINED. Only responses without one have their
   * result message or result code examined.
   */
  private static ECLTransactionAuthorizationResult resolveAuthResult(final TransactionResponse response) {
    return response.errorCode == null 
        ? resolveResultMessage(response)
        : ECLTransactionAuthorizationResult.DECLINED;
  }

  
  /**
   * @param date
   * @return Date parsed from date string received from server.
   */
  private static Date parseTxnDate(String date) {
    // Null and empty strings return null before any formatter is built.
    if (date == null || date.isEmpty()) return null;
    // The pattern is month/day/four-digit year followed by a twelve-hour clock with seconds and an
    // AM/PM marker, and Locale.US fixes the marker text. A new SimpleDateFormat per call means
    // callers never share one, since that class is not thread-safe. The time is read in the
    // default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    try {
      // parse reads from the start of the string, and because SimpleDateFormat is lenient by
      // default, out-of-range fields may roll over rather than fail.
      return sdf.parse(date);
    } catch (ParseException ex) {
      // Text that does not match gives null instead of an exception, so a bad timestamp leaves the
      // date unset.
      return null;
    }
  }
  
  
  /**
   * @param ssl_exp_date
   * @return the four character expiry with its two halves swapped, or null
   */
  private static String swapExpiryHalves(String ssl_exp_date) {
    // Only a string of exactly four characters is swapped; for example, 1225 becomes 2512. Null or
    // any other length gives null, so a three- or six-character value is dropped rather than
    // passed through.
    if (ssl_exp_date != null && 4 == ssl_exp_date.length()) {
      return ssl_exp_date.substring(2,4) + ssl_exp_date.substring(0,2);
    }
    
    return null;
  }
  

  /**
   * @param ssl_amount
   * @param nf
   * @return the amount in minor currency units, or 0 if it cannot be parsed
   */
  public static long parseMinorUnits(String ssl_amount, NumberFormat nf) {
    // Shifts the decimal point right by the formatter's maximum fraction digits and truncates what
    // remains. Example with two digits: 12.5 gives 1250, and 12.345 gives 1234 because longValue
    // drops the fractional part. Negative amounts keep their sign.
    try {
      // A value too large for a long is not rejected; BigDecimal.longValue keeps only its
      // low-order 64 bits.
      return new BigDecimal(ssl_amount)
          .scaleByPowerOfTen(nf.getMaximumFractionDigits()).longValue();
    } catch (Exception ex) {
      // Any failure, including null, empty or non-numeric text, returns zero instead of throwing.
      return 0;
    }
  }
  

  /**
   * @param list
   * @param currencyCode
   * @return List of transaction search results
   */
  public static List<ECLTransactionSearchResult> mapSearchResults(
      List<ConvergeEmvResponse> list, ECLCurrencyCode currencyCode) {
    // A new list is returned even for null input, so callers never receive null.
    List<ECLTransactionSearchResult> result =
        new ArrayList<ECLTransactionSearchResult>();
    if (list == null) return result;
    
    // Output keeps the input order. Null entries map to null and are dropped, so the result can be
    // shorter than the input.
    for (ConvergeEmvResponse searchResult: list) {
      ECLTransactionSearchResult action = mapSearchResult(searchResult, currencyCode);
      if (action != null)
        result.add(action);
    }
    return result;
  }



  /**
   * @param c
   * @param currencyCode
   * @return Search result with populated attributes.
   */
  public static ECLTransactionSearchResult mapSearchResult(
      ConvergeEmvResponse c, ECLCurrencyCode currencyCode) {
    // Null input gives null, which mapSearchResults uses to skip the entry.
    if (c == null) return null;
    
    // The optional richer result type is tried first. If that class cannot be loaded or built, the
    // base type is used instead, and every field set below exists on either.
    TransactionSearchPropertyAvailability result = 
        createSearchResultPlus();
    if (result == null)
      result = new TransactionSearchPropertyAvailability();
    
    result.transactionId = c.ssl_txn_id;
    // Uses the same month-first, twelve-hour parser as the outcome builders; an unparsable time
    // leaves transactionDate null.
    result.transactionDate = parseTxnDate(c.ssl_txn_time);
    
    // The row's cardholder currency takes precedence over the currencyCode argument. When that
    // field is empty, or the lookup gives UNKNOWN, the argument is used instead.
    String ssl_cardholder_currency = c.ssl_cardholder_currency;
    ECLCurrencyCode sktxnCurrencyCode = ECLCurrencyCode.UNKNOWN;
    if (ssl_cardholder_currency != null && !ssl_cardholder_currency.isEmpty()) {
      sktxnCurrencyCode = ECLCurrencyCode.getCurrencyCodeFromString(ssl_cardholder_currency);
    }
    
    // Prefer the currency from the server, use the currency passed in if not determined by the server
    currencyCode = sktxnCurrencyCode != ECLCurrencyCode.UNKNOWN ? sktxnCurrencyCode : currencyCode;

    // Every money field below uses the currency chosen above, so all amounts on one row share one
    // scale.
    result.amount = parseMoney(currencyCode, c.ssl_amount);
    result.refundedAmount = parseMoney(currencyCode, c.ssl_refunded_amount);
    // originalAmount refers to the same ECLMoney object as amount.
    result.originalAmount = result.amount;
    // Unlike in the outcome builders, the requested amount is not padded here, so an empty string
    // becomes a zero amount rather than null.
    result.requestedAmount = parseMoney(currencyCode, c.ssl_requested_amount);
    result.balanceDue = parseMoney(currencyCode, c.ssl_balance_due);
    // Tender type and card type both come from ssl_card_type. Credit and debit cards share the
    // CARD tender but differ in card type, while cash and electronic check get an UNKNOWN card
    // type.
    result.tenderType = toTenderType(c.ssl_card_type);
    result.cardType = toCardType(c.ssl_card_type);
    result.userId = c.ssl_user_id;
    result.transactionState = toTransactionState(c.ssl_trans_status);
    // True only for the exact COMMITTED state; PARTIALLY_COMMITTED and every other state count as
    // not committed.
    result.committed = result.transactionState == ECLTransactionState.COMMITTED;
    // Calls resolveResultMessage directly, so unlike in the outcome builders, a response errorCode
    // does not force DECLINED on a search row.
    result.authorizationResult = resolveResultMessage(c);
    result.transactionType = toTransactionType(c.ssl_transaction_type);
    // The two checks below read transactionType, tenderType, cardType, authorizationResult and
    // committed, so all of them must already be set.
    result.creditApprovalEligible = isCreditApprovalEligible(result.transactionType, result.tenderType,
        result.cardType, result.authorizationResult, result.committed);
    result.settledSale = isSettledSale(result.transactionType, result.transactionState,
        result.authorizationResult, result.tenderType);
    
    // refundableAmount, the amount minus refundedAmount, is set only for settled, approved sales;
    // otherwise it keeps its default.
    if (result.settledSale) result.refundableAmount = ECLMoneyUtil.subtract(result.amount, result.refundedAmount);
    
    result.invoiceNumber = c.ssl_invoice_number;
    // Keyed, swiped, chip and contactless entry modes map to their card entry types; anything else
    // gives UNKNOWN.
    result.cardEntryType = toCardEntryType(c.ssl_entry_mode);
    // Unlike resolveCardScheme, this does not upper-case the scheme or fall back to the short
    // description, so the value must match a table key exactly.
    result.setCardScheme(lookupCardScheme(c.ssl_card_scheme));
    
    result.cardNumber = c.ssl_card_number;
    // Digits are exposed only from numbers longer than ten characters, and only when the extracted
    // part holds no '*'. Example: 123456******7890 gives first six 123456 and last four 7890. The
    // ten-character ******7890 leaves both unset, and a number masked at the front still sets its
    // last four.
    if (result.cardNumber != null && result.cardNumber.length() > 10) {
      String bin = result.cardNumber.substring(0, 6);
      if (bin.indexOf('*') == -1) result.cardFirstSixDigits = bin;

      String pan = result.cardNumber.substring(result.cardNumber.length()-4);
      if (pan.indexOf('*') == -1) result.cardLastFourDigits = pan;
    }
    
    // The expiry is stored with its two halves swapped; any value that is not exactly four
    // characters long is dropped.
    result.expirationDate = swapExpiryHalves(c.ssl_exp_date);
    // Blank approval codes become null, as in the outcome builders.
    result.approvalCode = nullIfBlank(c.ssl_approval_code);
    
    result.firstName = c.ssl_first_name;
    result.lastName = c.ssl_last_name;
    
    result.salesTax = parseMoney(currencyCode, c.ssl_salestax);
    result.tipAmount = parseMoney(currencyCode, c.ssl_tip_amount);
    result.description = c.ssl_description;
    result.departureDate = c.ssl_departure_Date;
    result.completionDate = c.ssl_completion_Date;
    
    result.shipToCompany = c.ssl_ship_to_company;
    result.shipToAddress1 = c.ssl_ship_to_address1;
    result.shipToAddress2 = c.ssl_ship_to_address2;
    result.shipToAddress3 = c.ssl_ship_to_address3;
    result.shipToFirstName = c.ssl_ship_to_first_name;
    result.shipToLastName = c.ssl_ship_to_last_name;
    result.shipToCity = c.ssl_ship_to_city;
    result.shipToCountry = c.ssl_ship_to_country;
    result.shipToState = c.ssl_ship_to_state;
    result.shipToZip = c.ssl_ship_to_zip;

    result.avsAddress = c.ssl_avs_address;
    result.address2 = c.ssl_address2;
    result.address3 = c.ssl_address3;
    result.company = c.ssl_company;
    result.city = c.ssl_city;
    result.country = c.ssl_country;
    result.state = c.ssl_state;
    result.avsZip = c.ssl_avs_zip;
    result.cardShortDescription = c.ssl_card_short_description;
    
    result.iccApplicationName = c.ssl_icc_app_name;
    result.iccAid = c.ssl_icc_aid;
    result.iccTsi = c.ssl_icc_tsi;
    result.iccTvr = c.ssl_icc_tvr;
    // The verification method is decoded from ssl_icc_cvmr by CardholderVerificationParser, as in
    // the EMV outcome builder.
    result.cardholderVerificationMethod = CardholderVerificationParser.getVerificationMethod(c.ssl_icc_cvmr);
    
    result.avsResponse = c.ssl_avs_response;
    // cardDescription receives the same short description value as cardShortDescription above.
    result.cardDescription = c.ssl_card_short_description;

    // Signature data is handled only when an image string is present, and the raw string is always
    // kept. Format lookup, decoding and bitmap creation each log and yield null on failure, so a
    // bad image leaves signatureBitmap unset without failing the whole row.
    if (c.ssl_signature_image != null) {
      result.signatureImage = c.ssl_signature_image;
      result.signatureFormat = toSignatureFormat(c.ssl_signature_type);
      byte[] decodedImage = decodeSignatureImage(c.ssl_signature_image);
      // A bitmap is attempted only when decoding produced bytes.
      if (decodedImage != null) result.signatureBitmap = createSignatureBitmap(decodedImage);
    }
    // Runs last and has an effect only when both optional classes exist and this response is of
    // the richer response type; otherwise it does nothing.
    applyLineItems(result, c, currencyCode);

    
    return result;
  }


  /**
   * @param signatureType
   * @return the matching signature format, or null if none matches
   */
  private static ECLSignatureData.Format toSignatureFormat(String signatureType) {
    // Compares the server's type text with each format's toString, ignoring case, and returns the
    // first match. A null signatureType matches nothing, because equalsIgnoreCase returns false
    // for null.
    for (ECLSignatureData.Format format: ECLSignatureData.Format.values()) {
      if (format.toString().equalsIgnoreCase(signatureType)) {
        return format;
      }
    }
    
    // An unmatched name is logged as an error and gives null; the caller still keeps the raw image
    // string.
    log.error(String.format("Invalid ECLSignatureData.Format %s", signatureType));
    return null;
  }


  /**
   * @param signatureImage
   * @return the decoded image bytes, or null on failure
   */
  private static byte[] decodeSignatureImage(String signatureImage) {
    try {
      // Decoding goes through the Base64 helper held by ECLCommerce.commerceFactories, with flag
      // 0. Any exception thrown on this line is logged and turned into null.
      return ECLCommerce.commerceFactories.getBase64().decode(signatureImage, 0);
    } catch (Exception e) {
      log.error("decode exception", e);
    }
    
    return null;
  }


  /**
   * @param decodedImage
   * @return the signature bitmap, or null on failure
   */
  private static Bitmap createSignatureBitmap(byte[] decodedImage) {
    try {
        // Uses the bitmap factory from ECLCommerce.commerceFactories. Any exception is logged and
        // gives null, leaving the row without a bitmap.
        return ECLCommerce.commerceFactories.getBitmapFactory().createBitmap(decodedImage);
    } catch (Exception e) {
      log.error("createBitmap exception", e);
    }

    return null;
  }


  /**
   * Fallback used when no result message is present. Exactly 0, after trimming surrounding spaces,
   * means APPROVED; null, empty and any other value mean DECLINED. Example: " 0 " is approved and
   * "00" is declined.
   */
  private static ECLTransactionAuthorizationResult parseResultCode(
      final String resultCode) {
    return resultCode != null && resultCode.trim().equals("0") 
        ? ECLTransactionAuthorizationResult.APPROVED 
        : ECLTransactionAuthorizationResult.DECLINED;
  }


  /**
   * Picks the authorization result from the response text alone, without looking at errorCode.
   * resolveAuthResult adds that check, while search rows call this method directly.
   */
  private static ECLTransactionAuthorizationResult resolveResultMessage(final TransactionResponse response) {
    // When the message is absent, the numeric ssl_result field decides instead.
    if (response.ssl_result_message == null || response.ssl_result_message.isEmpty())
      return parseResultCode(response.ssl_result);
    
    // The incoming text is upper-cased before lookup, so table keys must be upper case to match.
    final String message = response.ssl_result_message.toUpperCase();
    
    // An exact table match is checked first. A plain DECLINED becomes CARD_USAGE_EXCEEDED_COUNT
    // when the issuer response maps to that ResponseCode; every other table value is returned
    // unchanged.
    if (approvalResultsByMessage.containsKey(message)) {
      ECLTransactionAuthorizationResult result = 
          approvalResultsByMessage.get(message);
      
      return result == ECLTransactionAuthorizationResult.DECLINED && 
              ResponseCode.fromCode(response.ssl_issuer_response) == 
                ResponseCode.CARD_USAGE_EXCEEDED_COUNT
        ? ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_COUNT
        : result;
    }
    
    // A message missing from the table but starting with the DECLINED_CALL_REF text is still
    // reported as DECLINED_CONTACT_SUPPORT_CENTER, so variants with extra trailing text are
    // covered.
    if (message.startsWith(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_CALL_REF.toString()))
      return ECLTransactionAuthorizationResult.DECLINED_CONTACT_SUPPORT_CENTER;
    
    // Any other non-empty message gives UNKNOWN, not DECLINED.
    return ECLTransactionAuthorizationResult.UNKNOWN;
  }


  /**
   * Upper-cases the status and looks it up; null, empty or unlisted codes give UNKNOWN. Example:
   * stl maps to COMMITTED, while xyz maps to UNKNOWN.
   */
  private static ECLTransactionState toTransactionState(
      final String ssl_trans_status) {
    if (ssl_trans_status == null || ssl_trans_status.isEmpty())
      return ECLTransactionState.UNKNOWN;
    
    final String transactionStatusCode = ssl_trans_status.toUpperCase();
    
    if (transactionStatesByCode.containsKey(transactionStatusCode))
      return transactionStatesByCode.get(transactionStatusCode);
      
    return ECLTransactionState.UNKNOWN;
  }
  
  
  private static ECLCardTenderScheme resolveCardScheme(TransactionResponse response) {
    // A non-empty ssl_card_scheme wins; otherwise the short description is used, and either is
    // upper-cased. If neither is present the name is null, and the lookup gives UNKNOWN.
    final String cardSchemeCode =
      response.ssl_card_scheme != null && !response.ssl_card_scheme.isEmpty()
        ? response.ssl_card_scheme.toUpperCase() 
        : response.ssl_card_short_description != null &&
          !response.ssl_card_short_description.isEmpty()
            ? response.ssl_card_short_description.toUpperCase()
            : null;
    
    return lookupCardScheme(cardSchemeCode);
  }
  
  
  /**
   * An exact, case-sensitive lookup in the scheme table; null, empty or unlisted names give
   * UNKNOWN.
   */
  private static ECLCardTenderScheme lookupCardScheme(final String name) {
    if (name == null || name.isEmpty()) return ECLCardTenderScheme.UNKNOWN;
    if (cardSchemesByName.containsKey(name))
      return cardSchemesByName.get(name);
    return ECLCardTenderScheme.UNKNOWN;
  }
  
  
  /**
   * Upper-cases the code and looks it up, as the state mapping does; missing or unlisted types
   * become UNKNOWN. Several codes collapse onto SALE, so a mapped SALE does not say which server
   * type it came from.
   */
  private static ECLTransactionType toTransactionType(
      final String ssl_transaction_type) {
    if (ssl_transaction_type == null || ssl_transaction_type.isEmpty())
      return ECLTransactionType.UNKNOWN;
    
    final String transactionTypeCode = ssl_transaction_type.toUpperCase();

    if (transactionTypesByCode.containsKey(transactionTypeCode))
      return transactionTypesByCode.get(transactionTypeCode);
    
    return ECLTransactionType.UNKNOWN;
  }
  

  /**
   * An IllegalArgumentException from EntryModeType.fromString is caught and mapped to UNKNOWN.
   * Values with no case below fall through to the final UNKNOWN.
   */
  private static ECLCardEntryType toCardEntryType(final String ssl_entry_mode) {
    try {
      final EntryModeType em = EntryModeType.fromString(ssl_entry_mode);
      switch(em) {
        case KEYED:
          return ECLCardEntryType.MANUALLY_ENTERED;
        case SWIPED:
          return ECLCardEntryType.SWIPE;
        case CHIP:
          return ECLCardEntryType.EMV_CONTACT;
        case CONTACTLESS:
          // Contactless reads are reported as MSD_PROXIMITY.
          return ECLCardEntryType.MSD_PROXIMITY;
      }
    } catch (IllegalArgumentException ex) {
      return ECLCardEntryType.UNKNOWN;
    }
    return ECLCardEntryType.UNKNOWN;
  }
  

  /**
   * Credit and debit cards both collapse to the CARD tender; toCardType keeps the credit and debit
   * split.
   */
  private static ECLTenderType toTenderType(final String ssl_card_type) {
    try {
      final PaymentMethodType pt = PaymentMethodType.fromString(ssl_card_type);
      switch(pt) {
        case CASH:
          return ECLTenderType.CASH;
        case ELECTRONICCHECK:
          return ECLTenderType.ELECTRONICCHECK;
        case CREDITCARD:
        case DEBITCARD:
          return ECLTenderType.CARD;
      }
    } catch (IllegalArgumentException ex) {
      return ECLTenderType.UNKNOWN;
    }
    return ECLTenderType.UNKNOWN;
  }  

  
  /**
   * Cash, electronic check and values that fail to parse all give an UNKNOWN card type.
   */
  private static ECLCardType toCardType(final String ssl_card_type) {
    try {
      final PaymentMethodType pt = PaymentMethodType.fromString(ssl_card_type);
      switch(pt) {
        case CASH:
        case ELECTRONICCHECK:
          return ECLCardType.UNKNOWN;
        case CREDITCARD:
          return ECLCardType.CREDIT;
        case DEBITCARD:
          return ECLCardType.DEBIT;
      }
    } catch (IllegalArgumentException ex) {
      return ECLCardType.UNKNOWN;
    }
    return ECLCardType.UNKNOWN;
  }  

  
  /**
   * A row counts as a settled sale when it is cash or in a committed state, and it is also a sale
   * type and approved. Example: an approved card SALE that is still open is not settled, while an
   * approved cash SALE is settled whatever its state.
   */
  private static boolean isSettledSale(
      ECLTransactionType transactionType,
      ECLTransactionState transactionState,
      ECLTransactionAuthorizationResult result,
      ECLTenderType ecsTenderType) {
    // Cash counts as settled whatever the transaction state.
    final boolean settled =
        ecsTenderType == ECLTenderType.CASH ||
        ECLTransactionState.isCommitted(transactionState);
    
    if (!settled) return false;
    
    return 
        ECLTransactionType.isSale(transactionType) &&
        ECLTransactionAuthorizationResult.isApproved(result);
  } 

  
  /**
   * True for an approved sale or refund on a credit card that is not yet committed. Example: an
   * approved open credit SALE qualifies, but the same sale on a debit card, or once committed,
   * does not.
   */
  private static boolean isCreditApprovalEligible(
      ECLTransactionType transactionType,
      ECLTenderType tenderType, ECLCardType cardType, 
      ECLTransactionAuthorizationResult result, boolean committed) {
    
    final boolean isSaleOrRefund = ECLTransactionType.isSale(transactionType) || ECLTransactionType.isRefund(transactionType); 
    final boolean isCreditCardSale = tenderType == ECLTenderType.CARD && cardType == ECLCardType.CREDIT;
    
    return 
        isSaleOrRefund &&
        isCreditCardSale && 
        ECLTransactionAuthorizationResult.isApproved(result) && 
        !committed;
    
  }


  /**
   * Copies a non-empty AVS response value from the response to the outcome.
   * 
   * @param response
   * @param result
   */
  private static void applyAvsResponse(
      TransactionResponse response, ECLCardTransactionOutcome result) {

    // Null and empty AVS values are skipped, leaving whatever value the outcome already had.
    String avsResponse = response.ssl_avs_response;
    if (avsResponse != null && !avsResponse.isEmpty())
      result.setAvsResponse(avsResponse);
  }


  /**
   * Flags a declined outcome whose debit response code reports a failed MAC validation.
   * 
   * @param result
   */
  private static void applyMacFailure(ECLEmvCardTransactionOutcome result) {
    // Adds the flag only when both conditions hold: the outcome is plainly DECLINED, and the debit
    // response code maps to MAC_VALIDATION_FAILED. Other decline results, such as
    // CARD_USAGE_EXCEEDED_COUNT, are not flagged.
    if (result.getAuthorizationResult() == 
        ECLTransactionAuthorizationResult.DECLINED &&   
        MacResponseCode.fromCode(result.getDebitResponseCode()) == 
          MacResponseCode.MAC_VALIDATION_FAILED) {
      
      result.addProcessingResponseFlag(
          ECLTransactionProcessingResponseFlag.AUTH_REQUEST_MAC_VALIDATION_FAILED);
    }
  }

  private static void applyTokenErrors(
      final TransactionResponse response, final ECLCardTransactionOutcome result) {

    // A null token response skips the check. Any other text except SUCCESS, in any letter case and
    // including an empty string, marks token generation as failed.
    if ((response.ssl_token_response != null) && 
        !TOKEN_SUCCESS_TEXT.equalsIgnoreCase(response.ssl_token_response)) {
      result.setError(new ECLCommerceError(
          ECLCommerceError.Codes.ECLTransactionTokenGenerationFailure));
    }

    // Card Added or Card Updated, ignoring case, counts as success. Null skips the check, and any
    // other text, including an empty string, sets the store-token error.
    if ((response.ssl_add_token_response != null) 
        && (!CARD_ADDED_TEXT.equalsIgnoreCase(response.ssl_add_token_response)) 
        && (!CARD_UPDATED_TEXT.equalsIgnoreCase(response.ssl_add_token_response))) {
      result.setError(new ECLCommerceError(
          ECLCommerceError.Codes.ECLTransactionStoreTokenFailure));
    }
  }
  
  
  private static void applyExpiryDate(
      TransactionResponse response, ECLCardTransactionOutcome outcome) {

    // The expiry is copied only when the outcome has a non-empty token. The raw ssl_exp_date is
    // used, not the swapped form stored on search rows.
    String token = outcome.getToken();
    if (token != null && !token.isEmpty()) {
      outcome.setTokenExpirationDate(response.ssl_exp_date);
    }
  }
  

  /**
   * @param convergeCode
   * @return Commerce error code mapped to passed Converge code.
   */
  private static ECLCommerceError.Codes mapConvergeCode(
      ECLConvergeError.Codes convergeCode) {
    
    // Groups server error codes into commerce error codes, with each case list sharing one target.
    // Codes with no case fall out of the switch into the generic failure at the end.
    switch(convergeCode) {
      
      case GatewayNotResponding:
      case TimeOut:
      case AdapterError:
      case GatewayError:
      case SystemUnavailable:
        // Connectivity and availability problems share one transport failure code.
        return ECLCommerceError.Codes.ECLTransportCommunicationFailure;
      
      case MidNotSupplied:
      case PinInvalid:
      case PinMissing:
      case MidOrUserIdInvalid:
      case CredentialsInvalid:
      case UserIdMissing:
      case InvalidCredentials:
        // Merchant id, user id, PIN and credential problems all map to a single
        // invalid-credentials code.
        return ECLCommerceError.Codes.ECLTransactionInvalidCredentials;
      
      case HttpNotAllowed:
      case Denied:
      case NotPermitted:
      case HttpReferrerInvalid:
      case KeyedCheckIsNotAllowedForThisTerminal:
        // Requests refused for this account or terminal.
        return ECLCommerceError.Codes.ECLTransactionInvalidTransactionForAccount;
      
      case EmailInvalid:
        return ECLCommerceError.Codes.ECLTransactionEmailInvalid;
        
      case Cvv2Missing:
      case Cvv2NoData:
        return ECLCommerceError.Codes.ECLTransactionMissingCvv2;
        
      case MissingField:
        return ECLCommerceError.Codes.ECLTransactionRequestBad;
        
      case InvalidType:
      case ReceiptUrlMissing:
      case InvalidInstallmentID:
      case InvalidRecurringID:
      case InvalidInstallmentNumber:
      case InvalidPaymentDate:
      case InvalidBillingCycle:
      case InvalidImageData:
      case InvalidKeyPointer:
      case InvalidField:
      case MinimumLengthError:
      case MissingMACValue:
      case MICRDataAndImageMismatch:
      case InvalidMICRData:
      case InvalidVoucherNumber:
      case InvalidEGCTenderType:
      case InvalidEGCTransactionType:
      case SurchargeInvalid:
      case AccountTypeInvalid:
      case TaxInvalid:
      case FieldTooLarge:
      case InvalidBatchFileExtension:
      case InvalidBatchFileFormat:
      case InvalidBatchFileName:
      case MissingBatchFile:
      case InvalidResponseFileName:
      case MissingResponseFileName:
      case InvalidTip:
      case EndOfMonthAndNextPaymentDateCombinationMismatch:
      case SwipeDataIsNotAllowedForThisMarketSegment:
      case ExceededThe10MinutesWindow:
      case InvalidTransactionID:
      case HalfOfMonthAndNextPaymentDateCombinationMismatch:
      case InvalidHalfOfMonthValue:
      case InvalidEndOfMonthValue:
      case InvalidResponseFileLength:
      case InvalidFieldsInTheBatchFile:
      case FileAlreadyImported:
      case InvalidTransactionTypePresentInBatchFile:
      case InvalidBatchImportRequest:
      case MissingTravelInformation:
      case TransactionCurrencyMismatch:
      case InvalidTravelInformation:
      case TransactionTimeExceeded:
      case InvalidCountryCode:
      case InvalidAmount:
      case InvalidBINOverrideValue:
      case InvalidDBAName:
      case ValueForSsl_xidIsRequired:
      case ValuesForSsl_3dsecure_valueAndSsl_xidAreRequired:
      case MasterPassIsNotSetupForThisTerminal:
      case EmvNotAllowedForThisCardType:
      case InvalidPOSEntryModeCardDataCombination:
      case InvalidMerchantIPAddress:
      case InvalidMobileIndicator:
      case MissingCheckHolderInformation:
      case InvalidCheckNumber:
      case InvalidBankRoutingNumber:
      case InvalidBankAccountNumber:
      case InvalidAgreementIndicatorValue:
      case InvalidBankAccountTypeValue:
      case RequestExceedsBalance:
      case CardAlreadyActive:
      case InvalidCardType:
      case InvalidRequest:
        // Many request validation codes share this one invalid-request result. FieldTooLarge is
        // listed here but never reaches this switch, because mapConvergeCodeWithField returns its
        // own result for it. InvalidField arrives here only when its text does not name
        // ssl_tip_amount.
        return ECLCommerceError.Codes.ECLTransactionInvalidTransactionRequest;
      
      case InvalidCardInformation:
      case DeclinedInvalidCard:
        return ECLCommerceError.Codes.ECLCardReaderCardDataInvalid;
      case PanInvalid:
        return ECLCommerceError.Codes.ECLTransactionInvalidCardNumber;
      case ExpiryInvalid:
        return ECLCommerceError.Codes.ECLTransactionInvalidExpiry;
      
      case MissingPinData:
        return ECLCommerceError.Codes.ECLTransactionRequiresPin;
        
      case InvalidCVV2Value:
      case InvalidCVV2IndicatorValue:
        return ECLCommerceError.Codes.ECLTransactionInvalidCvv2;
        
      case InvalidCardPresentIndicator:
        return ECLCommerceError.Codes.ECLTransactionInvalidCardPresentIndicator;
        
      case SignatureAlreadyInSystem:
      case SignatureIsNotAllowedForThisMarketSegment:
      case SignatureImageExceedsSizeLimitation:
      case SignatureNotAllowedForCard:
        // Server-side rejections of a signature, kept apart from the format problems below.
        return ECLCommerceError.Codes.ECLTransactionSignatureServerRejected;
        
      case SignatureFormatInvalid:
      case SignatureTypeInvalid:
        return ECLCommerceError.Codes.ECLUnsupportedSignatureFormat;
        
      // Track data errors share the card-data-invalid target used for invalid card information
      // above.
      case InvalidTrackData:
      case InvalidTrack2Data:
        return ECLCommerceError.Codes.ECLCardReaderCardDataInvalid;
        
      case InvalidToken:
        return ECLCommerceError.Codes.ECLTransactionInvalidToken;
        
      case AmountInvalid:
      case CashBackAmountInvalid:
      case RefundExcessive:
        return ECLCommerceError.Codes.ECLTransactionAmountInvalid;
        
      case TransactionCurrencyIsNotAllowedForThisTerminal:
      case UnsupportedTransactionCurrency:
      case InvalidTransactionCurrency:
      case TransactionCurrencyIsNotAllowedForThisCardType:
        return ECLCommerceError.Codes.ECLTransactionUnsupportedCurrency;   
      
      case InvalidSearchCriteria:
      case InvalidSearchDate:
      case InvalidSearchCardBrand:
      case InvalidSearchCardType:
      case InvalidSearchAmount:
      case InvalidSearchTransaction:
        return ECLCommerceError.Codes.ECLTransactionSearchRequestBad;
      
      case EmailIsNotSetupForThisTerminal:
        return ECLCommerceError.Codes.ECLTransactionEmailNotConfigured;
        
      case ManualTransactionDeclined:
      case DeclinedPleaseRetryXXXX:
      case DeclinedCVV2:
      case DeclinedCallRef:
      case DeclinedCallAuthCenter:
      case DeclinedSeqErrPlsCall:
      case DeclinedServNotAllowed:
      case DeclinedRecordNotFound:
      case DeclinedNotOnFile:
      case DeclinedMustSettleMMDD:
      case DeclinedInvalidVoidData:
      case DeclinedInvalidTermID2:
      case DeclinedInvalidTermID1:
      case DeclinedInvalidTermID:
      case DeclinedIncorrectPIN:
      case DeclinedExpiredCard:
      case DeclinedReqExceedsBal:
      case DeclinedHelp:
      case Declined:
      case DeclinedApplTypeError:
      case DeclinedAmountError:
      case DeclinedPickUpCard:
      case DeclinedInvalidRecordNumberInResponse:
      case DeclinedInvalidLRCInResponse:
      case DeclinedInvalidResponse:
      case DeclinedInvalidLRC:
      case DeclinedInvalidPacket:
      case DeclinedInvalidRegKey:
        // Every decline code maps to the single declined error. The specific code stays available
        // in the ECLConvergeError that buildError attaches.
        return ECLCommerceError.Codes.ECLTransactionDeclined;
    }  
    
    // Fallback for any code without a case above.
    return ECLCommerceError.Codes.ECLTransactionFailure;
  }
  
  
  /**
   * @param convergeCode
   * @param txt
   * @return Commerce error code mapped to passed Converge code.
   */
  private static ECLCommerceError.Codes mapConvergeCodeWithField(
      ECLConvergeError.Codes convergeCode, String txt) {

    // Searches the error text for field names to pick a more specific code, using a case-sensitive
    // substring test. Example: InvalidField with text naming ssl_tip_amount gives tip-not-allowed,
    // while InvalidField naming another field falls through to the plain mapping.
    if (convergeCode == ECLConvergeError.Codes.InvalidField 
        && txt != null 
        && txt.contains("ssl_tip_amount")) {

      return ECLCommerceError.Codes.ECLTransactionTipNotAllowedForAccount;
    }

    // The description check comes first, so a FieldTooLarge message naming both ssl_description
    // and ssl_avs_zip maps to the description limit.
    if (convergeCode == ECLConvergeError.Codes.FieldTooLarge 
        && txt != null 
        && txt.contains("ssl_description")) {

      return ECLCommerceError.Codes.ECLTransactionDescriptionLimitExceeded;
    }

    // Every FieldTooLarge returns from this block. The zip field is tested before the address,
    // then the merchant transaction id; null text or no recognized name gives the generic
    // field-too-long code.
    if (convergeCode == ECLConvergeError.Codes.FieldTooLarge) {

      if (txt != null) {

        if (txt.contains("ssl_avs_zip")) {

          return ECLCommerceError.Codes.ECLTransactionAvsZipCharLimitExceeded;
        }

        if (txt.contains("ssl_avs_address")) {

          return ECLCommerceError.Codes.ECLTransactionAvsAddressCharLimitExceeded;
        }
        
        if (txt.contains("ssl_merchant_txn_id")) {

          return ECLCommerceError.Codes.ECLTransactionMerchantReferenceIdCharLimitExceeded;
        }
      }
      return ECLCommerceError.Codes.ECLTransactionFieldTooLong;
    }
    // All other codes, and InvalidField without the tip field, use the plain mapping.
    return mapConvergeCode(convergeCode);
  }


  /**
   * Build ECLCommerceError.
   * 
   * @param errorNumber
   * @param message
   * @return the error, or null if the error number is 0
   */
  
  public static ECCError buildError(int errorNumber, String message) {
    // Zero means no error and gives null, so callers can pass the raw number straight from the
    // response.
    if (errorNumber == 0) return null;  
    
    // The number is converted once and used twice: for the mapped commerce code, and in the single
    // ECLConvergeError attached to the result, which also keeps the message text.
    ECLConvergeError.Codes convergeCode = ECLConvergeError.Codes.fromCode(errorNumber);
    
    return ECLCommerceError.create(
        mapConvergeCodeWithField(convergeCode, message),
        Collections.<ECLConvergeError>singletonList(new ECLConvergeError(convergeCode, message)));
  }


  /**
   * Keys are the toString text of each ResponseCodeConstants entry, compared with upper-cased
   * result messages. Several messages share one result; for example, the four approval variants
   * and the success text all map to APPROVED. HashMap.put replaces the value on a repeated key, so
   * a key entered twice keeps its last value.
   */
  private static void populateApprovalResults() {
    approvalResultsByMessage.put(
        ResponseCodeConstants.CARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY5270.toString(), 
        ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL.toString(),
        ECLTransactionAuthorizationResult.APPROVED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL2.toString(),
        ECLTransactionAuthorizationResult.APPROVED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL3.toString(),
        ECLTransactionAuthorizationResult.APPROVED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL4.toString(),
        ECLTransactionAuthorizationResult.APPROVED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_SUCCESS.toString(),
        ECLTransactionAuthorizationResult.APPROVED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_CANNOT_CONVERT.toString(),
        ECLTransactionAuthorizationResult.DECLINED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_T4.toString(),
        ECLTransactionAuthorizationResult.DECLINED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED.toString(),
        ECLTransactionAuthorizationResult.DECLINED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_ERROR.toString(),
        ECLTransactionAuthorizationResult.DECLINED);
    
    // Partial approvals get their own result, which resolveResponseCode and applyDeclineOverride
    // treat differently from APPROVED.
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_PARTIAL_APPROVAL.toString(),
        ECLTransactionAuthorizationResult.PARTIALLY_APPROVED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_PARTIAL_APPROVAL2.toString(),
        ECLTransactionAuthorizationResult.PARTIALLY_APPROVED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_N7_DECLINE_CVV2.toString(),
        ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_PICK_UP_CARD.toString(),
        ECLTransactionAuthorizationResult.CARD_BLACKLISTED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_AMOUNT_ERROR.toString(),
        ECLTransactionAuthorizationResult.AMOUNT_ERROR);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_AMT_OVER_SVC.toString(),
        ECLTransactionAuthorizationResult.AMOUNT_TOO_LARGE);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_APPL_TYPE_ERROR.toString(),
        ECLTransactionAuthorizationResult.APPL_TYPE_ERROR);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_APPL_TYPE_ERROR.toString(),
        ECLTransactionAuthorizationResult.APPL_TYPE_ERROR);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_HELP.toString(),
        ECLTransactionAuthorizationResult.SYSTEM_ERROR);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_EXPIRED_CARD.toString(),
        ECLTransactionAuthorizationResult.EXPIRED_CARD);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_INCORRECT_PIN.toString(),
        ECLTransactionAuthorizationResult.INCORRECT_PIN);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_DUP_CHECK_NBR.toString(),
        ECLTransactionAuthorizationResult.DUPLICATE_CHECK_NUMBER);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CARD.toString(),
        ECLTransactionAuthorizationResult.INVALID_CARD);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CAVV.toString(),
        ECLTransactionAuthorizationResult.INVALID_CAVV);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_TERM_ID.toString(),
        ECLTransactionAuthorizationResult.UNKNOWN_TERMINAL);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_INVLD_RT_NBR.toString(),
        ECLTransactionAuthorizationResult.INVALID_ROUTING_NUMBER);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_TERM_ID_1.toString(),
        ECLTransactionAuthorizationResult.UNKNOWN_MERCHANT);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_TERM_ID_2.toString(),
        ECLTransactionAuthorizationResult.INVALID_SERVICE_ENTITLEMENT_NUMBER);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_VOID_DATA.toString(),
        ECLTransactionAuthorizationResult.INVALID_DATA);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_MAX_MONTHLY_VOL.toString(),
        ECLTransactionAuthorizationResult.MAXIMUM_VOLUME_REACHED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_MICR_ERROR_MICR.toString(),
        ECLTransactionAuthorizationResult.MICR_READ_ERROR);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_MUST_SETTLE_MMDD.toString(),
        ECLTransactionAuthorizationResult.OPEN_BATCH_TOO_OLD);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_NETWORK_ERROR.toString(),
        ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY.toString(),
        ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_RECORD_NOT_FOUND.toString(),
        ECLTransactionAuthorizationResult.SYSTEM_ERROR);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_REQ_EXCEEDS_BAL.toString(),
        ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_LIMITS);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_REQ_EXCEEDS_BAL2.toString(),
        ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_LIMITS);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_SEQ_ERR_PLS.toString(),
        ECLTransactionAuthorizationResult.SEQUENCE_ERROR);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_SERV_NOT_ALLOWED.toString(),
        ECLTransactionAuthorizationResult.INVALID_SERVICE);

    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_TOO_MANY_CHECKS.toString(),
        ECLTransactionAuthorizationResult.EXCEEDED_NUMBER_OF_CHECKS);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_CALL_AUTH_CENTER.toString(),
        ECLTransactionAuthorizationResult.ISSUER_NEEDS_TO_BE_CONTACTED);
    
    // This exact entry and the prefix check in resolveResultMessage give the same result, so the
    // exact form and longer forms of this message agree.
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_CALL_REF.toString(),
        ECLTransactionAuthorizationResult.DECLINED_CONTACT_SUPPORT_CENTER);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_BY_CARD.toString(),
        ECLTransactionAuthorizationResult.DECLINED_BY_CARD);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_EMV_POST_AUTH_ERROR.toString(),
        ECLTransactionAuthorizationResult.EMV_POST_AUTH_ERROR);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_COMMUNICATION_ERROR.toString(),
        ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AUTHORIZATION_RESPONSE_EXCEEDS_AMOUNT_LIMIT.toString(),
        ECLTransactionAuthorizationResult.AMOUNT_TOO_LARGE);
    
    /* Gift Card Responses */
    approvalResultsByMessage.put(
        ResponseCodeConstants.GIFTCARD_AUTHORIZATION_RESPONSE_ALREADY_ACTIVE.toString(),
        ECLTransactionAuthorizationResult.CARD_ALREADY_ACTIVE);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.GIFTCARD_AUTHORIZATION_RESPONSE_MAX_REACHED.toString(),
        ECLTransactionAuthorizationResult.MAXIMUM_AMOUNT_LOADED_ON_CARD);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.GIFTCARD_AUTHORIZATION_RESPONSE_NON_RELOADABLE.toString(),
        ECLTransactionAuthorizationResult.CARD_NOT_RELOADABLE);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.GIFTCARD_AUTHORIZATION_RESPONSE_TRAN_NOT_ALLOWED.toString(),
        ECLTransactionAuthorizationResult.TRANSACTION_NOT_ALLOWED);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.GIFTCARD_AUTHORIZATION_RESPONSE_INVLD_TRAN_TYPE.toString(),
        ECLTransactionAuthorizationResult.INVALID_TRANSACTION_TYPE);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.GIFTCARD_AUTHORIZATION_RESPONSE_CARD_NOT_ACTIVE.toString(),
        ECLTransactionAuthorizationResult.CARD_NOT_ACTIVE);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.GIFTCARD_AUTHORIZATION_RESPONSE_DUPLICATE_TRAN.toString(),
        ECLTransactionAuthorizationResult.DUPLICATE_TRANSACTION);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.GIFTCARD_AUTHORIZATION_RESPONSE_INVALID_BATCH_ID.toString(),
        ECLTransactionAuthorizationResult.INVALID_BATCH_ID);
    
    approvalResultsByMessage.put(
        ResponseCodeConstants.GIFTCARD_AUTHORIZATION_RESPONSE_INVALID_TENDER.toString(),
        ECLTransactionAuthorizationResult.INVALID_TENDER);
    
    // An AVS mismatch message gets its own result instead of a generic decline.
    approvalResultsByMessage.put(
        ResponseCodeConstants.CREDITCARD_AVS_MISMATCH.toString(),
        ECLTransactionAuthorizationResult.AVS_MISMATCH);
  }
  
  
  /**
   * Debit sale, signature and tip update codes all count as SALE, and force maps to FORCED_SALE.
   * Codes not entered here become UNKNOWN in toTransactionType.
   */
  private static void populateTransactionTypes() {
    transactionTypesByCode.put(
        ConvergeResponseTransactionType.PREAUTHORIZATION.toString(), 
        ECLTransactionType.PRE_AUTH);
    
    transactionTypesByCode.put(
        ConvergeResponseTransactionType.RETURN.toString(), 
        ECLTransactionType.REFUND);
    
    transactionTypesByCode.put(
        ConvergeResponseTransactionType.SALE.toString(), 
        ECLTransactionType.SALE);
    
    transactionTypesByCode.put(
        ConvergeResponseTransactionType.DEBIT_SALE.toString(), 
        ECLTransactionType.SALE);
    
    transactionTypesByCode.put(
        ConvergeResponseTransactionType.SIGNATURE.toString(), 
        ECLTransactionType.SALE);
    
    transactionTypesByCode.put(
        ConvergeResponseTransactionType.UPDATE_TIP.toString(), 
        ECLTransactionType.SALE);
    
    transactionTypesByCode.put(
        ConvergeResponseTransactionType.FORCE.toString(), 
        ECLTransactionType.FORCED_SALE);
    
    transactionTypesByCode.put(
        ConvergeResponseTransactionType.VOID.toString(), 
        ECLTransactionType.VOID);
  }
  
  
  /**
   * Keys are upper case, matching the upper-casing in toTransactionState. Only STL counts as
   * committed; PEN is a separate partially committed state.
   */
  private static void populateTransactionStates() {
    transactionStatesByCode.put("STL", ECLTransactionState.COMMITTED);
    transactionStatesByCode.put("OPN", ECLTransactionState.UNCOMMITTED);
    transactionStatesByCode.put("PEN", ECLTransactionState.PARTIALLY_COMMITTED);
    transactionStatesByCode.put("HLD", ECLTransactionState.HOLD);
    transactionStatesByCode.put("VOD", ECLTransactionState.VOID);
    transactionStatesByCode.put("REV", ECLTransactionState.UNDER_REVIEW);
    transactionStatesByCode.put("PST", ECLTransactionState.FAILED_DUE_TO_POST_AUTH_RULE);
    transactionStatesByCode.put("FPR", ECLTransactionState.FAILED_DUE_TO_FRAUD_PREVENTION);
    transactionStatesByCode.put("PRE", ECLTransactionState.FAILED_DUE_TO_PRE_AUTH_RULE);
  }

  
  /**
   * Full upper-case names come first, then short forms. Both forms of a scheme map to the same
   * enum value, so either spelling in a response resolves to the same scheme.
   */
  private static void populateCardSchemes() {    
    cardSchemesByName.put("JCB", ECLCardTenderScheme.JCB);
    cardSchemesByName.put("MBNA", ECLCardTenderScheme.MBNA);
    cardSchemesByName.put("VISA", ECLCardTenderScheme.VISA);
    cardSchemesByName.put("DINERS CLUB", ECLCardTenderScheme.DINERS);
    cardSchemesByName.put("DISCOVER", ECLCardTenderScheme.DISCOVER);
    cardSchemesByName.put("AMERICAN EXPRESS", ECLCardTenderScheme.AMEX);
    cardSchemesByName.put("FENTERIO GIFT CARD", ECLCardTenderScheme.GIFT_CARD);
    cardSchemesByName.put("MASTERCARD", ECLCardTenderScheme.MASTERCARD);
    cardSchemesByName.put("UNIONPAY", ECLCardTenderScheme.CHINA_UNION_PAY);
    cardSchemesByName.put("PAYPAL", ECLCardTenderScheme.PAYPAL);
    
    /* abbreviated scheme names */
    cardSchemesByName.put("DC", ECLCardTenderScheme.DINERS);
    cardSchemesByName.put("DISC", ECLCardTenderScheme.DISCOVER);
    cardSchemesByName.put("EGC", ECLCardTenderScheme.GIFT_CARD);
    cardSchemesByName.put("AMEX", ECLCardTenderScheme.AMEX);
    cardSchemesByName.put("MC", ECLCardTenderScheme.MASTERCARD);
    cardSchemesByName.put("UP", ECLCardTenderScheme.CHINA_UNION_PAY);
    cardSchemesByName.put("PP", ECLCardTenderScheme.PAYPAL);
    
  }
  
  
  /**
   * @param r "Y", "N" or another value
   * @return YES, NO or UNKNOWN
   */
  public static ECLTriState parseTriState(String r) {
    // Unlike isYes, matching here is exact and case-sensitive: lower-case y or n give UNKNOWN, as
    // do null, empty and any other text.
    if (r == null || r.isEmpty()) return ECLTriState.UNKNOWN;
    if (r.equals("Y")) return ECLTriState.YES;
    if (r.equals("N")) return ECLTriState.NO;

    return ECLTriState.UNKNOWN;
  }


  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static TransactionSearchPropertyAvailability createSearchResultPlus() {
    // Loads the optional subclass by name without initializing it, then creates it through its
    // no-argument constructor. Any failure, from a missing class to a constructor that throws, is
    // swallowed and gives null, so the caller falls back to the base type.
    try {
      Class cls = Class.forName("com.fenterio.commerce.ECLConvergeTransactionSearchResultPlus", 
          false, ResponseMapper.class.getClassLoader());
      if (cls != null) {
        return (TransactionSearchPropertyAvailability) cls.getDeclaredConstructor().newInstance();
      }
    } catch (Exception e) {
      // optional class is not available
    }
    
    return null;
  }


  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static void applyLineItems(TransactionSearchPropertyAvailability result,
      ConvergeEmvResponse c, ECLCurrencyCode currencyCode) {
    // Both optional classes must load, and c must be an instance of the richer response class.
    // Then setLineItems is called on the result with the response and the currency. Any exception,
    // including a failed cast when the result is only the base type, is swallowed and leaves line
    // items unset.
    try {
      Class rplusClass = Class.forName("com.fenterio.commerce.ECLConvergeTransactionSearchResultPlus", 
          false, ResponseMapper.class.getClassLoader());
      if (rplusClass != null) {
        Class cplusClass = Class.forName("com.fenterio.commerce.ConvergeEmvResponsePlus", 
            false, ResponseMapper.class.getClassLoader());
        // isInstance guards the cast, so a plain response skips the call without throwing.
        if (cplusClass != null && cplusClass.isInstance(c)) {
          Method applyLineItemsMethod = rplusClass.getDeclaredMethod(
              "setLineItems", cplusClass, ECLCurrencyCode.class);
          // Receives the same currency already chosen for the row's other amounts.
          applyLineItemsMethod.invoke(rplusClass.cast(result), cplusClass.cast(c), currencyCode);
        }
      }
    } catch (Exception e) {
      // optional classes are not available
    }
  }
}
