/*
 * Turns the outcome of a custom request sent through SoftPosService into exactly one report to the
 * captured CustomRequestListener. Every ResultListener2 callback, and the public dispatch method,
 * forwards to handleCallback with a selector and its arguments. The remainder of that selector
 * against a runtime value picks one of three branches: an internal-error branch, a server-error
 * branch, or a response branch. The response branch parses JSON, finds a list of DataField entries
 * and, when a transaction payload is present, records history in SessionManager. It then sends
 * auth data, starts a transaction on the manager, or returns the parsed result. Otherwise it
 * builds a TransactionResult from the fields or parses the whole response into the requested
 * class.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.enums.SCAType;
import com.pelriren.softpos.interfaces.CustomRequestListener;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.results.CardInfo;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import orion.acquila.libra.support.RegisterResponseHandler;
import orion.acquila.libra.support.SessionManager;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.DataField;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.ResponseErrorParser;
import orion.acquila.libra.support.DataCodec;
import orion.acquila.libra.support.Bootstrapper;
import orion.acquila.libra.support.EmvElementList;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.TransactionInfo3;
import orion.acquila.libra.support.TransactionManager2;
import orion.acquila.libra.support.ResultListener2;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.TransactionRequest2;
import orion.acquila.libra.support.KeySeed;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeededRandom;

/**
 * Listener created per custom request: the enclosing service, the requested response class and the
 * caller's listener are captured once and read on every callback.
 */
class SoftPosService$8 implements ResultListener2 {
   /**
    * Enclosing service, reached through its access$200, access$600 and access$000 accessors to get
    * the transaction manager and helpers.
    */
   final SoftPosService this$0;
   /**
    * Target class for Moshi parsing; comparing it with TransactionResult, Void and String decides
    * which response path runs.
    */
   final Class val$responseClassType;
   /**
    * Sole receiver of results and errors; every branch that reports anything reports here, through
    * either onGetCustomResponse or onCustomRequestError.
    */
   final CustomRequestListener val$customRequestListener;

   SoftPosService$8(final SoftPosService this$0, final Class responseClassType, final CustomRequestListener customRequestListener) {
      this.this$0 = this$0;
      this.val$responseClassType = responseClassType;
      this.val$customRequestListener = customRequestListener;
   }

   /**
    * Central switch for all callbacks; every path returns null, so the Object return type only
    * matters to dispatch callers.
    */
   private Object handleCallback(int selector, Object... args) {
      // The selector is reduced against a runtime value to pick the callback branch
      int action = selector % (PcgRandom.nextInt() ^ 0xeaea77f8);
      // Only remainders 299, 546 and 1002 do work; any other value, including a negative remainder
      // from a negative selector, reaches default and returns null. If the divisor works out to
      // zero, the % operator throws ArithmeticException.
      switch (action) {
      // Arguments are read as (InternalErrorCodes, String), matching onInternalError; only the
      // code and message are set, with no internal code or sub-code.
      case 299: {
         InternalErrorCodes errorCode = (InternalErrorCodes) args[0];
         String errorMessage = (String) args[1];
         SoftPosError error = new SoftPosError();
         error.setErrorCode(errorCode);
         error.setInternalErrorMessage(errorMessage);
         this.val$customRequestListener.onCustomRequestError(error);
         return null;
      }
      // Arguments are read as a single response object, matching onResult; any exception thrown
      // inside the try below is reported as E100.
      case 546: {
         Object response = args[0];

         // Builds the currency key, which is used only when the amount or currency must be
         // recovered from the custom message further down.
         short currencySeed = (short) (SeededRandom.nextInt() ^ 0x2e40);
         int[] currencyChars = new int[12];
         CharCursor currencyCursor = new CharCursor("");
         int currencyLength = 0;
         while (currencyCursor.hasNext()) {
            int ch = currencyCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            // Each character is shifted down by twice the seed plus its position through the codec
            // chosen for it; with seed 5 at position 2 the code drops by 12.
            currencyChars[currencyLength] = codec.increment(code - (currencySeed + currencySeed + currencyLength));
            currencyLength++;
         }
         String currencyKey = new String(currencyChars, 0, currencyLength);

         // Key of the JSON member that holds the DataField list; if the member is absent, the
         // generic class-based path at the end of the try runs.
         int fieldsMask = SeedStream.nextInt3();
         String fieldsKey = RegisterResponseHandler.decodeString("",
               (short) ((~fieldsMask | 0xffff9487) & (fieldsMask | 0x6b78)));

         StringBuilder builder = new StringBuilder();
         // A log line is built and written at wtf level before any parsing, so it appears for
         // every response that reaches this branch.
         short logSeed = (short) (ScrambledRandom.nextInt2() ^ 0xffff828b);
         int logMask = ScrambledRandom.nextInt2();
         short logOffset = (short) ((~logMask | 0x5427) & (logMask | 0xffffabd8));
         int[] logChars = new int[18];
         CharCursor logCursor = new CharCursor("");
         int logLength = 0;
         while (logCursor.hasNext()) {
            int ch = logCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            logChars[logLength] = codec.increment(codec.decrement(ch) - (logSeed + logLength) - logOffset);
            logLength++;
         }
         SoftPosLogger.wtf(builder.append(new String(logChars, 0, logLength)).toString());

         try {
            // JSON parsing is attempted only for a non-empty, valid JSON object text; arrays and
            // invalid text skip to the class-based path. A whitespace-only response makes
            // charAt(0) throw, which the catch turns into E100.
            if (!response.toString().equals("") && response.toString().trim().charAt(0) != '['
                  && SoftPosService.isJSONValid(response.toString())) {
               JSONObject json = new JSONObject(response.toString());
               // A new Moshi instance and list adapter are built for each response; nothing is
               // cached between calls.
               JsonAdapter<List<DataField>> fieldsAdapter = new Moshi.Builder().build()
                     .adapter(Types.newParameterizedType(List.class, DataField.class));
               if (json.has(fieldsKey)) {
                  List<DataField> fields = fieldsAdapter.fromJson(json.get(fieldsKey).toString());

                  // Looks for the field that carries the transaction payload
                  String transactionJson = null;
                  // Scans the fields in order; the first whose value equals the transaction key,
                  // ignoring case, supplies its tag as the payload, and later matches are ignored.
                  Iterator<DataField> iterator = fields.iterator();
                  while (iterator.hasNext()) {
                     DataField field = iterator.next();
                     String fieldName = field.getValue();
                     // The key is rebuilt on every iteration with fresh draws from MersenneRandom,
                     // so the comparison depends on those draws each time.
                     int transactionMaskA = MersenneRandom.nextInt();
                     short transactionSeed = (short) ((~transactionMaskA | 0xffffe56b) & (transactionMaskA | 0x1a94));
                     int transactionMaskB = MersenneRandom.nextInt();
                     short transactionOffset = (short) (~transactionMaskB & 0xa0c | ~0xa0c & transactionMaskB);
                     int[] transactionChars = new int[4];
                     CharCursor transactionCursor = new CharCursor("");
                     int transactionLength = 0;
                     while (transactionCursor.hasNext()) {
                        int ch = transactionCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        transactionChars[transactionLength] = codec.increment(
                              codec.decrement(ch) - (transactionSeed + transactionLength) + transactionOffset);
                        transactionLength++;
                     }
                     String transactionKey = new String(transactionChars, 0, transactionLength);
                     if (fieldName.equalsIgnoreCase(transactionKey)) {
                        transactionJson = field.getTag();
                        break;
                     }
                  }

                  // A null or empty payload skips the whole transaction flow and falls through to
                  // the fallback block below.
                  if (transactionJson != null && !transactionJson.equalsIgnoreCase("")) {
                     Moshi moshi = new Moshi.Builder().build();
                     // For TransactionResult the payload alone is parsed; any other class is
                     // parsed from the full response text instead.
                     Object parsed = moshi.adapter(this.val$responseClassType)
                           .fromJson(this.val$responseClassType != TransactionResult.class ? (String) response : transactionJson);
                     // EMV elements always come from the full response and feed both the auth
                     // request and the SCA resolution below.
                     EmvElementList elements = moshi.adapter(EmvElementList.class).fromJson((String) response);
                     TransactionResult result;
                     // A typed result exists only when TransactionResult was requested; every
                     // later step reads amount, currency, card type and refusal code from it.
                     if (this.val$responseClassType == TransactionResult.class) {
                        result = (TransactionResult) parsed;
                     } else {
                        result = null;
                     }
                     long amount = result.getAmount();

                     // The amount key is looked up twice: here, to repair a missing amount, and
                     // again when the amount for the transaction request is read.
                     int amountMask = ScrambledRandom.nextInt2();
                     short amountSeed = (short) ((~amountMask | 0x7d4c) & (amountMask | 0xffff82b3));
                     int[] amountChars = new int[6];
                     CharCursor amountCursor = new CharCursor("");
                     int amountLength = 0;
                     while (amountCursor.hasNext()) {
                        int ch = amountCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        amountChars[amountLength] = codec.increment(amountSeed + amountSeed + amountSeed + amountLength + code);
                        amountLength++;
                     }
                     String amountKey = new String(amountChars, 0, amountLength);

                     // Amount and currency fall back to the custom message when missing
                     if (amount == -1L || result.getCurrencyCode() == null) {
                        // A value found in the custom message is parsed with Long.parseLong, so a
                        // non-numeric string throws and is reported as E100.
                        if (result.getCustomMessage().get(amountKey) != null) {
                           result.setAmount(Long.parseLong((String) result.getCustomMessage().get(amountKey)));
                        }
                        if (result.getCustomMessage().get(currencyKey) != null) {
                           result.setCurrencyCode((String) result.getCustomMessage().get(currencyKey));
                        }
                     }
                     // With no EMV elements the callback ends here without calling the listener at
                     // all, even though the result was already parsed.
                     if (elements == null) {
                        return null;
                     }
                     Map<String, String> customMessage = result.getCustomMessage();
                     // A missing custom message is replaced by an empty local map so the lookups
                     // below return null instead of throwing; the result itself keeps its null
                     // map.
                     if (customMessage == null) {
                        customMessage = new HashMap<>();
                     }
                     SessionManager session = SessionManager.getInstance();

                     // Five keys are built in turn, each in a different way, and their looked-up
                     // values, any of which may be null, go into TransactionInfo3 in this order.
                     int firstMask = ScrambledRandom.nextInt2();
                     String firstInfoKey = Bootstrapper.decode("", (short) (~firstMask & ~0x625a | 0x625a & firstMask));
                     String firstInfo = customMessage.get(firstInfoKey);

                     int secondMask = KeySeed.nextInt();
                     short secondSeed = (short) ((~secondMask | 0xffffff72) & (secondMask | 0x8d));
                     int[] secondChars = new int[10];
                     CharCursor secondCursor = new CharCursor("");
                     int secondLength = 0;
                     while (secondCursor.hasNext()) {
                        int ch = secondCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        secondChars[secondLength] = codec.increment(secondSeed + secondSeed + secondLength + code);
                        secondLength++;
                     }
                     String secondInfoKey = new String(secondChars, 0, secondLength);
                     String secondInfo = customMessage.get(secondInfoKey);

                     int thirdMask = SeededRandom.nextInt();
                     short thirdSeed = (short) ((~thirdMask | 0xffffac8d) & (thirdMask | 0x5372));
                     int[] thirdChars = new int[10];
                     CharCursor thirdCursor = new CharCursor("");
                     int thirdLength = 0;
                     while (thirdCursor.hasNext()) {
                        int ch = thirdCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        thirdChars[thirdLength] = codec.increment(
                              codec.decrement(ch) - (~thirdLength & thirdSeed | ~thirdSeed & thirdLength));
                        thirdLength++;
                     }
                     String thirdInfoKey = new String(thirdChars, 0, thirdLength);
                     String thirdInfo = customMessage.get(thirdInfoKey);

                     short fourthSeed = (short) (SeededRandom.nextInt() ^ 0x618a);
                     int[] fourthChars = new int[15];
                     CharCursor fourthCursor = new CharCursor("");
                     int fourthLength = 0;
                     while (fourthCursor.hasNext()) {
                        int ch = fourthCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        // KeyTable.keys is indexed by position modulo its length, so keys longer
                        // than the table reuse its entries cyclically.
                        short tableKey = KeyTable.keys[fourthLength % KeyTable.keys.length];
                        int shifted = fourthSeed + fourthLength;
                        fourthChars[fourthLength] = codec.increment(code - ((tableKey | shifted) & (~tableKey | ~shifted)));
                        fourthLength++;
                     }
                     String fourthInfoKey = new String(fourthChars, 0, fourthLength);
                     String fourthInfo = customMessage.get(fourthInfoKey);

                     int fifthMaskA = SeedSource.randomInt();
                     int fifthMaskB = SeedSource.randomInt();
                     String fifthInfoKey = StringDecryptor.getHexDecodedString("",
                           (short) (~fifthMaskA & ~0x634b | 0x634b & fifthMaskA),
                           (short) ((~fifthMaskB | 0x10f4) & (fifthMaskB | 0xffffef0b)));
                     String fifthInfo = customMessage.get(fifthInfoKey);
                     // Transaction history is stored on the SessionManager singleton before the
                     // outcome is decided, so it is recorded for the auth, PIN and plain paths
                     // alike.
                     session.setTransactionHistory(new TransactionInfo3(firstInfo, secondInfo, thirdInfo, fourthInfo, fifthInfo));
                     // A null refusal code makes equalsIgnoreCase throw below, ending in E100
                     // rather than a normal result.
                     String refusalCode = result.getRefusalCode();

                     int authMaskA = KeySeed.nextInt();
                     short authSeed = (short) ((~authMaskA | 0xffff9683) & (authMaskA | 0x697c));
                     int authMaskB = KeySeed.nextInt();
                     short authStep = (short) ((~authMaskB | 0xffffee58) & (authMaskB | 0x11a7));
                     int[] authChars = new int[2];
                     CharCursor authCursor = new CharCursor("");
                     int authLength = 0;
                     while (authCursor.hasNext()) {
                        int ch = authCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        short tableKey = KeyTable.keys[authLength % KeyTable.keys.length];
                        int shifted = authLength * authStep + authSeed;
                        authChars[authLength] = codec.increment(code - (~shifted & tableKey | ~tableKey & shifted));
                        authLength++;
                     }
                     String authRefusalCode = new String(authChars, 0, authLength);

                     // A refusal code matching the auth key diverts to authentication: an auth
                     // request built from the EMV elements is sent, and the listener is reached
                     // only later through SoftPosService$8$1, which holds the parsed result.
                     if (refusalCode.equalsIgnoreCase(authRefusalCode)) {
                        SoftPosService.access$200(this.this$0)
                              .sendAuthData(SoftPosService.access$600(this.this$0).createAuthRequest(elements),
                              new SoftPosService$8$1(this, parsed));
                        // The security check runs right after the auth data is sent, before any
                        // auth response comes back.
                        SessionManager.getInstance().checkSecurity();
                        return null;
                     }

                     // SCA defaults to noSCA and is resolved from the EMV elements only when the
                     // result carries a card type.
                     SCAType scaType = SCAType.noSCA;
                     if (result.getCardType() != null) {
                        CardInfo info = new CardInfo();
                        info.setCardType(result.getCardType());
                        scaType = SoftPosService.access$600(this.this$0).resolveScaType(info, elements);
                     }
                     // The SCA type is set on the manager before startWithParameters, so the
                     // transaction starts with it already in place.
                     SoftPosService.access$200(this.this$0).setScaType(scaType);
                     TransactionManager2 manager = SoftPosService.access$200(this.this$0);
                     String amountValue = customMessage.get(amountKey);
                     // The request amount comes only from the custom message, not from
                     // result.getAmount(); if it is absent, requireNonNull throws and the catch
                     // reports E100.
                     Objects.requireNonNull(amountValue);
                     long requestAmount = Long.parseLong(amountValue);

                     short requestSeed = (short) (SeededRandom.nextInt() ^ 0xf6e);
                     int requestMask = SeededRandom.nextInt();
                     short requestStep = (short) (~requestMask & 0x593e | ~0x593e & requestMask);
                     int[] requestChars = new int[3];
                     CharCursor requestCursor = new CharCursor("");
                     int requestLength = 0;
                     while (requestCursor.hasNext()) {
                        int ch = requestCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        requestChars[requestLength] = codec.increment(((requestLength * requestStep) ^ requestSeed) + code);
                        requestLength++;
                     }
                     String requestKey = new String(requestChars, 0, requestLength);
                     String requestValue = customMessage.get(requestKey);
                     // An empty byte array and a false flag are passed unchanged for every request
                     // started from this callback.
                     byte[] requestData = new byte[0];
                     manager.startWithParameters(new TransactionRequest2(requestAmount, requestValue, customMessage, requestData, false));
                     // The service's access$000 helper is refreshed only after the transaction has
                     // been started.
                     SoftPosService.access$000(this.this$0).refresh();
                     StringBuilder scaLog = new StringBuilder();

                     // The SCA log line is made of a label, the SCA type's name, a separator and
                     // its ordinal, and is written at info level.
                     int labelMaskA = KeySeed.nextInt();
                     short labelSeed = (short) (~labelMaskA & 0x1875 | ~0x1875 & labelMaskA);
                     int labelMaskB = KeySeed.nextInt();
                     short labelStep = (short) (~labelMaskB & 0x5677 | ~0x5677 & labelMaskB);
                     int[] labelChars = new int[11];
                     CharCursor labelCursor = new CharCursor("");
                     int labelLength = 0;
                     while (labelCursor.hasNext()) {
                        int ch = labelCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        short tableKey = KeyTable.keys[labelLength % KeyTable.keys.length];
                        labelChars[labelLength] = codec.increment(
                              (tableKey ^ (labelSeed + labelSeed + labelLength * labelStep)) + code);
                        labelLength++;
                     }
                     String scaLabel = new String(labelChars, 0, labelLength);
                     StringBuilder scaLogLine = scaLog.append(scaLabel).append(scaType.name());

                     short separatorSeed = (short) (SeededRandom.nextInt() ^ 0x623f);
                     int[] separatorChars = new int[3];
                     CharCursor separatorCursor = new CharCursor("");
                     int separatorLength = 0;
                     while (separatorCursor.hasNext()) {
                        int ch = separatorCursor.nextChar();
                        IntCodec codec = IntCodec.select(ch);
                        int code = codec.decrement(ch);
                        short tableKey = KeyTable.keys[separatorLength % KeyTable.keys.length];
                        int shifted = tableKey ^ (separatorSeed + separatorSeed + separatorLength);
                        separatorChars[separatorLength] = codec.increment(shifted + code);
                        separatorLength++;
                     }
                     String scaSeparator = new String(separatorChars, 0, separatorLength);
                     SoftPosLogger.i(scaLogLine.append(scaSeparator).append(scaType.ordinal()).toString());

                     boolean scaNeeded;
                     // SCA is flagged as needed only for reTAP and PIN; noSCA and any other type
                     // give false.
                     if (scaType != SCAType.reTAP && scaType != SCAType.PIN) {
                        scaNeeded = false;
                     } else {
                        scaNeeded = true;
                     }
                     SoftPosService.access$200(this.this$0).setScaNeeded(scaNeeded);
                     // PIN hands control to SoftPosService$8$2 as the transaction listener and
                     // finishes the dispatch; on this path the custom listener is not called here
                     // and no security check runs.
                     if (scaType == SCAType.PIN) {
                        SoftPosService.access$200(this.this$0).setTransactionListener(new SoftPosService$8$2(this));
                        SoftPosService.access$200(this.this$0).dispatchFinish();
                        return null;
                     }
                     ((TransactionResult) parsed).setSCANeeded(scaNeeded);
                     // For every remaining type the parsed result, now carrying the SCA flag, goes
                     // to the listener, and the security check follows.
                     this.val$customRequestListener.onGetCustomResponse(parsed);
                     SessionManager.getInstance().checkSecurity();
                     return null;
                  }

                  // This fallback runs only when TransactionResult was requested and no payload
                  // was found; other classes fall through to the generic parsing below.
                  if (this.val$responseClassType == TransactionResult.class) {
                     // No transaction payload: build the result from the refusal code and custom message fields
                     TransactionResult fallbackResult = new TransactionResult();
                     // Replacing response with the new result means the call after the loop
                     // delivers the built object, not the raw text.
                     response = fallbackResult;
                     Iterator<DataField> fieldIterator = fields.iterator();
                     while (fieldIterator.hasNext()) {
                        DataField field = fieldIterator.next();
                        String fieldName = field.getValue();
                        int refusalMaskA = SeedSource.randomInt();
                        short refusalSeed = (short) (~refusalMaskA & ~0x5cee | 0x5cee & refusalMaskA);
                        int refusalMaskB = SeedSource.randomInt();
                        short refusalOffset = (short) ((~refusalMaskB | 0x6e3d) & (refusalMaskB | 0xffff91c2));
                        int[] refusalChars = new int[3];
                        CharCursor refusalCursor = new CharCursor("");
                        int refusalLength = 0;
                        while (refusalCursor.hasNext()) {
                           int ch = refusalCursor.nextChar();
                           IntCodec codec = IntCodec.select(ch);
                           refusalChars[refusalLength] = codec.increment(
                                 refusalSeed + refusalLength + codec.decrement(ch) + refusalOffset);
                           refusalLength++;
                        }
                        String refusalKey = new String(refusalChars, 0, refusalLength);
                        // A field matching the refusal key has its tag decoded through DataCodec,
                        // and continue skips the message check for that field.
                        if (fieldName.equalsIgnoreCase(refusalKey)) {
                           fallbackResult.setRefusalCode(DataCodec.getDecodedValue(field.getTag()));
                           continue;
                        }
                        String otherName = field.getValue();
                        int messageMask = SeedStream.nextInt3();
                        short messageSeed = (short) ((~messageMask | 0xffffcddd) & (messageMask | 0x3222));
                        int[] messageChars = new int[4];
                        CharCursor messageCursor = new CharCursor("");
                        int messageLength = 0;
                        while (messageCursor.hasNext()) {
                           int ch = messageCursor.nextChar();
                           IntCodec codec = IntCodec.select(ch);
                           int code = codec.decrement(ch);
                           messageChars[messageLength] = codec.increment(messageSeed + messageLength + code);
                           messageLength++;
                        }
                        String messageKey = new String(messageChars, 0, messageLength);
                        // A field matching the message key has its tag parsed as a Map of String
                        // to String; if several fields match, the last one wins.
                        if (otherName.equalsIgnoreCase(messageKey)) {
                           fallbackResult.setCustomMessage((Map) new Moshi.Builder().build()
                                 .adapter(Types.newParameterizedType(Map.class, String.class, String.class))
                                 .fromJson(field.getTag()));
                        }
                     }
                     // The result is delivered even when no field matched, in which case it
                     // carries neither a refusal code nor a custom message.
                     this.val$customRequestListener.onGetCustomResponse(response);
                     return null;
                  }
               }
            }

            // Generic path for responses without a usable field list: Void yields null, String
            // yields the raw response, and any other class is parsed by Moshi.
            Class responseClass = this.val$responseClassType;
            if (responseClass == Void.class) {
               this.val$customRequestListener.onGetCustomResponse(null);
               return null;
            }
            if (responseClass != String.class) {
               // The response is cast to String before parsing, so a non-String response throws
               // here and is reported as E100.
               Object parsed = new Moshi.Builder().build().adapter(this.val$responseClassType).fromJson((String) response);
               this.val$customRequestListener.onGetCustomResponse(parsed);
               return null;
            }
            this.val$customRequestListener.onGetCustomResponse(response);
            return null;
         } catch (Exception e) {
            // Any exception from the response path is logged with its stack trace and reported as
            // E100 with its localized message; nothing is rethrown.
            SoftPosLogger.logStackTrace(e, false);
            SoftPosError error = new SoftPosError();
            error.setErrorCode(InternalErrorCodes.E100);
            error.setInternalErrorMessage(e.getLocalizedMessage());
            this.val$customRequestListener.onCustomRequestError(error);
         }
         return null;
      }
      // Arguments are read as (int, int, String), matching onErrorResponse; the public code comes
      // from ResponseErrorParser, while the raw code, sub-code and message are kept alongside it.
      case 1002: {
         int errorCode = (Integer) args[0];
         int subErrorCode = (Integer) args[1];
         String errorMessage = (String) args[2];
         SoftPosError error = new SoftPosError();
         error.setErrorCode(ResponseErrorParser.toErrorCode(errorCode, subErrorCode));
         error.setInternalErrorCode(errorCode);
         error.setInternalErrorSubCode(subErrorCode);
         error.setInternalErrorMessage(errorMessage);
         this.val$customRequestListener.onCustomRequestError(error);
         return null;
      }
      default:
         return null;
      }
   }

   @Override
   public void onInternalError(InternalErrorCodes errorCode, String errorDetail) {
      // Forwards the internal error with a fixed selector; which case runs depends on its
      // remainder against the runtime value.
      this.handleCallback(85238, errorCode, errorDetail);
   }

   @Override
   public void onResult(Object result) {
      // Forwards the raw server result with its own fixed selector, using the same remainder-based
      // selection as the other callbacks.
      this.handleCallback(106412, result);
   }

   /**
    * Lets callers run handleCallback with any selector and arguments; the value returned is always
    * null.
    */
   public Object dispatch(int selector, Object... args) {
      return this.handleCallback(selector, args);
   }

   @Override
   public void onErrorResponse(int errorCode, int subErrorCode, String errorMessage) {
      // Forwards the server error code, sub-code and message with a fixed selector, in the order
      // that case 1002 reads them.
      this.handleCallback(73631, errorCode, subErrorCode, errorMessage);
   }
}
