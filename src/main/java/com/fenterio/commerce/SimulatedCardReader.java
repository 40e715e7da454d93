/*
 * Simulates a payment card reader: every device operation answers its listener with fixed data,
 * mostly posted on the dispatcher after a fixed delay, and with no hardware involved. A
 * transaction runs as a chain of nested delayed posts that report progress and then hand over
 * mag-stripe card data. That data comes from an http(s) URL, else a local JSON file, else built-in
 * values. Reader options are loaded the same way (URL, then file, else a default set) when
 * initialize runs. The static file settings are shared by all instances and are read at load time,
 * so they must be set before initialize or startTransaction. The amountConfirmed flag, set while
 * card JSON is parsed, decides whether the simulated transaction goes on or is canceled.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-instance state that later calls depend on: attributes built by initialize and read
 * when a mag-stripe outcome is handled, and the last card data read by the credit check.
 */
public class SimulatedCardReader implements CardReaderImplInterface {
    private static final Logger logger = LoggerFactory.getLogger(SimulatedCardReader.class);
    private static String optionsFile = null;
    /**
     * Same URL-or-path rule as optionsFile. When it is null, or nothing loads, startTransaction
     * falls back to the built-in card data.
     */
    private static String magCardFile = null;
    private final ECLDispatcher dispatcher;
    /**
     * Null until initialize's delayed task runs, and set back to null by disconnect.
     */
    private ECLCardReaderAttributes cardReaderAttributes;
    /**
     * Reset to true at the start of every card JSON parse and lowered only by an
     * "amountConfirmed": false field. It stays true when no JSON is parsed at all, so the built-in
     * card data always proceeds.
     */
    private boolean amountConfirmed = true;
    /**
     * Card data of the last transaction that went ahead. It is null before any transaction and
     * after a canceled one, and isCreditOrUnknownCard reads it.
     */
    private ECLMagStripeCardData magStripeData = null;
    /**
     * Only stored and returned; nothing else in the simulator reads it.
     */
    private ECLLanguageInformation currentLanguage = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
    /**
     * Notified after disconnect and after reboot.
     */
    private List<DisconnectListener> disconnectListeners;

    SimulatedCardReader(ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        disconnectListeners = new ArrayList<>();
    }

    @Override
    public void addDisconnectListener(DisconnectListener disconnectListener) {
        // Membership is by equals, so registering the same listener twice still notifies it once.
        if (!disconnectListeners.contains(disconnectListener)) {
            disconnectListeners.add(disconnectListener);
        }
    }

    @Override
    public void removeDisconnectListener(DisconnectListener disconnectListener) {
        disconnectListeners.remove(disconnectListener);
    }

    @Override
    public void connect(CardReaderStateMachine.StateListener connectListener) {
        // Connection never fails; it completes after 500 ms.
        dispatcher.postRunnableDelayed(connectListener::completed, 500);
    }

    @Override
    public void initialize(CardReaderStateMachine.StateListener initializeListener) {
        // The attributes are built inside the delayed task, so callers see null attributes until
        // completed() fires. A change to optionsFile only takes effect at the next initialize.
        dispatcher.postRunnableDelayed(() -> {
            logger.info("+++++++++++++ SIM initialize ++++++++++++++");
            cardReaderAttributes = new ECLCardReaderAttributes();
            cardReaderAttributes.setManufacturer("Manufacturer");
            cardReaderAttributes.setModel("Model");
            // Advertises contact, contactless EMV, swipe and MSD contactless entry, although
            // startTransaction only ever delivers mag-stripe data.
            cardReaderAttributes.setEntryModes(EnumSet.of(ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY,
                    ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY));
            cardReaderAttributes.setSerialNumber("0123456789");
            cardReaderAttributes.setSdkVersion("1.0");
            cardReaderAttributes.setOsVersion("2.1");
            cardReaderAttributes.setName("SimulatedCardReader");

            // Tries the options URL first, then the file path, then the defaults (see
            // loadCardReaderOptions).
            cardReaderAttributes.setOptions(loadCardReaderOptions());
            logger.info("+++++++++++++ SIM initialize done ++++++++++++++");
            // Called last, so the listener sees fully populated attributes.
            initializeListener.completed();
        }, 500);
    }

    @Override
    public void disconnect(CardReaderStateMachine.StateListener disconnectListener) {
        // Cleared before the posted callbacks run, so getAttributesForInitializedCardReader
        // returns null as soon as disconnect is called.
        cardReaderAttributes = null;
        // The state listener completes first, then every registered DisconnectListener is told, in
        // the order they were added.
        dispatcher.postRunnable(() -> {
            disconnectListener.completed();
            for (DisconnectListener disconnect : disconnectListeners) {
                disconnect.onDisconnect();
            }
        });
    }

    @Override
    public void update(CardReaderStateMachine.StateListener updateListener, boolean isDeviceUIVisible) {
        // Nothing is updated; success is reported after 500 ms whatever isDeviceUIVisible says.
        dispatcher.postRunnableDelayed(updateListener::completed, 500);
    }

    @Override
    public void reset(CardReaderStateMachine.StateListener resetListener) {
        dispatcher.postRunnableDelayed(resetListener::completed, 500);
    }

    @Override
    public void reboot(CardReaderStateMachine.StateListener rebootListener) {
        // Reports a disconnect to the registered listeners like disconnect does, but after 500 ms,
        // and it keeps cardReaderAttributes.
        dispatcher.postRunnableDelayed(() -> {
            rebootListener.completed();
            for (DisconnectListener disconnect : disconnectListeners) {
                disconnect.onDisconnect();
            }
        }, 500);
    }

    @Override
    public void deviceWillBeReleased() {
    }

    @Override
    public void startTransaction(CardReader parent,
                                 CardReaderStateMachine.TransactionStateListener listener,
                                 ECLCardReaderTransactionDetails transactionDetails) {
        // The transaction object is reported synchronously, before any progress, so the listener
        // has it before the posted steps run.
        SimulatedCardReaderTransaction transaction = new SimulatedCardReaderTransaction(transactionDetails);
        listener.transactionStarted(transaction);
        dispatcher.postRunnable(() -> {
            // Gratuity is never prompted for. A fixed ECLMoney of 400 in USD is reported, framed
            // by the entry and verification progress events.
            if (transactionDetails.isGratuitySupported()) {
                listener.progress(ECLTransactionProgress.GRATUITY_ENTRY_STARTED);

                ECLMoney amount = new ECLMoney(ECLCurrencyCode.USD, 400L);
                listener.progress(ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_STARTED);
                listener.gratuityAmountProvided(transaction, null, amount);
                listener.progress(ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED);
            }

            // Timeline after this event: card swiped at 5500 ms, payment type selection done 2000
            // ms later, amount confirmation done 3000 ms after that, and card data 1000 ms later,
            // 11500 ms in all.
            listener.progress(ECLTransactionProgress.CARD_ENTRY_PROMPTED);
            dispatcher.postRunnableDelayed(() -> {
                listener.progress(ECLTransactionProgress.CARD_SWIPED);
                listener.progress(ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED);
                dispatcher.postRunnableDelayed(() -> {
                    listener.progress(ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED);
                    listener.progress(ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED);
                    dispatcher.postRunnableDelayed(() -> {
                        listener.progress(ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED);
                        dispatcher.postRunnableDelayed(() -> {
                            // Cleared before loading, so a canceled transaction leaves no stale
                            // card for isCreditOrUnknownCard. Loading also resets amountConfirmed.
                            magStripeData = null;
                            ECLMagStripeCardData mag = loadMagStripeData();

                            // amountConfirmed now reflects the JSON just loaded. When it is false,
                            // the loaded data is dropped and the transaction fails as canceled by
                            // the reader, then completes.
                            if (amountConfirmed) {
                                magStripeData = mag;
                                listener.providedMagStripeCardData(transaction, mag);
                            } else {
                                listener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCanceled));
                                listener.completed();
                            }
                        }, 1000);
                    }, 3000);
                }, 2000);
            }, 5500);
        });
    }

    /**
     * The HTTP source wins when it returns data. Any null falls through to the file, and then to
     * the built-in card.
     */
    private ECLMagStripeCardData loadMagStripeData() {
        ECLMagStripeCardData file = loadMagStripeDataViaHttp();
        if (file == null) {
            file = loadMagStripeDataFromFile();
            if (file == null) {
                logger.info("****** Use hard coded MagStripeData ******");
                file = createDefaultMagStripeData();
            }
        }
        return file;
    }

    /**
     * Built-in swipe card marked as CREDIT, so an approved outcome goes down the signature path in
     * handleMagStripeTransactionOutcome.
     */
    private ECLMagStripeCardData createDefaultMagStripeData() {
        ECLMagStripeCardData magStripeData = new ECLMagStripeCardData(ECLCardEntryType.SWIPE, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
        magStripeData.setEncryptedCombineTrack1Data("EB7CF6B961CF05B82933266D9EB52A1EBD9AD67125EE5B908AD06EC89218117CA70BDF7D34004EB42956ED34EF87FC632047641C48015461618DFB44A7A832E436D631AF68649CFD5BB6F652DEE907CE");
        magStripeData.setExpirationDate("NONE");
        magStripeData.setFirstName("TESTCARD");
        magStripeData.setLastName("ELAVONTEST");
        magStripeData.setKsn("FFFF445566001840000D");
        magStripeData.setMaskedPan("4159280000002221");
        magStripeData.setServiceCode("000");
        magStripeData.setCardType(ECLCardType.CREDIT);
        magStripeData.setSource(ECLCardEntryType.SWIPE);
        return magStripeData;
    }

    @Override
    public void handleErrorBeforeInteraction(CardReaderStateMachine.TransactionStateListener listener,
                                             CardReaderTransaction transaction,
                                             ECCError error) {
        // Nothing to undo on the simulator, so the state machine is just told it has finished.
        listener.completed();
    }

    @Override
    public void handleEmvTransactionOutcome(CardReaderStateMachine.TransactionStateListener listener,
                                            CardReaderTransaction transaction,
                                            ECLEmvCardTransactionOutcome outcome) {
        // EMV outcomes are reported as an unsupported feature. The simulated transaction only ever
        // provides mag-stripe data.
        listener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        listener.completed();
    }

    @Override
    public void handleEmvTransactionOutcomeError(CardReaderStateMachine.TransactionStateListener listener,
                                                 CardReaderTransaction transaction,
                                                 ECCError error) {
        listener.completed();
    }

    @Override
    public void handleEmvTransactionTransportCommunicationError(CardReaderStateMachine.TransactionStateListener listener,
                                                                CardReaderTransaction transaction,
                                                                ECCError error) {
        // Turns the transport error into a failure with a fixed transport-failure code, then
        // completes.
        listener.transactionFailed(transaction,
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
        listener.completed();
    }

    private ECLSignatureData createSampleSignature() {
        // Fixed SIG_BIN_2 payload, the same literal that retrieveSignature builds, so both paths
        // return the same signature.
        return new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2,
                "` *( ]&  ,  '_ \\_ ^  /  9 _4 _, _4 _4 _;_ W !\"  ,  : _> _, _, _, _4 _, _5 _, _<p`#)L _6 _4 _; _Gp`$*___[__X__\\ _!__Y _( _2p`'&S  ._ \\ !$  ,  < _\" _, _+ _, _; _4 _?  ;  3 !\" !(_ _p`,'M_ A_ 2__O__E _$ _=  P  > _  _5  A  Sp`-'< _! _6 !!_ ]  @ _4 _, _4  6  > _; _, _, _Ep`0'C  Z  4_ S__6__L__U _! _> _F! !  A  Zp`5'5 _4 _(p`5)6p`7(U__=__M _=  J _C _(__C_ A_ B_ ;p`:)Z ^% _4_ [_ T_ T_ [_ V  3  C  K  Y _?p`:(7  Y  A _Np`9&?\" 0  Yp`=** _! _+ _$ _+ _4 _-p`?(T_ D__D__\\ _;  S  =  3 _! _, _3p`A(6 ^& _, _=  R  <  4  5  +  &p`E(=__.__U__] _, _6  H  ;  3  ,_ \\_ @__N__Tp`F'>__\\ _!  @  4  ._ \\_ ^  A _5 _5 _* _. _+p`H+R  2 _, _, _4 _4 _4 _. _+p`I&\\  0p`M+;__]__R  & _- _,p`N+R__]__S__\\  :  4_ U _!p`M((__F  B__E  Cp`K(<__U__T _\" _5 _5 _E  Y  :  9  A  C  3  ,  <p");
    }

    private void sleep(long l) {
        try {
            // Blocks the calling thread for l milliseconds. An interrupt only ends the wait early.
            Thread.sleep(l);
        } catch (InterruptedException ignore) {
        }
    }

    private boolean isCreditOrUnknownCard() {
        // An absent card counts as credit. For example, after a canceled transaction magStripeData
        // is null, so an approved outcome still goes down the signature path.
        return (magStripeData == null) || (ECLCardType.CREDIT == magStripeData.getCardType());
    }

    @Override
    public void handleMagStripeTransactionOutcome(CardReaderStateMachine.TransactionStateListener listener,
                                                  CardReaderTransaction transaction,
                                                  ECLCardTransactionOutcome outcome) {
        // A declined outcome or a non-credit card skips signatures entirely. All three branches
        // end with transactionCompleted and completed.
        if (outcome.isApproved() && isCreditOrUnknownCard()) {
            // Needs initialize to have run, since it reads the options from cardReaderAttributes.
            if (cardReaderAttributes.getOptions().contains(ECLCardReaderOption.SIGNATURE)) {
                listener.progress(ECLTransactionProgress.ONLINE_AUTHORISATION);
                // Two blocking 2500 ms waits, 5000 ms in all, run on the caller's thread between
                // the progress events, imitating online authorisation and drawing on the pad.
                sleep(2500);
                listener.progress(ECLTransactionProgress.SIGNATURE_VERIFICATION_STARTED);
                listener.progress(ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED);
                sleep(2500);
                ECLSignatureData signature = createSampleSignature();
                listener.progress(ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
                listener.progress(ECLTransactionProgress.SIGNATURE_VERIFICATION_COMPLETED);
                listener.signatureProvided(transaction, outcome, signature);
            } else {
                // Without the SIGNATURE option the reader says it cannot capture one, so the
                // signature has to be taken some other way.
                listener.signatureRequired(transaction, outcome, ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED);
            }
        }
        listener.transactionCompleted(transaction, outcome);
        listener.completed();
    }

    @Override
    public void handleMagStripeTransactionOutcomeError(CardReaderStateMachine.TransactionStateListener listener,
                                                       CardReaderTransaction transaction,
                                                       ECCError error) {
        listener.completed();
    }

    @Override
    public void handleEmvApplicationSelection(CardReaderStateMachine.TransactionStateListener listener,
                                              CardReaderTransaction transaction,
                                              ECLEmvApplication emvApplicationToSelect) {
        listener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        listener.completed();
    }

    @Override
    public void handleEmvApplicationSelectionError(CardReaderStateMachine.TransactionStateListener listener,
                                                   CardReaderTransaction transaction,
                                                   ECCError error) {
        listener.completed();
    }

    @Override
    public void cancelTransactionWaitingForStartOnCardReader(CardReaderStateMachine.TransactionStateListener listener,
                                                             CardReaderTransaction transaction) {
        // This and the cancel handlers below complete synchronously rather than via the
        // dispatcher, since there is nothing pending on the simulator to stop.
        listener.completed();
    }

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(CardReaderStateMachine.TransactionStateListener listener,
                                                     CardReaderTransaction transaction,
                                                     boolean isTransactionBeingReversed) {
        listener.completed();
    }

    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(CardReaderStateMachine.TransactionStateListener listener,
                                                           CardReaderTransaction transaction,
                                                           boolean isTransactionBeingReversed) {
        listener.completed();
    }

    @Override
    public void cancelTransactionAfterEmvAuthorization(CardReaderStateMachine.TransactionStateListener listener,
                                                       CardReaderTransaction transaction) {
        // Delegates with a null outcome, which the overload ignores anyway.
        cancelTransactionAfterEmvAuthorizationWithOutcome(listener, transaction, null);
    }

    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(CardReaderStateMachine.TransactionStateListener listener,
                                                                  CardReaderTransaction transaction,
                                                                  ECLTransactionOutcome transactionOutcome) {
        listener.completed();
    }

    @Override
    public void cancelEmvApplicationSelection(CardReaderStateMachine.TransactionStateListener listener,
                                              CardReaderTransaction transaction) {
        listener.completed();
    }

    @Override
    public void cancelRetrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener retrieveCardDataStateListener) {
        // Cancellation is not simulated: the retrieval is reported as failed with an
        // unsupported-feature error.
        retrieveCardDataStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void retrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener retrieveCardDataStateListener,
                                 EnumSet<ECLCardEntryType> entryTypes) {
        // After 3000 ms the entry types are checked in the fixed order SWIPE, EMV_CONTACT,
        // EMV_PROXIMITY, MOBILE, and only the first match supplies data. For example,
        // {EMV_PROXIMITY, MOBILE} yields proximity data with EMV_CHIP_PROXIMITY mode. A set with
        // none of these four just completes with no data.
        dispatcher.postRunnableDelayed(() -> {
            if (entryTypes.contains(ECLCardEntryType.SWIPE)) {
                ECLMagStripeCardData magStripeData = new ECLMagStripeCardData(ECLCardEntryType.SWIPE, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
                magStripeData.setEncryptedTrack1Data("4849B632E901ABB11A0FB1580B26CA85699E977E9F9C294518D07CE6CE0BD6B337071851A552344721136B6F8F58FD27E6D1F981744185AF261417BFCBF8F9E0BBD07C6A68483A396F4E3E742A32C8EE");
                magStripeData.setEncryptedTrack2Data("B75421032C983E2397CE5764158105BAFB2558524026F5F2B476C9B2A9B5EA41951E5C6BB1A52944");
                magStripeData.setExpirationDate("2812");
                magStripeData.setFirstName("FENTERIO");
                magStripeData.setKsn("02820620140062E00002");
                magStripeData.setLastName("CARD");
                magStripeData.setMaskedPan("4005550000000001");
                // This card data is separate from the magStripeData field and the magCardFile
                // source, so isCreditOrUnknownCard is unaffected.
                retrieveCardDataStateListener.providedMagStripeCardData(magStripeData);
            } else if (entryTypes.contains(ECLCardEntryType.EMV_CONTACT)) {
                ECLEmvCardData emvCardData = new ECLEmvCardData(ECLEmvApplicationProviderRid.VISA,
                        ECLCardEntryType.EMV_CONTACT,
                        ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
                        ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV,
                        "tlv",
                        new HashMap<>());
                retrieveCardDataStateListener.providedEMVCardData(emvCardData);
            } else if (entryTypes.contains(ECLCardEntryType.EMV_PROXIMITY)) {
                ECLEmvCardData emvCardData = new ECLEmvCardData(ECLEmvApplicationProviderRid.VISA,
                        ECLCardEntryType.EMV_PROXIMITY,
                        ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
                        ECLPosEntryMode.EMV_CHIP_PROXIMITY,
                        "tlv",
                        new HashMap<>());
                retrieveCardDataStateListener.providedEMVCardData(emvCardData);
            } else if (entryTypes.contains(ECLCardEntryType.MOBILE)) {
                // Mobile entry reuses the contact entry mode rather than the proximity one.
                ECLEmvCardData emvCardData = new ECLEmvCardData(ECLEmvApplicationProviderRid.VISA,
                        ECLCardEntryType.MOBILE,
                        ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
                        ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV,
                        "tlv",
                        new HashMap<>());
                retrieveCardDataStateListener.providedEMVCardData(emvCardData);
            }
            retrieveCardDataStateListener.completed();
        }, 3000);
    }

    @Override
    public void retrievePin(CardReaderStateMachine.RetrievePinStateListener retrievePinStateListener, ECLMagStripeCardData magStripeData) {
        dispatcher.postRunnableDelayed(() -> {
            // Fixed PIN result with UNKNOWN encryption, whatever card data is passed in. It
            // arrives after 5500 ms.
            ECLCardReaderPin cardReaderPin = new ECLCardReaderPin(ECLEncryptionMethod.UNKNOWN, "ksn", "1234");
            retrievePinStateListener.providedPin(cardReaderPin);
            retrievePinStateListener.completed();
        }, 5500);
    }

    @Override
    public void retrieveSignature(CardReaderStateMachine.RetrieveSignatureStateListener retrieveSignatureStateListener) {
        dispatcher.postRunnableDelayed(() -> {
            ECLSignatureData data = new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2, "` *( ]&  ,  '_ \\_ ^  /  9 _4 _, _4 _4 _;_ W !\"  ,  : _> _, _, _, _4 _, _5 _, _<p`#)L _6 _4 _; _Gp`$*___[__X__\\ _!__Y _( _2p`'&S  ._ \\ !$  ,  < _\" _, _+ _, _; _4 _?  ;  3 !\" !(_ _p`,'M_ A_ 2__O__E _$ _=  P  > _  _5  A  Sp`-'< _! _6 !!_ ]  @ _4 _, _4  6  > _; _, _, _Ep`0'C  Z  4_ S__6__L__U _! _> _F! !  A  Zp`5'5 _4 _(p`5)6p`7(U__=__M _=  J _C _(__C_ A_ B_ ;p`:)Z ^% _4_ [_ T_ T_ [_ V  3  C  K  Y _?p`:(7  Y  A _Np`9&?\" 0  Yp`=** _! _+ _$ _+ _4 _-p`?(T_ D__D__\\ _;  S  =  3 _! _, _3p`A(6 ^& _, _=  R  <  4  5  +  &p`E(=__.__U__] _, _6  H  ;  3  ,_ \\_ @__N__Tp`F'>__\\ _!  @  4  ._ \\_ ^  A _5 _5 _* _. _+p`H+R  2 _, _, _4 _4 _4 _. _+p`I&\\  0p`M+;__]__R  & _- _,p`N+R__]__S__\\  :  4_ U _!p`M((__F  B__E  Cp`K(<__U__T _\" _5 _5 _E  Y  :  9  A  C  3  ,  <p");
            retrieveSignatureStateListener.providedSignature(data);
            retrieveSignatureStateListener.completed();
        }, 5500);
    }

    @Override
    public void confirmAmount(CardReaderStateMachine.ConfirmAmountStateListener confirmAmountStateListener, ECLMoney amount, ECLTransactionType transactionType) {
        dispatcher.postRunnableDelayed(() -> {
            // The amount is always confirmed after 5500 ms, whatever amount and transaction type
            // are passed. This is unrelated to the amountConfirmed field used by startTransaction.
            confirmAmountStateListener.providedResult(true);
            confirmAmountStateListener.completed();
        }, 5500);
    }

    @Override
    public void showForm(CardReaderStateMachine.StateListener stateListener, ECLCardReaderInterface.Form form) {
        // The form is not shown; completion follows after 500 ms.
        dispatcher.postRunnableDelayed(stateListener::completed, 500);
    }

    @Override
    public void updateKeys(CardReaderStateMachine.UpdateKeysStateListener updateKeysStateListener, List<ECLPublicKeyData> publicKeys, String rsaKeyPin) {
        dispatcher.postRunnableDelayed(() -> {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // No keys are stored. The result only carries the current date in yyyy-MM-dd form, in
            // the JVM's default time zone.
            ECLCardReaderKeysResult keys = new ECLCardReaderKeysResult(dateFormat.format(new Date()));
            updateKeysStateListener.updatedKeys(keys);
            updateKeysStateListener.completed();
        }, 5500);
    }

    @Override
    public void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveData dataToMac, boolean calculatingForRequest, CardReaderStateMachine.CalculateMacValueStateListener calculateMacValueStateListener) {
        dispatcher.postRunnableDelayed(() -> {
            // Always the same constant tagged as CANADA, whatever macType and dataToMac are given.
            String value = "ASDF1234";
            calculateMacValueStateListener.calculatedMacValue(new ECLMacValueData(ECLMacValueData.MacType.CANADA, new ECCSensitiveData(value)));
            calculateMacValueStateListener.completed();
        }, 100);
    }

    @Override
    public void validateMacValue(ECLMacValueData.MacType macType, ECCSensitiveData macValueData, boolean processingRequest, ECCSensitiveData kcvData, CardReaderStateMachine.ValidateMacValueStateListener validateMacValueStateListener) {
        dispatcher.postRunnableDelayed(() -> {
            String expectedMacValue = "ASDF1234";
            // Compares kcvData, not macValueData, with the same constant calculateMacValue
            // returns. Passing that calculated value as kcvData yields true; any other value,
            // including a case difference, yields false. kcvData must be non-null.
            boolean valid = expectedMacValue.equals(kcvData.getData());
            validateMacValueStateListener.validatedMacValue(valid);
            validateMacValueStateListener.completed();
        }, 100);
    }

    @Override
    public boolean supportStatusDuringCardRead() {
        return false;
    }

    @Override
    public boolean canUpdateWhileDisconnected() {
        return false;
    }

    @Override
    public void loadSessionKeys(List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener loadSessionKeysStateListener) {
        dispatcher.postRunnableDelayed(() -> {
            // Reports success without keeping the keys; clearSessionKeys likewise has nothing to
            // clear.
            loadSessionKeysStateListener.loadedSessionKeys();
            loadSessionKeysStateListener.completed();
        }, 100);
    }

    @Override
    public void clearSessionKeys() {

    }

    @Override
    public void pair(CardReaderStateMachine.StateListener listener) {
        // With no listener there is nobody to report to, so the call does nothing.
        if (null == listener) {
            return;
        }
        // Pairing is always refused, via an immediate post with no delay, matching
        // isCapableOfPairing returning false.
        dispatcher.postRunnable(() -> listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported)));
    }

    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    @Override
    public void setDailyRebootTime(ECLTime time, CardReaderStateMachine.StateListener stateListener) {
        // The requested time is discarded; getDailyRebootTime keeps returning its fixed value.
        dispatcher.postRunnableDelayed(() -> stateListener.completed(), 100);
    }

    @Override
    public ECLTime getDailyRebootTime() {
        // Fixed ECLTime(4, 0), independent of setDailyRebootTime.
        return new ECLTime(4, 0);
    }

    @Override
    public void refreshStatus(CardReaderStateMachine.DeviceStatusStateListener statusTriggerListener) {
        // No status is gathered; the listener is only completed after 500 ms.
        dispatcher.postRunnableDelayed(statusTriggerListener::completed, 500);
    }

    @Override
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation language) {
        currentLanguage = language;
        // The same object passed in is stored and returned.
        return language;
    }

    @Override
    public ECLLanguageInformation resetCurrentLanguage() {
        // Replaces the language with a fresh UNSET/UNSET value and returns that new object.
        return currentLanguage = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
    }

    @Override
    public void currentLanguageNotNeededAnymore() {

    }

    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader(boolean bForceUpdate) {
        // bForceUpdate is ignored. The result is null before initialize completes and after
        // disconnect.
        return cardReaderAttributes;
    }

    @Override
    public boolean isConnectionSecured() {
        return true;
    }

    @Override
    public boolean indicatesCannotConnect(ECCError error) {
        return false;
    }

    @Override
    public void setIsProduction(boolean isProduction) {
    }

    @Override
    public boolean isUpToDate() {
        return true;
    }

    @Override
    public String getName() {
        // Differs from the "SimulatedCardReader" name put into the attributes by initialize.
        return "Test";
    }

    public static void setOptionsFile(String file) {
        // Static, so this applies to every instance, and only at the next initialize.
        optionsFile = file;
    }
    public static String getOptionsFile() {
        return optionsFile;
    }
    public static void setMagCardFile(String file) {

        // Static and read at each transaction's card load, so a change applies to the next
        // startTransaction.
        magCardFile = file;
    }
    public static String getMagCardFile() {
        return magCardFile;
    }

    private EnumSet<ECLCardReaderOption> loadCardReaderOptions() {
        // A non-null HTTP result is used even when empty. A null one, meaning no URL or a failed
        // request, falls back to treating the same string as a file path, and that gives the
        // defaults when no parser can be made.
        EnumSet<ECLCardReaderOption> file = loadOptionsViaHttp();
        if (file == null) {
            file = loadOptionsFromFile();
        }
        return file;
    }

    private EnumSet<ECLCardReaderOption> loadOptionsViaHttp() {
        // Null tells the caller to try the string as a file path instead.
        if (!isHttpUrl(optionsFile)) {
            return null;
        }

        EnumSet<ECLCardReaderOption> options = null;
        try {
            final OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder()
                    .url(optionsFile)
                    .build();

            final Response response = client.newCall(request).execute();
            // The status code is not checked, so any response body is parsed. A body that is not
            // the expected JSON leaves the parser's defaults in place.
            if (response.body() != null) {
                byte[] bytes = response.body().bytes();
                final JsonFactory jasonFactory = new ObjectMapper().getFactory();
                logger.info("Options ViaHTTP got: " + new String(bytes));
                JsonParser parser = jasonFactory.createParser(bytes);
                options = parseCardReaderOptions(parser);
            } else {
                // A response without a body means no options at all, an empty set and not the
                // defaults.
                options = EnumSet.noneOf(ECLCardReaderOption.class);
            }
        } catch (Exception ex) {
            // Any failure, such as an unreachable host, returns null and so falls back to the file
            // path.
            logger.error("ViaHTTP " + ex.toString());
        }
        return options;
    }

    private EnumSet<ECLCardReaderOption> loadOptionsFromFile() {
        final JsonFactory jasonFactory = new ObjectMapper().getFactory();
        // A null path or an unopenable file yields a null parser, which parseCardReaderOptions
        // turns into the defaults.
        return parseCardReaderOptions(createFileParser(jasonFactory, optionsFile));
    }

    private EnumSet<ECLCardReaderOption> parseCardReaderOptions(JsonParser parser) {
        // Defaults returned whenever the options array is never reached: null parser, a root that
        // is not an object, a different first field, or an exception.
        EnumSet<ECLCardReaderOption> options = EnumSet.of(
                ECLCardReaderOption.SIGNATURE,
                ECLCardReaderOption.GRATUITY
        );
        if (parser != null) {
            try {
                JsonToken token = parser.nextToken();
                if ((token != null) && (JsonToken.START_OBJECT == token)) {
                    token = parser.nextToken();
                    // Only the first field of the root object is checked, case-insensitively.
                    // {"cardReaderOptions":["signature"]} yields {SIGNATURE}, while
                    // {"other":1,"cardReaderOptions":[]} keeps the defaults.
                    if ((token != null) && (JsonToken.FIELD_NAME == token) && "cardReaderOptions".equalsIgnoreCase(parser.getCurrentName())) {
                        options = parseCardReaderOptionArray(parser);
                    } else {
                        logger.info("Expected cardReaderOptions");
                    }
                }
            } catch (Exception e) {
                logger.error("parseCardReaderOptions", e);
            } finally {
                try {
                    // Closed on every path once a parser exists, including after an exception.
                    parser.close();
                } catch (IOException ioe) {
                    logger.error("parser close", ioe);
                }
            }
        }
        return options;
    }

    private EnumSet<ECLCardReaderOption> parseCardReaderOptionArray(JsonParser parser) {
        // Starts empty, so an array with no known names, or a non-array value, turns off both
        // options. For example, {"cardReaderOptions":"SIGNATURE"} yields an empty set, not the
        // defaults.
        EnumSet<ECLCardReaderOption> options = EnumSet.noneOf(ECLCardReaderOption.class);
        try {
            JsonToken token = parser.nextToken();
            if ((token != null) && (JsonToken.START_ARRAY == token)) {
                // Reads until END_ARRAY, matching each element's text case-insensitively. An
                // exception part way through returns the options collected so far.
                while ((token = parser.nextToken()) != null) {
                    if (JsonToken.END_ARRAY == token) {
                        break;
                    } else if ("SIGNATURE".equalsIgnoreCase(parser.getText())) {
                        options.add(ECLCardReaderOption.SIGNATURE);
                    } else if ("GRATUITY".equalsIgnoreCase(parser.getText())) {
                        options.add(ECLCardReaderOption.GRATUITY);
                    } else {
                        logger.info("cardReaderOptions UNKNOWN " + parser.getText());
                    }
                }
            } else {
                final String currentName = parser.getCurrentName();
                logger.info(String.format("current %s", currentName));
                logger.info(String.format("token %s", token != null ? token.toString() : "?"));
                logger.info(String.format("token %s", token != null ? token.asString() : "?"));
                logger.info("Expected start array");
            }
        } catch (Exception e) {
            logger.error("parseCardReaderOptions " + e.toString(), e);
        }
        return options;
    }

    private ECLMagStripeCardData loadMagStripeDataViaHttp() {
        // Without an http(s) URL, null sends loadMagStripeData on to the file path.
        if (!isHttpUrl(magCardFile)) {
            return null;
        }

        logger.info("****** MagStripeData ViaHTTP ****** URL: " + magCardFile);
        ECLMagStripeCardData magStripeData = null;
        try {
            final OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder()
                    .url(magCardFile)
                    .build();

            // As with options, the status is not checked. A body without a root object yields
            // null, and so the file and built-in fallbacks.
            final Response execute = client.newCall(request).execute();
            // Unlike the options loader, a missing body yields null rather than an empty result.
            if (execute.body() != null) {
                final byte[] bytes = execute.body().bytes();
                final JsonFactory jasonFactory = new ObjectMapper().getFactory();
                logger.info("ViaHTTP got: " + new String(bytes));
                JsonParser parser = jasonFactory.createParser(bytes);
                magStripeData = parseMagStripeFile(parser);
            }
        } catch (Exception ex) {
            logger.error("ViaHTTP " + ex.toString());
        }
        return magStripeData;
    }

    private boolean isHttpUrl(String file) {
        return null != file && (file.startsWith("http://") || file.startsWith("https://"));
    }

    private ECLMagStripeCardData loadMagStripeDataFromFile() {
        final JsonFactory jasonFactory = new ObjectMapper().getFactory();
        logger.info("****** MagStripeData From file ****** URL: " + magCardFile);
        // The parser is null when magCardFile is null or cannot be opened. parseMagStripeFile then
        // returns null and the built-in card is used.
        return parseMagStripeFile(createFileParser(jasonFactory, magCardFile));
    }

    private ECLMagStripeCardData parseMagStripeFile(JsonParser parser) {
        // Reset before anything else, so a false from an earlier card file never carries over; a
        // null parser also leaves it true.
        amountConfirmed = true;
        ECLMagStripeCardData magStripeData = null;
        if (parser != null) {
            try {
                JsonToken token = parser.nextToken();
                if (token != null) {
                    if (JsonToken.START_OBJECT == token) {
                        // parseMagStripeData never returns null, so any root object, even {},
                        // produces card data. That data then replaces the built-in card, with
                        // UNKNOWN entry type and no other fields set.
                        magStripeData = parseMagStripeData(parser);
                        if (magStripeData != null) {
                            logger.info("Successfully parse JSON");
                            // The dump is written at debug level only.
                            logObjectAsJSON(magStripeData);
                        }
                    } else {
                        logger.info("JSON missing START_OBJECT");
                    }
                } else {
                    logger.info("JSON missing tokens");
                }
            } catch (Exception e) {
                logger.error("getMagStripeFromFile", e);
            } finally {
                try {
                    parser.close();
                } catch (IOException ioe) {
                    logger.error("parser close", ioe);
                }
            }
        } else {
            logger.error("getMagStripeFromParser null parser");
        }

        return magStripeData;
    }

    private ECLCardType determineCardType(String type) {
        // Matches the text against each constant's toString case-insensitively, first match wins,
        // and falls back to UNKNOWN. The four lookups below follow the same scheme.
        for (ECLCardType cardType : ECLCardType.values()) {
            if (type.equalsIgnoreCase(cardType.toString())) {
                return cardType;
            }
        }
        logger.info(String.format("determineCardType unknown %s", type));
        return ECLCardType.UNKNOWN;
    }

    private ECLEncryptionMethod determineEncryptionMethod(String type) {
        for (ECLEncryptionMethod value : ECLEncryptionMethod.values()) {
            // An unrecognised name gives UNKNOWN, which is non-null, so parseCardReaderPin still
            // counts the method as present.
            if (type.equalsIgnoreCase(value.toString())) {
                return value;
            }
        }
        logger.info(String.format("determineEncryptionMethod unknown %s", type));
        return ECLEncryptionMethod.UNKNOWN;
    }

    private ECLCardEntryType determineCardEntryType(String source) {
        for (ECLCardEntryType value : ECLCardEntryType.values()) {
            if (source.equalsIgnoreCase(value.toString())) {
                return value;
            }
        }
        logger.info(String.format("determineCardEntryType unknown %s", source));
        return ECLCardEntryType.UNKNOWN;
    }

    private ECLAccountType determineAccountType(String type) {
        for (ECLAccountType accountType : ECLAccountType.values()) {
            if (type.equalsIgnoreCase(accountType.toString())) {
                return accountType;
            }
        }
        logger.info(String.format("determineAccountType unknown %s", type));
        return ECLAccountType.UNKNOWN;
    }

    private ECLTrackDataFormat determineTrackDataFormat(String format) {
        for (ECLTrackDataFormat value : ECLTrackDataFormat.values()) {
            if (format.equalsIgnoreCase(value.toString())) {
                return value;
            }
        }
        logger.info(String.format("determineTrackDataFormat unknown %s", format));
        // Falls back to UNSPECIFIED rather than an UNKNOWN constant.
        return ECLTrackDataFormat.UNSPECIFIED;
    }

    private ECLCardEncryptionFormat determineCardEncryptionFormat(String format) {
        for (ECLCardEncryptionFormat value : ECLCardEncryptionFormat.values()) {
            if (format.equalsIgnoreCase(value.toString())) {
                return value;
            }
        }
        logger.info(String.format("determineCardEncryptionFormat unknown %s", format));
        // Falls back to NONE.
        return ECLCardEncryptionFormat.NONE;
    }

    private ECLPosEntryCapability determinePosEntryCapability(String capability) {
        for (ECLPosEntryCapability value : ECLPosEntryCapability.values()) {
            if (capability.equalsIgnoreCase(value.toString())) {
                return value;
            }
        }
        logger.info(String.format("determinePosEntryCapability unknown %s", capability));
      // Unlike the other lookups, these two return null when nothing matches.
      return null;
    }

    private ECLPosEntryMode determinePosEntryMode(String mode) {
        for (ECLPosEntryMode value : ECLPosEntryMode.values()) {
            if (mode.equalsIgnoreCase(value.toString())) {
                return value;
            }
        }
        logger.info(String.format("determinePosEntryMode unknown %s", mode));
        return null;
    }

    private boolean addStringValue(String currentName, String text, ECLMagStripeCardData mag) {
        // Field names match case-insensitively. Unknown names are only logged, and the result is
        // true on every path.
        boolean result = true;
        if (currentName.equalsIgnoreCase("comment")) {
            logger.info(String.format("addStringValue ignored comment = %s", text));
        } else if (currentName.equalsIgnoreCase("lastName")) {
            mag.setLastName(text);
        } else if (currentName.equalsIgnoreCase("expirationDate")) {
            mag.setExpirationDate(text);
        } else if (currentName.equalsIgnoreCase("firstName")) {
            mag.setFirstName(text);
        } else if (currentName.equalsIgnoreCase("ksn")) {
            mag.setKsn(text);
        } else if (currentName.equalsIgnoreCase("encryptedCombineTrack1Data")) {
            mag.setEncryptedCombineTrack1Data(text);
        } else if (currentName.equalsIgnoreCase("encryptedTrack1Data")) {
            mag.setEncryptedTrack1Data(text);
        } else if (currentName.equalsIgnoreCase("encryptedTrack2Data")) {
            mag.setEncryptedTrack2Data(text);
        } else if (currentName.equalsIgnoreCase("maskedPan")) {
            mag.setMaskedPan(text);
        } else if (currentName.equalsIgnoreCase("source")) {
            // Sets the card's source only; the entry type given to the constructor in
            // parseMagStripeData stays UNKNOWN.
            mag.setSource(determineCardEntryType(text));
        } else if (currentName.equalsIgnoreCase("cardType")) {
            // For example, "credit" maps to CREDIT, so isCreditOrUnknownCard accepts this card; an
            // unrecognised type maps to UNKNOWN and is treated as non-credit.
            final ECLCardType cardType = determineCardType(text);
            mag.setCardType(cardType);
        } else if (currentName.equalsIgnoreCase("accountType")) {
            mag.setAccountType(determineAccountType(text));
        } else if (currentName.equalsIgnoreCase("formatCode")) {
            mag.setFormatCode(text);
        } else if (currentName.equalsIgnoreCase("serviceCode")) {
            mag.setServiceCode(text);
        } else if (currentName.equalsIgnoreCase("trackDataFormat")) {
            mag.setTrackDataFormat(determineTrackDataFormat(text));
        } else if (currentName.equalsIgnoreCase("cardEncryptionFormat")) {
            mag.setCardEncryptionFormat(determineCardEncryptionFormat(text));
        } else {
            logger.info(String.format("addStringValue unknown %s = %s", currentName, text));
        }
        return result;
    }

    private void parseCardReaderPin(JsonParser parser, ECLMagStripeCardData mag) {
        String ksn = null;
        String pin = null;
        ECLEncryptionMethod method = null;
        try {
            JsonToken token;
            // Consumes tokens up to this object's own END_OBJECT, so the outer loop in
            // parseMagStripeData resumes at the next field of the root object.
            while ((token = parser.nextToken()) != null) {
                if (JsonToken.END_OBJECT == token) {
                    break;
                }
                final String currentName = parser.getCurrentName();
                if (JsonToken.VALUE_STRING == token) {
                    if ("ksn".equalsIgnoreCase(currentName)) {
                        ksn = parser.getText();
                    } else if ("pin".equalsIgnoreCase(currentName)) {
                        pin = parser.getText();
                    } else if ("encryptionMethod".equalsIgnoreCase(currentName)) {
                        method = determineEncryptionMethod(parser.getText());
                    } else {
                        logger.info(String.format("addCardReaderPin: unknown String %s", currentName));
                    }
                } else if (JsonToken.START_OBJECT == token) {
                    // Nested objects are skipped whole, so their END_OBJECT cannot end this loop
                    // early.
                    parser.skipChildren();
                }
            }
            // The PIN is only attached when all three strings were present. {"ksn":"k","pin":"1"}
            // with no encryptionMethod leaves the card without a PIN, but an unrecognised method
            // still counts, since it maps to UNKNOWN.
            if (method != null && pin != null && ksn != null) {
                mag.setCardReaderPin(new ECLCardReaderPin(method, ksn, pin));
            } else {
                logger.info("addCardReaderPin: missing parameters");
            }
        } catch (Exception e) {
            // A parse error drops the PIN but is swallowed here, so the outer parse goes on from
            // wherever the parser stopped.
            logger.error("addCardReaderPin", e);
        }
    }

    private boolean addLongValue(String currentName, long l, ECLMagStripeCardData magStripeCardData) {
        // No long-valued fields are recognised: the value is only logged and false is returned.
        boolean result = false;
        logger.info(String.format("addLong unknown %s", currentName));
        return result;
    }

    private boolean addBooleanValue(String currentName, boolean tf, ECLMagStripeCardData mag) {
        boolean result = true;
        if (currentName.equalsIgnoreCase("fallback")) {
            // Only two boolean names are known: fallback goes onto the card data.
            mag.setFallback(tf);
        } else if (currentName.equalsIgnoreCase("amountConfirmed")) {
            // amountConfirmed is kept on the reader rather than the card, and startTransaction
            // checks it right after loading.
            amountConfirmed = tf;
        } else {
            logger.info(String.format("addBoolean unknown %s", currentName));
            result = false;
        }
        return result;
    }

    private ECLMagStripeCardData parseMagStripeData(JsonParser parser) {
        // Starting values for fields the JSON does not override: UNKNOWN entry type,
        // dual-interface capability, swiped entry mode and YES.
        ECLMagStripeCardData mag = new ECLMagStripeCardData(ECLCardEntryType.UNKNOWN, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
        try {
            JsonToken token;
            // Walks the root object's tokens until its matching END_OBJECT. getCurrentName gives
            // the field each value token belongs to.
            while ((token = parser.nextToken()) != null) {
                if (JsonToken.END_OBJECT == token) {
                    break;
                }
                final String currentName = parser.getCurrentName();
                if (JsonToken.VALUE_STRING == token) {
                    final String text = parser.getText();
                    addStringValue(currentName, text, mag);
                } else if (JsonToken.VALUE_NUMBER_INT == token) {
                    // Jackson picks the smallest fitting type: 42 is INT and only logged, while
                    // 5000000000 is LONG and goes to addLongValue, which also just logs it.
                    final JsonParser.NumberType numberType = parser.getNumberType();
                    if (JsonParser.NumberType.BIG_DECIMAL == numberType) {
                        logger.info(String.format("%s = BIG_DECIMAL", currentName));
                    } else if (JsonParser.NumberType.BIG_INTEGER == numberType) {
                        logger.info(String.format("%s = BIG_INTEGER", currentName));
                    } else if (JsonParser.NumberType.DOUBLE == numberType) {
                        logger.info(String.format("%s = BIG_DOUBLE", currentName));
                    } else if (JsonParser.NumberType.FLOAT == numberType) {
                        logger.info(String.format("%s = BIG_FLOAT", currentName));
                    } else if (JsonParser.NumberType.INT == numberType) {
                        logger.info(String.format("INT %s = %d", currentName, parser.getIntValue()));
                    } else if (JsonParser.NumberType.LONG == numberType) {
                        final long l = parser.getLongValue();
                        addLongValue(currentName, l, mag);
                    } else {
                        logger.info(String.format("%s = WHAT?", currentName));
                    }
                } else if (JsonToken.VALUE_FALSE == token) {
                    addBooleanValue(currentName, false, mag);
                } else if (JsonToken.VALUE_TRUE == token) {
                    addBooleanValue(currentName, true, mag);
                } else if (JsonToken.START_OBJECT == token) {
                    // parseCardReaderPin consumes the nested object up to its END_OBJECT. Other
                    // nested objects must be skipped, or their END_OBJECT would stop the root loop
                    // early.
                    if ("cardReaderPin".equalsIgnoreCase(currentName)) {
                        parseCardReaderPin(parser, mag);
                    } else {
                        logger.info(String.format("START_OBJECT what? %s", currentName));
                        parser.skipChildren();
                    }
                } else if (JsonToken.FIELD_NAME != token && JsonToken.VALUE_NULL != token) {
                    logger.info(String.format("current %s", currentName));
                    logger.info(String.format("token %s", token.toString()));
                    logger.info(String.format("token %s", token.asString()));
                }
            }
        } catch (Exception e) {
            logger.error("parseMagStripeData " + e.toString(), e);
        }
        return mag;
    }

    /**
     * Pretty-prints any object through Jackson at debug level. Every exception is logged and
     * swallowed, so logging can never stop a card load.
     */
    static void logObjectAsJSON(final Object o) {
        try {
            final String magStripeDataJson = new ObjectMapper().writerWithDefaultPrettyPrinter()
                    .writeValueAsString(o);
            logger.debug(String.format("JSON = %s", magStripeDataJson));
        } catch (final IOException e) {
            logger.info(String.format("logObject IOExcept %s", e.toString()));
        } catch (final Exception e) {
            logger.info(String.format("logObject Except %s", e.toString()));
        }
    }

    private JsonParser createFileParser(final JsonFactory jasonFactory, final String file) {
        // Returns null for a null path or when the file cannot be opened. Callers treat a null
        // parser as no data: default options, or no card from the file.
        if (file != null) {
            try {
                return jasonFactory.createParser(new File(file));
            } catch (Exception e) {
                logger.error(String.format("createParser %s", e.toString()), e);
            }
        }
        return null;
    }
}
