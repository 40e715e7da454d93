/*
 * Runs one card payment through a card reader for a transaction processor and passes the reader's
 * events on to a client listener. beginTransaction reuses the reader already selected in the
 * device manager or starts a device search. When the reader reports it is initialized, or supplies
 * swipe or EMV data, the processor's resumeTransaction is posted to the dispatcher. Reader
 * completion passes through reversal and signature checks, then goes to the processor or finishes
 * the transaction; the handler is also the processor's listener, so processor results come back
 * through it. The transaction, tender, listener and attached reader are shared fields that
 * clearTransaction nulls on completion or failure, after which the reader callbacks that check for
 * a transaction only log.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTriState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A card reader transaction handler encapsulates all the interactions with the
 * card reader that are needed to complete the transaction.  The creator calls
 * beginTransaction, then everything else should be driven by the callbacks
 * issued to the listener.
 */
class CardReaderTransactionHandler extends ECLTransactionProcessingListener implements ECLCardReaderListener, ECLCardReaderTransactionListener {

  /**
   * Passed as the timeout argument to findDevices when beginTransaction has to search for a
   * reader.
   */
  private static final int DEVICE_SEARCH_TIMEOUT = 120;

  private final Logger log = LoggerFactory.getLogger(CardReaderTransactionHandler.class);

  /**
   * Processor resumptions, session-key retrieval and key-update reattachment are posted here
   * rather than run inside the reader callback that triggered them.
   */
  private final ECLDispatcher dispatcher = ECLCommerce.commerceFactories.getDispatcher();
  /**
   * Holds the currently selected reader; beginTransaction reads it, and the connection-loss paths
   * clear its selection with setSelectedDevice(null).
   */
  private final DeviceManager<ECLCardReaderInterface> cardReaderSelector;
  /**
   * A weak reference, so it does not keep the account alive; each use calls get() and skips the
   * work when the account is gone.
   */
  private final WeakReference<AbstractAccount> accountSessionRef;
  private final BaseTransactionProcessor processor;
  /**
   * Client listener for progress, information requests and the final result; clearTransaction
   * nulls it together with transaction and tender.
   */
  private ECLTransactionProcessingListener listener;

  /**
   * Current transaction; null once it has completed or failed, which is the flag most reader
   * callbacks test before acting.
   */
  private BaseTransaction transaction;
  private AbstractTender tender;
  /**
   * Reader attached by attachCardReader; cleared either by detaching in attachCardReader(null,
   * null) or by resetCardReader.
   */
  private CardReader cardReader;

  /**
   * Outcome held back while a signature is requested from the listener or sent to the host;
   * clearTransaction does not reset it.
   */
  private ECLTransactionOutcome pendingOutcome;
  /**
   * Set when the reader drops but says it will reconnect; hasActiveCardReader and
   * getCardReaderAttributes then treat the reader as unusable, and resetIfDisconnected drops it
   * once the transaction ends.
   */
  private boolean disconnected;
  /**
   * Makes cardReaderInitialized resume the transaction at most once for this handler; nothing
   * resets it.
   */
  private boolean initializedNotified = false;


  /**
   * Only stores its arguments; no reader is attached and no listener is registered until
   * beginTransaction runs.
   */
  public CardReaderTransactionHandler(
    DeviceManager<ECLCardReaderInterface> cardReaderSelector,
    ECLTransactionProcessingListener listener,
    BaseTransaction transaction,
    AbstractTender tender,
    BaseTransactionProcessor processor,
    WeakReference<AbstractAccount> accountSessionRef
  ) {
    this.cardReaderSelector = cardReaderSelector;
    this.tender = tender;
    this.processor = processor;
    this.transaction = transaction;
    this.listener = listener;
    this.accountSessionRef = accountSessionRef;
  }

  /**
   * Replaces the client listener; clearTransaction sets it back to null when the transaction ends.
   */
  public void setListener(ECLTransactionProcessingListener listener) {
    this.listener = listener;
  }

  public ECLCardReaderAttributes getCardReaderAttributes() {
    // Returns null when no reader is attached or the attached one is flagged disconnected.
    return cardReader == null || disconnected ? null : cardReader.getImpl().getAttributesForInitializedCardReader(true);
  }

  public ECLTransactionOutcome getPendingOutcome() {
    return pendingOutcome;
  }

  /**
   * Expects the tender to be a CardTender2. It copies the reader transaction's language onto the
   * transaction and the swipe data onto the tender, then lets the processor continue with the card
   * data.
   */
  @Override
  public void cardReaderProvidedSwipeData(
    ECLCardReaderInterface reader,
    ECLCardReaderTransactionInterface transaction,
    ECLMagStripeCardData swipeData
  ) {
    if (this.transaction != null) {
      this.transaction.setLanguageInformation(transaction.getDetails().getTransactionLanguage());
      ((CardTender2)this.tender).setMagStripeCardData(swipeData);
      // Posted rather than called directly, so the processor resumes after this reader callback
      // has returned.
      dispatcher.postRunnable(() -> processor.resumeTransaction(this.transaction, this.tender, this.listener));
    } else {
      log.debug("cardReaderProvidedSwipeData: no txn");
    }
  }

  @Override
  public void cardReaderTransactionError(
    ECLCardReaderInterface reader,
    ECLCardReaderTransactionInterface transaction,
    ECCError error
  ) {
    // reportReaderFailure clears the device selection if the error means the connection is gone,
    // then clears this transaction and reports the error to the listener.
    if (this.transaction != null) {
      reportReaderFailure(reader, error);
    } else {
      log.debug("cardReaderTransactionError: no txn");
    }
  }

  @Override
  public void cardReaderLanguageChanged(
    ECLCardReaderInterface reader,
    ECLLanguageInformation newLangugeInformation
  ) {
    // Keeps the transaction's language in step with what the reader is now showing.
    if (transaction != null) {
      log.debug("Language changed on card reader (" + newLangugeInformation.valueAsString() + "). Updating txn language.");
      transaction.setLanguageInformation(newLangugeInformation);
    } else {
      log.debug("cardReaderLanguageChanged: no txn");
    }
  }

  @Override
  public void cardReaderTransactionCompleted(
    ECLCardReaderInterface reader,
    ECLCardReaderTransactionInterface transaction,
    ECLTransactionOutcome outcome
  ) {
    if (this.transaction != null) {
      // EMV outcomes always end up at the processor, either as a reversal or a normal result.
      // Other outcomes are decided here from the tender's signature state.
      if (outcome instanceof ECLEmvCardTransactionOutcome) {
        ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;
        if (emvOutcome.isReversed()) {
          // the transaction was reversed, so tell the client we are now reversing it with the host and
          // pass "this" as the listener for the reversal
          listener.transactionProgress(ECLTransactionProgress.SMARTCARD_REVERSING, this.transaction, this.tender);
          // This handler is passed as the processor's listener, so the reversal result returns
          // through transactionDidComplete or transactionDidFail before it reaches the client.
          processor.processEmvOutcome((ECLTransactionInterface) this.transaction, (ECLTenderInterface) this.tender, emvOutcome, this);
        } else {
          // if a digital signature is still needed and hasn't been sent, ask the listener for it;
          // otherwise hand the outcome to the processor
          CardTender2 cardTender = (CardTender2) this.tender;
          // Example: signature needed, not yet sent, and the tender requires a digital signature,
          // so the outcome is parked and the listener is asked for the signature. If any one of
          // the three is false, the processor gets the outcome now.
          if (outcome.isSignatureNeeded() && !outcome.isSignatureSent() && cardTender.isDigitalSignatureRequired()) {
            pendingOutcome = outcome;
            listener.shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
          } else {
            processor.processEmvOutcome(this.transaction, this.tender, emvOutcome, this);
          }
        }
      } else if (outcome.isSignatureNeeded()) {
        // The checks run in order. No signature is collected for a non-card or card-not-present
        // tender, a signature error finishes as is, a missing signature is requested, an
        // already-sent signature finishes, and otherwise the signature is sent to the host first.
        if ((!(this.tender instanceof CardTender2)) || (((CardTender2)this.tender).getCardPresent() == ECLTriState.NO)) {
          // no signature is collected for this tender, so finish the transaction.
          completeTransaction(this.transaction, this.tender, outcome);
        } else if (outcome.getSignatureError() != null) {
          // A signature error ends the transaction with the outcome as it stands instead of asking
          // for the signature again.
          completeTransaction(this.transaction, this.tender, outcome);
        } else if (((CardTender2)this.tender).getDigitalSignature() == null) {
          // a signature has been requested but it hasn't been provided yet, so request information from
          // the listener.
          pendingOutcome = outcome;
          listener.shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
        } else if (outcome.isSignatureSent()) {
          completeTransaction(this.transaction, this.tender, outcome);
        } else {
          // the signature wasn't sent to the host yet, so do that and deliver the result.
          pendingOutcome = outcome;
          // The processor reports back to this handler's transactionDidComplete, which decides
          // whether the transaction is finished; pendingOutcome keeps the reader's outcome
          // meanwhile.
          processor.continueProcessingTransaction(this.transaction, this.tender, this);
        }
      } else {
        // No signature is involved, so the reader's outcome is final.
        completeTransaction(this.transaction, this.tender, outcome);
      }
    } else {
      log.debug("cardReaderTransactionCompleted: no txn");
    }
  }

  @Override
  public void cardReaderDisconnected(
    ECLCardReaderInterface reader,
    boolean willReconnect
  ) {
    if (transaction != null) {
      // A permanent disconnect fails the transaction at once. A temporary one only sets the flag,
      // and the reader is dropped later by resetIfDisconnected.
      if (!willReconnect) {
        // Nulling cardReader first means the later clearTransaction skips
        // currentLanguageNotNeededAnymore for this reader.
        resetCardReader();
        notifyFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConnect));
      } else {
        // The reader stays attached, but hasActiveCardReader reports false until resetCardReader
        // clears this flag.
        disconnected = true;
      }
    } else {
      // With no transaction there is nothing to fail, so the reader is released whether or not it
      // will reconnect.
      resetCardReader();
      log.debug("cardReaderDisconnected: no txn");
    }
  }


  @Override
  public void cardReaderReconnect(
    ECLCardReaderInterface reader
  ) {
    // Only tells the client about the reconnect; the disconnected flag set earlier is not cleared
    // here.
    if (transaction != null) {
      if (listener != null) {
        listener.transactionProgress(ECLTransactionProgress.PIN_PAD_RECONNECT, transaction, tender);
      }
    } else {
      log.debug("cardReaderProgress: no txn for {}", ECLTransactionProgress.PIN_PAD_RECONNECT.name());
    }
  }


  @Override
  public void cardReaderUpdateError(
    ECLCardReaderInterface reader,
    ECCError error
  ) {
    // Does not check for an active transaction. If clearTransaction has already run, the listener
    // is null and nobody is notified, but the selection may still be cleared on connection loss.
    reportReaderFailure(reader, error);
  }

  @Override
  public void cardReaderProgress(
    ECLCardReaderInterface reader,
    ECLTransactionProgress progress
  ) {
    if (transaction != null) {
      if (listener != null) {
        // Progress from the reader, and from the session-key listener below, reaches the client
        // only while a transaction is active.
        listener.transactionProgress(progress, transaction, tender);
      }
    } else if (progress != null) {
      log.debug("cardReaderProgress: no txn for {}", progress.name());
    }
  }

  @Override
  public void cardReaderTransactionStarted(
    ECLCardReaderInterface reader,
    ECLCardReaderTransactionInterface transaction
  ) {
    if (this.transaction != null) {
      // Stores the reader's transaction on the tender so later calls can address it: application
      // selection, stopTransactionDueToError and receivedOutcomeForTransaction.
      if (tender instanceof CardTender2) {
        ((CardTender2)tender).setCardReaderTransaction(transaction);
      }
    } else {
      log.debug("cardReaderTransactionStarted: no txn");
    }
  }

  @Override
  public void cardReaderNeedsApplicationSelection(
    ECLCardReaderInterface reader,
    ECLCardReaderTransactionInterface transaction,
    List<ECLEmvApplication> applications
  ) {
    if (this.transaction != null) {
      if (tender instanceof CardTender2) {
        ((CardTender2)tender).setEmvApplications(applications);
        // The client's choice is forwarded to the reader by beginTransaction when the tender
        // reports a pending application selection.
        listener.shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
      } else {
        log.debug("cardReaderNeedsApplicationSelection: valid txn and !(tender instanceof CardTender) - shouldn't happen");
      }
    } else {
      log.debug("cardReaderNeedsApplicationSelection: no txn");
    }
  }

  @Override
  public void cardReaderConfigurationNeedsSessionKeys(
          final ECLCardReaderInterface reader,
          final ECLCardReaderTransactionInterface transaction,
          final EnumSet<ECLSessionKeyType> requestedSessionKeys)
  {
    // Keys are fetched only for a reader that is attached and not flagged disconnected; otherwise
    // the request is just logged.
    if (hasActiveCardReader()) {
      new ECLCardReaderLoadSessionKeysListener() {
        @Override
        public void cardReaderLoadSessionKeysError(ECLCardReaderInterface reader, ECCError error) {
          reportReaderFailure(reader, error);
        }
        @Override
        public void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress) {
          CardReaderTransactionHandler.this.cardReaderProgress(reader, progress);
        }
        @Override
        public void cardReaderLoadedSessionKeys(ECLCardReaderInterface reader) {
        }
      };

      log.debug("Card Reader Requested Session Keys for Transaction");
      // Posted to the dispatcher. The account and the reader are checked again inside because
      // either may be gone by the time this runs.
      dispatcher.postRunnable(() -> {
        AbstractAccount account = accountSessionRef.get();
        if (account != null && hasActiveCardReader()) {
          account.retrieveSessionKeys(requestedSessionKeys, new ECLAccountRetrieveSessionKeysListener() {
            @Override
            public void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface account, List<ECLSessionKey> sessionKeys) {
              // The keys go back to the reader that asked, tied to its transaction.
              reader.retrievedAccountSessionKeysForTransaction(transaction, sessionKeys);
            }
            @Override
            public void accountRetrieveSessionKeysDidFail(ECLAccountInterface account, ECCError error) {
              // A failed retrieval makes the reader stop its transaction with the account error.
              reader.stopTransactionDueToError(transaction, error);
            }
          });
        }
      });
    } else {
      log.error("Card reader requested account session keys, but no card reader is currently available.");
    }
  }


  /**
   * Shared by both failure paths to decide whether the device manager's selection must be cleared.
   * Example: a commerce error flagged as a connection failure gives true even with a null reader.
   */
  private boolean isConnectionLost(
    ECLCardReaderInterface cardReader,
    ECCError error
  ) {
    // a commerce error that indicates a connection failure always means the connection is lost
    if (error instanceof ECLCommerceError && ((ECLCommerceError)error).indicatesConnectionFailure())
      return true;

    // otherwise ask the reader, unless it is already known to be disconnected
    return (cardReader != null && !disconnected && cardReader.indicatesCannotConnect(error));
  }

  @Override
  public void cardReaderConnectionOrInitializationError(
          ECLCardReaderInterface reader,
          ECCError error)
  {
    if (transaction != null) {
      // On a lost connection the reader is detached, which drops this listener and releases its
      // language, and the selection is cleared before the failure is reported.
      if (isConnectionLost(reader, error)) {
        attachCardReader(null, null);
        cardReaderSelector.setSelectedDevice(null);
      }
      reportReaderFailure(reader, error);
    } else {
      log.debug("cardReaderConnectionOrInitializationError: no txn");
    }
  }

  @Override
  public void cardReaderInitialized(ECLCardReaderInterface reader) {
    if (transaction != null) {
      // Later initialized events, for example after a reconnect, do not resume the transaction
      // again.
      if (!initializedNotified) {
        initializedNotified = true;
        // Posted so the processor resumes after this callback returns; the processor then takes
        // the transaction forward with the now-ready reader.
        dispatcher.postRunnable(() -> processor.resumeTransaction(transaction, tender, listener));
      }
    } else {
      log.debug("cardReaderInitialized: no txn");
    }
  }

  /**
   * Public entry for initialization failures that behaves like a reader transaction error when a
   * transaction is active.
   */
  public void handleInitializationFailure(ECLCardReaderInterface reader, ECCError error) {
    if (transaction != null) {
      reportReaderFailure(reader, error);
    } else {
      log.debug("cardReaderDidFailToInitialize: no txn");
    }
  }


  @Override
  public void cardReaderShouldManuallyReboot(
          ECLCardReaderInterface reader
  ) {
    if (transaction != null) {
      // Fails the transaction with a reboot-required error; the reader stays attached until
      // clearTransaction detaches it.
      notifyFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderRebootRequired));
    } else {
      log.debug("cardReaderShouldManuallyReboot: no txn");
    }
  }

  @Override
  public void cardReaderRebootError(
          ECLCardReaderInterface reader,
          ECCError error) {
    // nothing - we will take no action on this event
  }

  @Override
  public void cardReaderWillReboot(
          ECLCardReaderInterface reader
  ) {
    // nothing - we will take no action on this event
  }

  @Override
  public void cardReaderConnectedAndWillInitialize(
          ECLCardReaderInterface reader) {
    // nothing - we will take no action on this event
  }

  @Override
  public void cardReaderWillUpdateConfiguration(
          ECLCardReaderInterface reader) {
    // nothing - we will take no action on this event
  }

  @Override
  public void cardReaderUpdateSucceeded(
          ECLCardReaderInterface reader) {
    // nothing - we will take no action on this event
  }

  @Override
  public void cardReaderDidReset(ECLCardReaderInterface reader) {
    // nothing - we will take no action on this event
  }

  @Override
  public void cardReaderWillReset(ECLCardReaderInterface reader) {
    // nothing - we will take no action on this event
  }

  @Override
  public void cardReaderResetError(
          ECLCardReaderInterface reader,
          ECCError error
  ) {
    // nothing - we will take no action on this event
  }

  public ECLTransactionProcessingListener getListener() {
    return listener;
  }

  /**
   * Calls the listener without a null check. It relies on the listener being set whenever the
   * transaction is, which holds because clearTransaction nulls both together.
   */
  void reportProgress(ECLTransactionProgress progress) {
    if (transaction != null) {
      listener.transactionProgress(progress, transaction, tender);
    } else {
      log.debug("cardReaderProgress: no txn");
    }
  }

  /**
   * Same flow as swipe data: expects a CardTender2, records the language and the EMV data, and
   * posts the processor resumption.
   */
  @Override
  public void cardReaderProvidedEmvData(
    ECLCardReaderInterface cardReader,
    ECLCardReaderTransactionInterface transaction,
    ECLEmvCardData emvCardData
  ) {
    if (this.transaction != null) {
      this.transaction.setLanguageInformation(transaction.getDetails().getTransactionLanguage());
      ((CardTender2)this.tender).setEmvCardData(emvCardData);
      dispatcher.postRunnable(() -> processor.resumeTransaction(this.transaction, this.tender, this.listener));
    } else {
      log.debug("cardReaderProvidedEmvData: no txn");
    }
  }

  @Override
  public void cardReaderSignatureRequired(
    ECLCardReaderInterface reader,
    ECLCardReaderTransactionInterface transaction,
    ECLTransactionOutcome outcome,
    ECLSignatureRequestReason reason
  ) {
    // Marks both the tender and the outcome, so cardReaderTransactionCompleted takes its signature
    // branch for this outcome.
    if (this.transaction != null) {
      if (tender instanceof CardTender2) {
        ((CardTender2)this.tender).setSignatureRequired(true);
        outcome.setSignatureNeeded(true);
      }
    } else {
      log.debug("cardReaderSignatureRequired: no txn");
    }
  }

  @Override
  public void cardReaderSignatureProvided(
    ECLCardReaderInterface reader,
    ECLCardReaderTransactionInterface transaction,
    ECLTransactionOutcome outcome,
    ECLSignatureData signature
  ) {
    // Also stores the signature on the tender. At completion getDigitalSignature is then non-null,
    // and the handler either finishes or sends the signature to the host instead of asking the
    // listener.
    if (this.transaction != null) {
      if (tender instanceof CardTender2) {
        CardTender2 c2Tender = (CardTender2)this.tender;
        c2Tender.setSignatureRequired(true);
        c2Tender.setDigitalSignature(signature);
        outcome.setSignatureNeeded(true);
      }
    } else {
      log.debug("cardReaderSignatureProvided: no txn");
    }
  }

  @Override
  public void cardReaderGratuityAmountProvided(
          ECLCardReaderInterface reader,
          ECLCardReaderTransactionInterface transaction,
          ECLTransactionOutcome outcome,
          ECLMoney gratuity
  ) {
    if (this.transaction != null) {
      // Only a CurrencyTransaction carries a gratuity; for other transaction types the amount is
      // ignored.
      if (this.transaction instanceof CurrencyTransaction) {
        ((CurrencyTransaction) this.transaction).setGratuity(gratuity);
      }
    } else {
      log.debug("cardReaderGratuityAmountProvided: no txn");
    }
  }

  /**
   * @param newCardReader the card reader to attach
   */
  private void attachCardReader(CardReader newCardReader, Boolean isProduction) {
    // A null reader means detach. The old reader loses this listener and is told its language is
    // no longer needed. With nothing attached, passing null does nothing.
    if (newCardReader != null) {
      cardReader = newCardReader;
      disconnected = false;
      newCardReader.addConnectionListener(this);

      // A null isProduction leaves the reader's production setting unchanged, which is how the
      // detach call passes it.
      if (isProduction != null) {
        cardReader.setIsProduction(isProduction);
      }

      ECLLanguageInformation cardReaderLanguage;
      // With a transaction, the reader is asked for the transaction's language and returns the
      // language it will actually use; without one, the reader's language is reset.
      if (transaction != null) {
        cardReaderLanguage = cardReader.setCurrentLanguage2(transaction.getLanguageInformation());
      } else {
        cardReaderLanguage = cardReader.resetCurrentLanguage2();
      }

      // if the language information on the transaction doesn't match the language information on the
      // card reader now that we are choosing which one to use, update the language on the transaction
      if ((transaction != null) && transaction.getLanguageInformation() != null) {
        if (cardReaderLanguage.getLanguageCode() != transaction.getLanguageInformation().getLanguageCode() ||
          cardReaderLanguage.getCountryCode() != transaction.getLanguageInformation().getCountryCode()) {
          transaction.setLanguageInformation(cardReaderLanguage);
        }
      }
    } else if (cardReader != null) { // we are clearing out the card reader
      cardReader.removeConnectionListener(this);
      cardReader.currentLanguageNotNeededAnymore();
      cardReader = null;
    }
  }

  /**
   * Start the transaction (or continue it after the triggering listener callback has completed
   * @param isProduction whether this is a production transaction
   * @return true if transaction is complete, false if it will still complete asynchronously passed callbacks and so on
   */
  public boolean beginTransaction(
          boolean isProduction
  ) {
    // A copy of the connection configuration. After a successful search it is stored in the device
    // manager as the configuration the search ran under.
    ECLConnectionConfiguration connectionConfiguration =
            ECLConnectionConfiguration.getCopyOfTheInstance();

    final boolean availableDeviceIsOk =
            cardReaderSelector.matchesConfiguration(connectionConfiguration);
    // Fast path: a reader is already selected and matches the current configuration, so it is
    // attached and reused.
    if (availableDeviceIsOk && cardReaderSelector.hasDevice()) {
      log.info("card reader already selected");
      attachCardReader((CardReader)cardReaderSelector.getCurrentDevice(), isProduction);
      // If the reader is not yet ready, control falls through to connectAndInitialize and returns
      // false; cardReaderInitialized later posts the processor resumption.
      if (cardReader.isConnectedAndInitialized()) {
        if (tender instanceof CardTender2) {
          CardTender2 cardTender = (CardTender2)tender;
          ECLCardReaderTransactionInterface readerTransaction = cardTender.getCardReaderTransaction();
          ECLCardReaderInterface cardReaderInterface = cardReaderSelector.getCurrentDevice();
          // A choice pending from cardReaderNeedsApplicationSelection goes to the existing reader
          // transaction instead of starting a new one.
          if (cardTender.hasPendingApplicationSelection()) {
            cardReaderInterface.applicationSelectedForTransaction(
                    readerTransaction,
                    cardTender.getSelectedEmvApplication());
            cardTender.clearPendingApplicationSelection();
            return false;
          } else if (cardTender.isCardDataRequired()) {

            // The amount shown on the reader: a CurrencyTransaction gives its total, an
            // AmountTransaction its amount, and any other type gives zero in an UNKNOWN currency.
            ECLMoney moneyAmount;
            if (transaction instanceof CurrencyTransaction) {
              moneyAmount = ((CurrencyTransaction)transaction).getTotal();
            } else if (transaction instanceof AmountTransaction) {
              moneyAmount = ((AmountTransaction)transaction).getAmount();
            } else {
              log.warn("\n NOT CURRENCY or REFUND \n\n");
              moneyAmount = new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L);
            }

            ECLCardReaderTransactionDetails details =
                    new ECLCardReaderTransactionDetails(transaction.getType(), moneyAmount);

            EnumSet<ECLCardEntryType> requestedEntryTypes =
                    cardTender.filterCardEntryTypes(
                            processor.getSupportedCardEntryTypesForCardTransaction(transaction.getType()));

            // A system trace audit number is generated only when the account is alive, has a
            // listener, and its terminal configuration reports Canada.
            AbstractAccount impl = accountSessionRef.get();
            if (impl != null && impl.accountListener != null) {
              ECLTerminalConfiguration terminalConfig = impl.getTerminalConfiguration();
              if (terminalConfig != null && terminalConfig.getCountryCode() == ECLCountryCode.CA) {
                details.generateSystemTraceAuditNumber();
              }
            }

            // Manual entry excludes the others. Example: {SWIPE, MANUALLY_ENTERED, EMV_CONTACT}
            // sends only MANUALLY_ENTERED, while {SWIPE, EMV_CONTACT} sends both.
            details.clearCardEntryTypes();
            if (requestedEntryTypes.contains(ECLCardEntryType.MANUALLY_ENTERED)) {
              details.addCardEntryType(ECLCardEntryType.MANUALLY_ENTERED);
            } else {
              requestedEntryTypes.remove(ECLCardEntryType.MANUALLY_ENTERED);
              details.addCardEntryTypes(requestedEntryTypes);
            }

            // A required voice referral allows credit cards only and removes contact EMV,
            // proximity EMV and proximity MSD, leaving the other requested entry types.
            if (cardTender.getVoiceReferralRequirement() == ECLVoiceReferralRequirement.REQUIRED) {
              details.setAllowedPaymentTypes(EnumSet.of(ECLCardType.CREDIT));
              details.removeCardEntryType(ECLCardEntryType.EMV_CONTACT);
              details.removeCardEntryType(ECLCardEntryType.EMV_PROXIMITY);
              details.removeCardEntryType(ECLCardEntryType.MSD_PROXIMITY);
            } else {
              details.setAllowedPaymentTypes(
                      cardTender.filterCardTypes(
                          processor.getSupportedCardTypesForCardTransaction(transaction.getType())));
            }

            // if the transaction allows gratuity, then indicate the variations
            if (transaction instanceof CurrencyTransaction &&
              transaction.getType() == ECLTransactionType.SALE)
            {
              // if gratuity should be supported and the card reader can support it, then request gratuity
              boolean gratuityRequested = ((CurrencyTransaction)transaction).isGratuityRequested();
              boolean accountSupportsGratuity = isGratuitySupported(accountSessionRef.get());
              ECLCardReaderAttributes readerAttributes =
                cardReader.getImpl().getAttributesForInitializedCardReader(true);
              boolean readerSupportsGratuity = readerAttributes != null &&
                readerAttributes.getOptions().contains(ECLCardReaderOption.GRATUITY);
              // All three must hold. Example: the customer asked for a gratuity and the account
              // supports it, but the reader lacks the GRATUITY option, so gratuity is off and no
              // quick values are sent.
              boolean isGratuitySupported = gratuityRequested && accountSupportsGratuity && readerSupportsGratuity;
              details.setGratuitySupported(isGratuitySupported);

              if (isGratuitySupported) {
                details.setGratuityCustomAmountAllowed(((CurrencyTransaction)transaction).isGratuityCustomAmountEntryAllowed());
                details.setGratuityQuickValues(((CurrencyTransaction)transaction).getGratuityQuickValues());
              }
            }

            // Transactions that refer to an earlier one pass its application identifier to the
            // reader.
            if (transaction instanceof AidReferencedTransaction) {
              details.setOriginalTransactionAid(((AidReferencedTransaction)transaction).getApplicationIdentifier());
            }

            details.setIsNonEmvCreditSignatureRequired(true);
            details.setCardPresent(cardTender.getCardPresent());

            // Reader events for this transaction come back to this handler. The method returns
            // false because the result arrives asynchronously.
            cardReaderInterface.startTransaction(this, details);

            return false;
          }
        }

        // The reader is ready but nothing needs sending: the tender is not a card tender, or it
        // has no pending choice and needs no card data.
        return true;
      }

      cardReader.connectAndInitialize(true);
      return false;
    } else {
      // Search path, taken when no reader is selected or the selected one no longer matches the
      // configuration.
      if (!availableDeviceIsOk) {
        log.info("Looking for a new device because config changed. New one is: \r\n" +
                            connectionConfiguration);
      } else {
        log.info("no card reader selected so findDevices");
      }
      // A non-null return means the search could not start; otherwise results arrive at
      // devicesSearchDone.
      ECCError devicesSearchError =
              cardReaderSelector.findDevices(
                new ECLDevicesSearchingListener() {
                  @Override
                  public void uponSearchingDevice(ECLConnectionMethod method) {
                    listener.uponSearchingDevice(method);
                  }

                  @Override
                  public void devicesSearchDone(List<ECLDeviceSearchResult> found) {
                    // Results are handled on a new thread, so the listener calls below come from
                    // that thread and not from the dispatcher.
                    new Thread(
                            () -> {
                              if (found.size() == 0) {
                                log.info("no card readers found");
                                if (listener != null) {
                                  listener.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCardReaderNoneAvailable)));
                                }
                              } else {
                                cardReaderSelector.setConnectionConfiguration(connectionConfiguration);
                                // Several readers: the transaction enters the reader-selection
                                // state and the client picks one by name. Exactly one reader is
                                // selected and connected directly.
                                if (found.size() > 1) {
                                  transaction.enterCardReaderSelectionState();
                                  List<String> deviceNames = new ArrayList<>();
                                  for (ECLDeviceSearchResult oneDevice : found) {
                                    deviceNames.add(oneDevice.getName());
                                  }
                                  log.info("multiple card readers found so calling listener to select one");
                                  if (listener != null) {
                                    listener.shouldSetCardReaderToUse(transaction, tender, deviceNames);
                                  }
                                } else {
                                  final ECLDeviceSearchResult deviceSearchResult = found.get(0);
                                  log.info("found one card reader so setting to use: {}", deviceSearchResult.getName());
                                  attachCardReader((CardReader) cardReaderSelector.selectDeviceByName(deviceSearchResult.getName(), deviceSearchResult.getConnectionTypes()), isProduction);
                                  // If no reader ends up attached, the call throws
                                  // NullPointerException, which is reported as no card reader
                                  // being available.
                                  try {
                                    // no need to wait for completion of initialization here
                                    cardReader.connectAndInitialize(true);
                                  } catch (NullPointerException e) {
                                    log.info("lost connected card reader");
                                    if (listener != null) {
                                      listener.transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCardReaderNoneAvailable)));
                                    }
                                  }
                                }
                              }
                            })
                            .start();
                  }

                  @Override
                  public void devicesSearchFound(String deviceName, ECLDeviceConnectionType connectionType) {
                  }

                },
                ECLDeviceConnectionType.enumSetForAll(),
                DEVICE_SEARCH_TIMEOUT);
      // A search that fails to start fails the transaction at once; the method still returns
      // false.
      if (devicesSearchError != null) {
        listener.transactionDidFail(transaction, tender, Collections.singletonList(devicesSearchError));
      }
      return false;
    }
  }


  @Override
  public void uponSearchingDevice(ECLConnectionMethod method) {
    if (listener != null) {
      listener.uponSearchingDevice(method);
    }
  }


  @Override
  public void transactionDidComplete(
          ECLTransactionInterface transaction,
          ECLTenderInterface tender,
          ECLTransactionOutcome outcome
  ) {
    // Results for any other transaction are only logged. This includes late results after
    // clearTransaction, when the field is null.
    if (this.transaction != transaction) {
      log.warn("transaction completed, but doesn't match");
    } else {
      if (!(this.tender instanceof CardTender2)) {
        completeTransaction(this.transaction, this.tender, outcome);
      } else {
        // The outcome may already be complete. Otherwise it is handed to the tender's reader
        // transaction together with the attached reader, and the handler stays active for the
        // reader's later callbacks.
        if (outcome.isCompleteDuringCheckOfTransactionCompletion()) {
          completeTransaction(this.transaction, this.tender, outcome);
        } else {
          outcome.receivedOutcomeForTransaction(((CardTender2)this.tender).getCardReaderTransaction(), cardReader);
        }
        // Drops a reader that was flagged disconnected now that the processor's result is in.
        resetIfDisconnected();
      }
    }
  }

  private void completeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome)
  {
    // copy state before the transaction is cleared
    ECLTransactionProcessingListener listener = this.listener;
    CardReader cardReader = this.cardReader;
    boolean disconnected = this.disconnected;

    // Clearing first means reader callbacks arriving during or after the notification find no
    // transaction and only log.
    clearTransaction();

    if (listener != null) {
      listener.transactionProgress(ECLTransactionProgress.TRANSACTION_COMPLETED, transaction, tender);
      listener.transactionDidComplete(transaction, tender, outcome);
    }

    // A key update reattaches the reader to the account on the dispatcher. It uses the copied
    // reference, because clearTransaction has already detached the field.
    if ((outcome instanceof ECLCardTransactionOutcome) && ((ECLCardTransactionOutcome)outcome).isKeyUpdateNeeded()) {
      if (cardReader == null || disconnected) {
        log.debug("card outcome indicated a key update was needed but we don't have a card reader anymore");
      } else {
        log.debug("card outcome indicated a key update is needed");
        dispatcher.postRunnable(() -> {
          AbstractAccount impl = accountSessionRef.get();
          if (impl != null) {
            impl.attachCardReader(cardReader);
          }
        });
      }
    }
  }

  @Override
  public void transactionDidCancel(
          ECLTransactionInterface transaction,
          ECLTenderInterface tender
  ) {
    // With a reader attached, only the reader's active transaction is cancelled; no listener
    // notification is sent from here in that case.
    if (cardReader != null) {
      cardReader.cancelActiveTransaction(false);
      resetIfDisconnected();
    } else {
      // No reader is attached, so the failure path skips stopping a reader transaction and clears
      // the transaction, reporting it as cancelled.
      transactionDidFail(transaction, tender, Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled)));
    }
  }


  /**
   * Report a transaction failure caused by the card reader.
   */
  private void reportReaderFailure(ECLCardReaderInterface reader, ECCError error) {
    if (error != null) {
      log.debug("transactionFailedDueToCardReader: error={}", error.getDebugDescription());
    } else {
      log.debug("transactionFailedDueToCardReader");
    }

    // A lost connection clears the device manager's selection before the failure is reported.
    if (isConnectionLost(reader, error)) {
      log.debug("error means we lost connection so setSelectedDevice to null");
      cardReaderSelector.setSelectedDevice(null);
    }
    notifyFailure(error);
  }

  /**
   * Wraps one error in a single-element list for the shared failure path.
   */
  private void notifyFailure(ECCError error) {
    clearAndNotifyFailure(Collections.singletonList(error));
  }

  @Override
  public void transactionDidFail(
          ECLTransactionInterface transaction,
          ECLTenderInterface tender,
          List<ECCError> errors
  ) {
    if (tender instanceof CardTender2) {
      ECLCardReaderTransactionInterface cardReaderTransaction = ((CardTender2)tender).getCardReaderTransaction();

      // Tells the reader to stop using the first error, so errors must be non-empty whenever a
      // reader is attached.
      if (cardReader != null) {
        cardReader.stopTransactionDueToError(cardReaderTransaction, errors.get(0));
      }
    }
    clearAndNotifyFailure(errors);
    // By now clearTransaction has detached the reader; this resets the disconnected flag left by a
    // temporary disconnect.
    resetIfDisconnected();
  }

  /**
   * Notify of failure and clear all references to the transaction
   */
  private void clearAndNotifyFailure(List<ECCError> errors) {
    // keep the transaction references, then clear them out
    BaseTransaction transaction = this.transaction;
    AbstractTender tender = this.tender;
    ECLTransactionProcessingListener listener;
    // The listener is read and the state cleared together under this handler's monitor; the
    // listener is notified outside the lock.
    synchronized(this) {
      listener = this.listener;
      clearTransaction();
    }

    // notify listener of failure
    if (listener != null) {
      listener.transactionDidFail(transaction, tender, errors);
    }
  }

  /**
   * Nulls listener, transaction and tender, and detaches the reader with its language released.
   * pendingOutcome, disconnected and initializedNotified are left unchanged.
   */
  private void clearTransaction() {
    log.debug("clearTransaction");
    listener = null;
    transaction = null;
    tender = null;
    attachCardReader(null, null);
  }

  private void resetIfDisconnected() {
    if (disconnected) {
      resetCardReader();
    }
  }

  /**
   * Unlike detaching through attachCardReader, this does not release the reader's language, and it
   * also clears the disconnected flag.
   */
  private void resetCardReader() {
    // Removes this handler as connection listener, then drops the reference.
    if (cardReader != null) {
      cardReader.removeConnectionListener(this);
    }
    cardReader = null;
    disconnected = false;
  }

  private boolean hasActiveCardReader() {
    return cardReader != null && !disconnected;
  }

  /**
   * Reports false when the account has been collected or has no account information.
   */
  private boolean isGratuitySupported(AbstractAccount account) {
    boolean result = false;
    if (account != null) {
      ECLAccountInformation accountInfo = account.getAccountInformation();
      if (accountInfo != null) {
        result = accountInfo.isGratuitySupported();
      }
    }
    return result;
  }

  /**
   * Forwards processor requests to the client; like the two methods below, it calls the listener
   * without a null check.
   */
  @Override
  public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tenderOrNull,
                                       ECLTransactionRequirementsInterface transactionRequirements, ECLTenderRequirementsInterface tenderRequirements) {
    listener.shouldProvideInformation(transaction, tenderOrNull, transactionRequirements, tenderRequirements);
  }

  @Override
  public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tenderOrNull,
                                       List<String> availableCardReaderNames) {
    listener.shouldSetCardReaderToUse(transaction, tenderOrNull, availableCardReaderNames);
  }

  @Override
  public void transactionProgress(ECLTransactionProgress transactionProgress, ECLTransactionInterface transaction, ECLTenderInterface tenderOrNull) {
    listener.transactionProgress(transactionProgress, transaction, tenderOrNull);
  }

  /**
   * Requires an attached reader. It returns the language the reader will actually use for the
   * merchant's requested language.
   */
  public ECLLanguageInformation negotiateLanguage(ECLLanguageInformation merchantLanguageInformation) {
    return cardReader.setCurrentLanguage2(merchantLanguageInformation);
  }

  /**
   * Resets the attached reader's language and returns the result; it needs a reader to be
   * attached.
   */
  public ECLLanguageInformation getCardReaderLanguage() {
    return cardReader.resetCurrentLanguage2();
  }
}
