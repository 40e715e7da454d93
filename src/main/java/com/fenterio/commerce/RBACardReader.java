/*
 * Adapts a card-reader state machine to an RBA device wrapper: each public operation turns a
 * state-machine request into wrapper calls and routes the wrapper's callbacks back to the caller's
 * listener. Most operations follow one pattern: register a one-shot listener on the shared
 * operations listener, post the wrapper call on the dispatcher, and let that listener remove
 * itself on success, failure or error. Card transactions run through a transaction flow instead,
 * whose callbacks build EMV or magnetic-stripe card data, and the later outcome and cancel
 * handlers answer or end that flow. Connection, disconnect and update events reach callers through
 * the proxy connection and update listeners.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowSignatureRule;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import deckard.util.Base64;
import deckard.util.Hex;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The RBA card reader is the implementation for ingenico devices. This is an
 * internal class.
 *
 */
class RBACardReader implements CardReaderImplInterface {
    /**
     * EMV tag read from the confirmation TLV data and stored on the outcome as the final TSI; the
     * tag in the next constant is stored on the outcome as the issuer script results.
     */
    private static final String TSI_TAG = "9B";
    private static final String ISSUER_SCRIPT_RESULTS_TAG = "9F5B";
    /**
     * Callback for preProcessEmvOutcome: completed or failed ends the step, and progress may
     * arrive before either. Completed is called synchronously when no MAC check applies.
     */
    private interface PreProcessEmvTransactionOutcomeListener {
        void onPreProcessEmvTransactionOutcomeCompleted();
        void onPreProcessEmvTransactionOutcomeFailed(final ECCError e);
        void onPreProcessEmvTransactionOutcomeProgress(ECLTransactionProgress progress);
    }

    /**
     * Callback for postProcessEmvAuthRequest; completed receives the same map that was passed in,
     * with a MAC value added in the one case that calculates one, so every entry the caller put in
     * stays in place.
     */
    private interface PostProcessEmvAuthRequestTlvDataListener {
        void onPostProcessEmvAuthRequestTlvDataCompleted(
            final HashMap<String, String>postProcessedTlvData);
        void onPostProcessEmvAuthRequestTlvDataFailed(final ECCError e);
        void onPostProcessEmvAuthRequestTlvDataProgress(ECLTransactionProgress progress);
    }

    /**
     * Fetches device information from the wrapper on a helper thread while the calling thread
     * waits on lock until that thread stores the result and notifies.
     */
    static class RetrieveIngenicoDeviceTask {
        /**
         * Written by the helper thread while it holds lock and read after wait returns; each
         * caller in this class uses a fresh task, so it is null until the helper has stored a
         * result.
         */
        private IngenicoDeviceInformation deviceInformation;
        private final Object lock = new Object();

        private final IngenicoRbaWrapper wrapper;

        RetrieveIngenicoDeviceTask(IngenicoRbaWrapper wrapper) {
            this.wrapper = wrapper;
        }

        /**
         * useCachevalue is passed through to the wrapper unchanged. An interruption of the waiting
         * thread is swallowed and the field's current value is returned, null if the helper has
         * not finished yet; the helper thread is not stopped and may still fill the field
         * afterwards.
         */
        public IngenicoDeviceInformation retrieveDeviceInformation(boolean useCachevalue) {
            try {
                synchronized (lock) {
                    // Started while the lock is held, so its notify can't come before the wait.
                    new Thread(() -> {
                        synchronized (lock) {
                            deviceInformation = wrapper.getDeviceInformation(useCachevalue);
                            lock.notifyAll();
                        }
                    }).start();
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // Ignored
            }
            return deviceInformation;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(RBACardReader.class);

    /**
     * Shared Base64 helper, used to encode the fixed part of the MAC input in buildInteracMacData
     * and for decoding in validateMacValue; as a static field it is taken from the commerce
     * factories when the class is initialized, so those factories must be ready by then.
     */
    private static final Base64 BASE64 = ECLCommerce.commerceFactories.getBase64();
    /**
     * Non-EMV tag id whose value toAuthorizationResult decodes from hex to text and maps to an
     * authorization result.
     */
    private static final String CONFIRMATION_RESPONSE_CODE_TAG = IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId();
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Used by setDailyRebootTime when it is called with a null time; hour 4 and minute 0 are sent
     * as 0400.
     */
    private static final ECLTime DEFAULT_REBOOT_TIME = new ECLTime(4, 0);

    private final ECLDispatcher dispatcher;

    private final IngenicoRbaWrapper wrapper;

    private final RBACommerceUtil commerceUtil;

    /**
     * Installed on the wrapper as its operation listener; each operation method below adds its own
     * one-shot RBATransactionListener here and removes it when that operation ends.
     */
    private final RBAProxyOperationsListener operationsListener;

    /**
     * Supplied by the caller; connect, disconnect, startNotifications and addDisconnectListener
     * register short-lived or lasting listeners on it.
     */
    private final RBAProxyConnectionListener connectionListener;

    /**
     * Installed on the wrapper as its update listener; update and updateKeys attach their own
     * RBAUpdateListener here and remove it when their operation ends.
     */
    private final RBAProxyUpdateListener updateListener;

    /**
     * Maps each caller DisconnectListener to the adapter registered for it, so
     * removeDisconnectListener can find the adapter and a second add of the same listener is
     * skipped.
     */
    private final HashMap<DisconnectListener, RBAConnectionListener> disconnectListeners;

    /**
     * Not final: replaced when getAttributesForInitializedCardReader gets non-null attributes, and
     * read by getName and by the signature capability check in retrieveSignature.
     */
    private ECLCardReaderAttributes cardReaderAttributes;

    /**
     * Installs the operation and update proxies on the wrapper right away when one is given. Every
     * other method uses wrapper without a null check, so a non-null wrapper is a precondition for
     * all of them.
     */
    public RBACardReader(
        final ECLDispatcher dispatcher,
        final IngenicoRbaWrapper wrapper,
        final ECLCardReaderAttributes cardReaderAttributes,
        final RBAProxyConnectionListener cl) {
        this.dispatcher = dispatcher;
        this.cardReaderAttributes = cardReaderAttributes;
        this.wrapper = wrapper;

        this.commerceUtil = new RBACommerceUtil();

        operationsListener = new RBAProxyOperationsListener();
        connectionListener = cl;
        updateListener = new RBAProxyUpdateListener();

        disconnectListeners = new HashMap<>();

        if (wrapper != null) {
            LOG.info("setting RBA operation listener to {}", operationsListener);
            wrapper.setWrapperOperationListener(operationsListener);

            LOG.info("setting RBA update listener to {}", updateListener);
            wrapper.setWrapperUpdateListener(updateListener);
        }
    }

    /**
     * Only internet settings are examined: they count as secured exactly when the address's
     * encryption scheme is TLS_12, so every other scheme does not. Any other connectivity type,
     * and null settings, fall to the else branch and count as secured.
     */
    @Override
    public boolean isConnectionSecured() {

        boolean connectionSecure = false;

        ConnectivitySettings settings = wrapper.getCurrentConnectivitySettings();

        if (settings instanceof InetConnectivitySettings) {
            InetConnectivitySettings inetSettings = (InetConnectivitySettings) settings;

            connectionSecure = (inetSettings.getInetAddress().encryptionScheme == ECLEncryptionScheme.TLS_12);
        } else {
            connectionSecure = true;
        }

        return connectionSecure;

    }

    /**
     * Adding the same listener twice does nothing. On disconnect the adapter first hands a
     * reader-disconnected error to operationsListener.notifyDisconnected, then calls
     * l.onDisconnect, so that error goes out before the caller is told; reconnecting is forwarded
     * as is.
     */
    @Override
    public void addDisconnectListener(DisconnectListener l) {
        if (disconnectListeners.containsKey(l)) {
            return;
        }

        RBAConnectionListener listener = new RBAConnectionListenerAdapter() {
                @Override
                public void onReconnectingDevice(ECLConnectionMethod connectionMethod) {
                    l.onReconnectingDevice();
                }

                @Override
                public void onDisconnect(boolean forUpdate) {
                    operationsListener.notifyDisconnected(
                        new ECLCommerceError(
                            ECLCommerceError.Codes.ECLCardReaderDisconnected));
                    l.onDisconnect();
                }
            };
        LOG.info("adding {} to RBA proxy connection listener", listener);
        connectionListener.addConnectionListener(listener);

        disconnectListeners.put(l, listener);
    }

    /**
     * The adapter is looked up before the map entry is dropped, because the adapter, not l, is
     * what was registered with the proxy.
     */
    @Override
    public void removeDisconnectListener(DisconnectListener l) {
        RBAConnectionListener listener = disconnectListeners.get(l);
        if (connectionListener != null) {
            LOG.info("removing {} to RBA proxy connection listener", listener);
            connectionListener.removeConnectionListener(listener);
        }

        disconnectListeners.remove(l);
    }

    @Override
    public String getName() {
        // Null until attributes were supplied to the constructor or fetched by
        // getAttributesForInitializedCardReader.
        return this.cardReaderAttributes != null ?
            this.cardReaderAttributes.getName() : null;
    }

    /**
     * Blocks the calling thread until the wrapper returns device information, then converts it.
     * Only non-null attributes replace the cached ones, so a failed or interrupted fetch returns
     * null but leaves the previous attributes for getName and retrieveSignature.
     */
    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader(
        boolean useCache) {
        ECLCardReaderAttributes attrs =
            RBADeviceInformationToCardReaderAttributes.convert(
                new RetrieveIngenicoDeviceTask(wrapper).retrieveDeviceInformation(useCache));
        if (attrs != null) {
            this.cardReaderAttributes = attrs;
        }
        return attrs;
    }

    /**
     * Wrapper errors are mapped to a commerce error, and only its code is carried into the thrown
     * exception; the wrapper exception itself is not attached as a cause.
     */
    @Override
    public boolean isUpToDate() throws ECLCommerceException {
        try {
            return wrapper.isUpToDate();
        } catch (final IngenicoRbaWrapperException e) {
            ECLCommerceError error = RBAWrapperErrorToCommerceError.convert(e.getError());

            throw new ECLCommerceException(error.getCode());
        }
    }

    @Override
    public boolean canUpdateWhileDisconnected() {
        return false;
    }

    /**
     * Completes at once when the device is already connected. Otherwise it registers a one-shot
     * listener before calling wrapper.connect so an early callback is not missed; connect, connect
     * failure and disconnect each end the wait and unregister it, while reconnecting only reports
     * progress and keeps it registered.
     */
    @Override
    public void connect(final CardReaderStateMachine.StateListener l) {
        LOG.info("RBACardReader: connect");

        if (wrapper.isDeviceConnected()) {
            l.completed();
            return;
        }

        connectionListener.addConnectionListener(new RBAConnectionListenerAdapter() {
                @Override
                public void onReconnectingDevice(ECLConnectionMethod connectionMethod) {
                    l.progress(ECLTransactionProgress.PIN_PAD_RECONNECT);
                }

                @Override
                public void onDeviceConnect(ECLCardReaderAttributes attributes, ConnectivitySettings settings) {
                    l.completed();
                    connectionListener.removeConnectionListener(this);
                }

                @Override
                public void onDeviceConnectFailure(ECLCommerceError e) {
                    l.failed(e);
                    connectionListener.removeConnectionListener(this);
                }

                @Override
                public void onDisconnect(boolean forUpdate) {
                    l.failed(
                        new ECLCommerceError(
                            ECLCommerceError.Codes.ECLCardReaderDisconnected));
                    connectionListener.removeConnectionListener(this);
                }

            });

        wrapper.connect();
    }

    /**
     * Completes synchronously right after startNotifications returns; the wrapper listeners are
     * set again here, so initialize does not depend on the constructor having set them.
     */
    @Override
    public void initialize(final CardReaderStateMachine.StateListener l) {
        LOG.info("RBACardReader: initialize");

        LOG.info("setting RBA operation listener to {}", operationsListener);
        wrapper.setWrapperOperationListener(operationsListener);

        LOG.info("setting RBA update listener to {}", updateListener);
        wrapper.setWrapperUpdateListener(updateListener);

        startNotifications(l);

        l.completed();
    }


    /**
     * Registers a lasting connection listener that calls l.completed on every later device
     * connect, so the same listener can be completed again after initialize has completed it once.
     * The listener survives disconnects made for an update and is removed on any other disconnect.
     */
    private void startNotifications(final CardReaderStateMachine.StateListener l) {
        LOG.info("starting scheduled notifications in wrapper");
        wrapper.startScheduledNotificationsForInitializedCardReader();

        LOG.info("setting RBA connection listener to {}", connectionListener);
        connectionListener.addConnectionListener(new RBAConnectionListenerAdapter() {
                @Override
                public void onDeviceConnect(ECLCardReaderAttributes attributes,
                                            ConnectivitySettings settings) {
                    l.completed();
                }

                @Override
                public void onDisconnect(boolean forUpdate) {
                    if (!forUpdate) {
                        connectionListener.removeConnectionListener(this);
                    }
                }
            });
    }

    /**
     * Completion waits for the disconnect callback whatever forUpdate says; the separate
     * disconnect-for-update callback is overridden to do nothing, so it neither completes nor
     * unregisters.
     */
    @Override
    public void disconnect(final CardReaderStateMachine.StateListener l) {
        LOG.info("RBACardReader: disconnect");

        connectionListener.addConnectionListener(new RBAConnectionListenerAdapter() {
                @Override
                public void onDisconnect(boolean forUpdate) {
                    l.completed();
                    connectionListener.removeConnectionListener(this);
                }

                @Override
                public void onDisconnectForUpdate() {
                    // Empty.
                }
            });

        wrapper.disconnect();
    }

    /**
     * Only success and failure remove this update listener and end the operation; the three reboot
     * events and the start event only report progress. A start whose update type is neither of the
     * two checked types reports nothing.
     */
    @Override
    public void update(final CardReaderStateMachine.StateListener l, final boolean force) {
        LOG.info("RBACardReader: update, force = {}", force);

        updateListener.addUpdateListener(new RBAUpdateListener() {
                @Override
                public void onDeviceRebootAfterFenterioUpdate() {
                    l.progress(ECLTransactionProgress.FENTERIO_UPDATE_REBOOT);
                }

                @Override
                public void onDeviceRebootAfterEMVKeyUpdate() {
                    l.progress(ECLTransactionProgress.EMV_KEY_UPDATE_REBOOT);
                }

                @Override
                public void onDeviceRebootAfterFirmwareUpdate() {
                    l.progress(ECLTransactionProgress.FIRMWARE_UPDATE_REBOOT);
                }

                @Override
                public void onDeviceUpdateFailure(final ECLCommerceError e) {
                    l.failed(e);
                    updateListener.removeUpdateListener(this);
                }

                @Override
                public void onDeviceUpdateStarting(final ECLCommerceCardReaderUpdateType updateType) {
                    if (updateType == ECLCommerceCardReaderUpdateType.FIRMWARE) {
                        l.progress(ECLTransactionProgress.FIRMWARE_UPDATE_STARTED);
                    } else if (updateType == ECLCommerceCardReaderUpdateType.FENTERIO) {
                        l.progress(ECLTransactionProgress.FENTERIO_UPDATE_STARTED);
                    }
                }

                @Override
                public void onDeviceUpdateSuccess() {
                    l.completed();
                    updateListener.removeUpdateListener(this);
                }

            });

        wrapper.doDeviceUpdate();
    }

    /**
     * Any exception thrown while the flow is being set up is logged and not rethrown, so the
     * caller's listener gets no callback from this method in that case.
     */
    @Override
    public void startTransaction(
        final CardReader cardReader,
        final CardReaderStateMachine.TransactionStateListener l,
        final ECLCardReaderTransactionDetails details) {
        try {
            startTransactionFlow(cardReader, l, details);
        } catch (Exception e) {
            LOG.error("startTrans", e);
        }
    }

    /**
     * Creates the transaction record and a fresh transaction flow, wires every flow callback to
     * the transaction's listener, fills the flow properties from details and starts the flow on
     * the dispatcher. Outcome handlers may replace the transaction's listener later, which is why
     * most callbacks read transaction.getListener() when they run instead of using
     * transactionListener.
     */
    private void startTransactionFlow(
        final CardReader cardReader,
        final CardReaderStateMachine.TransactionStateListener transactionListener,
        final ECLCardReaderTransactionDetails details) {
        LOG.info("RBACardReader: startTransactionOnCardReader");

        final RBACardReaderTransaction transaction = new RBACardReaderTransaction(details);
        transaction.setListener(transactionListener);

        final DefaultTransactionFlow transactionFlow = wrapper.createDefaultTransactionFlow();
        transaction.setTransactionFlow(transactionFlow);

        transactionFlow.setTransactionFlowListener(new IngenicoDefaultTransactionFlowListener() {
                @Override
                public void onStatusUpdate(IngenicoRbaWrapperStatus status) {

                    // Each flow callback first checks for an active transaction on the card reader
                    // and drops the event when there is none, so callbacks that arrive after the
                    // transaction ended reach no listener.
                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    LOG.info("TransactionFlowListener: onStatusUpdate - {}", status);
                    // Statuses without a progress mapping give null and are dropped, as are
                    // progress values the TRANSACTION operation of the state machine handles
                    // itself.
                    ECLTransactionProgress progress = RBAWrapperStatusToTransactionProgress.convert(status);
                    if (progress != null &&
                        !CardReaderStateMachine.CardReaderOperation.TRANSACTION.isProgressHandled(progress)) {
                        transaction.getListener().progress(progress);
                    }
                }

                @Override
                public void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest request) {

                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    LOG.info("RBACardReader(TransactionFlowListener): onEmvAuthRequestDataAvailable");

                    // Captured once, so both post-processing callbacks report to the listener that
                    // was current when the auth request arrived.
                    final CardReaderStateMachine.TransactionStateListener transactionListener1 = transaction.getListener();

                    IngenicoTransactionType transactionType = request.getTransactionType();
                    final ECLCardEntryType cardEntryType = toCardEntryType(request.getCardSource());
                    final ECLLanguageInformation language = request.getTransactionLanguage();
                    // Read once and used both for the entry capability here and for the country
                    // check in postProcessEmvAuthRequest.
                    final IngenicoTerminalConfiguration configuration = wrapper.getTerminalConfiguration();
                    final ECLPosEntryCapability posEntryCapability = toPosEntryCapability(configuration);
                    final ECLPosEntryMode posEntryMode = request.getPosEntryMode();

                    IngenicoTlvData tlvData = request.getTlvData();
                    final Set<String> emvTags = tlvData.getEmvTags();
                    // Copies every EMV tag into a mutable map keyed by tag id. The steps below
                    // add, replace or remove entries in this same map, and it is this map that the
                    // MAC step reads and that ends up in the card data.
                    final HashMap<String, String> postProcessedTlvData = new HashMap<>(emvTags.size());
                    for (String tagId : emvTags) {
                        String tagValue = tlvData.getEmvTagValue(tagId);
                        LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - tag={}, value={}",
                            tagId, tagValue);

                        postProcessedTlvData.put(tagId, tagValue);
                    }

                    // Values that are not EMV tags are added under fixed keys only when present:
                    // the encryption KSN as C0, the all-track encrypted data as D0, the key date
                    // as 40, and the PIN block as 99, with its KSN as C1 only when a PIN block
                    // exists.
                    if (tlvData.getEncryptionKsn() != null) {
                        postProcessedTlvData.put("C0", tlvData.getEncryptionKsn());
                        LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added ksn tag");
                    }
                    if (tlvData.getTrackAllEncrypted() != null) {
                        postProcessedTlvData.put("D0", tlvData.getTrackAllEncrypted());
                        LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added track data tag");
                    }
                    if (tlvData.getEmvKeyDate() != null) {
                        postProcessedTlvData.put("40", tlvData.getEmvKeyDate());
                        LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added EMV key date tag");
                    }
                    if (tlvData.getEncryptedPinBlock() != null) {
                        postProcessedTlvData.put("99", tlvData.getEncryptedPinBlock());
                        LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added EMV PIN Block");

                        if (tlvData.getEncryptedPinBlockKsn() != null) {
                            postProcessedTlvData.put("C1", tlvData.getEncryptedPinBlockKsn());
                            LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - added EMV PIN Block KSN");
                        }
                    }

                    // Both are derived before the INTERAC branch because it needs them, and the
                    // completion callback later stores them on the transaction details and card
                    // data.
                    final ECLEmvApplicationProviderRid applicationProviderRID =
                        determineApplicationProviderRid(tlvData);
                    final ECLAccountType accountType = toAccountType(tlvData.getInteracCardAccountType());

                    // For an INTERAC provider, tag 5F57 carries the account type, 00 for checking
                    // and 01 for savings, and is removed for UNSET or UNKNOWN. Tags 37 and 38 must
                    // be set here, before postProcessEmvAuthRequest, because the MAC input is
                    // built from them.
                    if (applicationProviderRID == ECLEmvApplicationProviderRid.INTERAC) {

                        LOG.debug("RBACardReader(TransactionFlowListener): onEmvAuthorizationRequest - CA Interac Processing");

                        switch (accountType) {

                        case CHECKING:
                            postProcessedTlvData.put("5F57", "00");
                            break;

                        case SAVINGS:
                            postProcessedTlvData.put("5F57", "01");
                            break;

                        default:
                            postProcessedTlvData.remove("5F57");
                            break;

                        }

                        // Sales pass false as the third argument; VOID and any other type fall to
                        // the UNKNOWN processing code.
                        if (transactionType == IngenicoTransactionType.SALE) {
                            postProcessedTlvData.put("37", ECLInteracProcessingCode.getSaleProcessingCode(
                                    accountType, cardEntryType, false).getCode());
                        } else if (transactionType == IngenicoTransactionType.RETURN) {
                            postProcessedTlvData.put("37", ECLInteracProcessingCode.getReturnProcessingCode(
                                    accountType, cardEntryType).getCode());
                        } else {
                            postProcessedTlvData.put("37", ECLInteracProcessingCode.UNKNOWN.getCode());
                        }

                        postProcessedTlvData.put("38", details.getSystemTraceAuditNumber());
                    }

                    // Processing continues in the listener: on completion the map is translated to
                    // a TLV string and handed over as EMV card data, on failure the transaction
                    // fails and the listener completes, and MAC progress is passed through.
                    postProcessEmvAuthRequest(configuration,
                        cardEntryType, applicationProviderRID,
                        postProcessedTlvData,
                        new PostProcessEmvAuthRequestTlvDataListener() {
                            @Override
                            public void onPostProcessEmvAuthRequestTlvDataCompleted(
                                final HashMap<String, String> postProcessedTlvData) {

                                // A translation failure ends the whole transaction: the listener
                                // is told of the failure and completed, and the flow is ended with
                                // a general error so the device leaves the transaction as well.
                                final String tlvDataStr;
                                try {
                                    tlvDataStr = TlvDictionaryTranslator.translateToString(postProcessedTlvData);
                                } catch (final TlvDictionaryTranslator.TlvJniInitializationException e) {
                                    LOG.info("failed to translate tlv data from outcome");
                                    transactionListener1.transactionFailed(transaction,
                                        new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure));
                                    transactionListener1.completed();
                                    transactionFlow.endTransactionWithError(
                                        IngenicoRbaWrapperError.GeneralError.GeneralError);
                                    return;
                                }

                                // The card data keeps both the translated string and the map. The
                                // language and provider RID go onto the transaction details, where
                                // handleEmvTransactionOutcome later reads the RID to choose the
                                // MAC check and the AMEX variant of the tag conversion.
                                final ECLEmvCardData emvCardData = new ECLEmvCardData(
                                    applicationProviderRID,
                                    cardEntryType,
                                    posEntryCapability,
                                    posEntryMode,
                                    tlvDataStr,
                                    postProcessedTlvData);

                                transaction.getDetails().setTransactionLanguage(language);
                                transaction.getDetails().setApplicationProviderRid(applicationProviderRID);
                                emvCardData.setAccountType(accountType);

                                LOG.debug("onPostProcessEmvAuthRequestTlvDataCompleted: Card Entry Type = {}",
                                    cardEntryType.toString());
                                LOG.debug("onPostProcessEmvAuthRequestTlvDataCompleted: TLV Data = {}", tlvDataStr);

                                transactionListener1.providedEMVCardData(transaction, emvCardData);
                            }

                            @Override
                            public void onPostProcessEmvAuthRequestTlvDataFailed(final ECCError e) {
                                transactionListener1.transactionFailed(transaction, e);
                                transactionListener1.completed();
                            }

							@Override
							public void onPostProcessEmvAuthRequestTlvDataProgress(ECLTransactionProgress progress) {
								transactionListener1.progress(progress);
							}
                        });

                }

                // A MAC is calculated only for country CA with an INTERAC card read by contact;
                // every other case completes synchronously with the map unchanged. The MAC input
                // comes from tags 37, 9F02, 38 and 57 of the map, and the calculated value is
                // stored under tag 36 before completion.
                private void postProcessEmvAuthRequest(final IngenicoTerminalConfiguration configuration,
                                                       final ECLCardEntryType cardEntryType,
                                                       final ECLEmvApplicationProviderRid applicationProviderRid,
                                                       final HashMap<String, String> postProcessedTlvData,
                                                       final PostProcessEmvAuthRequestTlvDataListener listener) {

                    if (configuration.getCountryCode() == ECLCountryCode.CA) {

                        if ((applicationProviderRid == ECLEmvApplicationProviderRid.INTERAC) &&
                            (cardEntryType == ECLCardEntryType.EMV_CONTACT)) {

                            ECCSensitiveData macData = buildInteracMacData(
                                postProcessedTlvData.get("37"),
                                postProcessedTlvData.get("9F02"),
                                postProcessedTlvData.get("38"),
                                postProcessedTlvData.get("57"));

                            // true marks the data as pre-encoded, since buildInteracMacData
                            // Base64-encodes the fixed part itself. The step ends in
                            // calculatedMacValue, so the empty completed callback does not end it.
                            calculateMacValue(ECLMacValueData.MacType.CANADA, macData,
                                true,
                                new CardReaderStateMachine.CalculateMacValueStateListener() {

                                    @Override
                                    public void alreadyThere() {
                                        // Empty.

                                    }

                                    @Override
                                    public void calculatedMacValue(ECLMacValueData macValueData) {
                                        postProcessedTlvData.put("36",
                                            macValueData.getMacValue().getData());

                                        listener.onPostProcessEmvAuthRequestTlvDataCompleted(postProcessedTlvData);

                                    }

                                    @Override
                                    public void completed() {
                                        // Empty.

                                    }

                                    @Override
                                    public void failed(ECCError error) {
                                        listener.onPostProcessEmvAuthRequestTlvDataFailed(
                                            error);

                                    }

									@Override
									public void inProgress() {
										// Do Nothing

									}

									@Override
									public void started() {
										// Do Nothing
										
									}

									@Override
									public void progress(ECLTransactionProgress progress) {
										listener.onPostProcessEmvAuthRequestTlvDataProgress(progress);										
									}


                                });

                        } else {
                            listener.onPostProcessEmvAuthRequestTlvDataCompleted(postProcessedTlvData);

                        }

                    } else {
                        listener.onPostProcessEmvAuthRequestTlvDataCompleted(postProcessedTlvData);

                    }

                }

                // Reconciles the device's final decision with the stored outcome. An approved
                // outcome with a non-approved device result is reversed with that result; when
                // both say approved the result is set to APPROVED unless the outcome was partially
                // approved, which keeps that result. Outcomes that are not approved keep their
                // result. Without a stored outcome, a new EMV outcome is built from the device
                // result and TSI. The listener is called even when the TLV data is null.
                @Override
                public void onEmvAuthConfirmationDataAvailable(
                    IngenicoEmvAuthorizationConfirmation response) {

                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    IngenicoTlvData resultTlvData = response.getTlvData();
                    ECLCardTransactionOutcome outcome = transaction.getOutcome();
                    if (resultTlvData != null) {
                        // The TLV string is built only for this debug log; toTlvString returns
                        // null on any translation error.
                        LOG.debug("tlv: {}", toTlvString(resultTlvData));
                        String tsi = resultTlvData.getEmvTagValue(TSI_TAG);
                        // Stays UNKNOWN when the confirmation response code tag is absent.
                        ECLTransactionAuthorizationResult authorizationResult = toAuthorizationResult(resultTlvData);
                        if (outcome != null) {
                            if (outcome instanceof ECLEmvCardTransactionOutcome) {
                                ECLEmvCardTransactionOutcome emvCardTransactionOutcome = (ECLEmvCardTransactionOutcome)outcome;
                                if (outcome.isApproved() &&
                                    authorizationResult != ECLTransactionAuthorizationResult.APPROVED) {
                                    emvCardTransactionOutcome.reverse(authorizationResult);

                                } else if (outcome.isApproved() &&
                                           (authorizationResult != ECLTransactionAuthorizationResult.APPROVED ||
                                            outcome.getAuthorizationResult() != ECLTransactionAuthorizationResult.PARTIALLY_APPROVED)) {
                                    outcome.updateResult(authorizationResult);

                                }
                                // TSI and issuer script results are stored on an EMV outcome
                                // whether or not its result changed.
                                emvCardTransactionOutcome.setIccFinalTsi(tsi);
                                emvCardTransactionOutcome.setIccIssuerScriptResults(resultTlvData.getEmvTagValue(ISSUER_SCRIPT_RESULTS_TAG));
                            } else {
                                LOG.warn("outcome not for emv");

                            }
                        } else {
                            outcome = new ECLEmvCardTransactionOutcome(authorizationResult, new Date(), tsi);
                            transaction.setOutcome(outcome);

                        }
                    } else {
                        LOG.warn("NULL tlv data");

                    }
                    transaction.getListener().providedAuthorizationConfirmation(transaction, outcome);
                }

                @Override
                public void onSignatureCaptureDataAvailable(
                    IngenicoSignatureCaptureResponse response) {

                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    LOG.info("RBACardReader(TransactionFlowListener): onSignatureCaptureDataAvailable");

                    final CardReaderStateMachine.TransactionStateListener transactionListener1 = transaction.getListener();

                    // Only the two known data formats become signature data; any other format
                    // leads to signatureRequired with a format-not-supported reason instead of
                    // signatureProvided.
                    IngenicoSignatureCaptureDataFormat format = response.getDataFormat();
                    String data = response.getSignatureData();

                    ECLSignatureData signatureData = null;
                    if (format == IngenicoSignatureCaptureDataFormat.LEGACY_BASE_64) {
                        signatureData = new ECLSignatureData(
                            ECLSignatureData.Format.RBA_LEGACY_BASE64, data);

                    } else if (format == IngenicoSignatureCaptureDataFormat.BYTE_3_ASCII) {
                        signatureData = new ECLSignatureData(
                            ECLSignatureData.Format.SIG_BIN_2, data);

                    }

                    if (signatureData != null) {
                        transactionListener1.signatureProvided(transaction,
                                                               transaction.getOutcome(),
                                                               signatureData);

                    } else {
                        transactionListener1.signatureRequired(
                            transaction,
                            transaction.getOutcome(),
                            ECLSignatureRequestReason.DEVICE_CAPTURE_DATA_FORMAT_NOT_SUPPORTED);

                    }

                }

                @Override
                public void onSignatureRequired(IngenicoSignatureRequestReason reason) {

                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    LOG.info("RBACardReader(TransactionFlowListener): onSignatureRequired");

                    final CardReaderStateMachine.TransactionStateListener transactionListener = transaction.getListener();

                    // Only the two device-capture reasons map one to one; every other reason
                    // becomes UNKNOWN.
                    ECLSignatureRequestReason requestReason;
                    switch (reason) {
                    case CVM_REQUIRED_DEVICE_CAPTURE_ERROR:
                        requestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR;
                        break;

                    case CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED:
                        requestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
                        break;

                    default:
                        requestReason = ECLSignatureRequestReason.UNKNOWN;
                        break;
                    }

                    transactionListener.signatureRequired(transaction,
                                                          transaction.getOutcome(), requestReason);

                }

                // The gratuity amount is reported against the stored outcome as the device
                // returned it.
                @Override
                public void onGratuityEntryAvailable(
                    IngenicoGratuityEntryResponse response) {

                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    LOG.info("RBACardReader(TransactionFlowListener): onGratuityEntryAvailable");

                    final CardReaderStateMachine.TransactionStateListener transactionListener = transaction.getListener();

                    transactionListener.gratuityAmountProvided(
                        transaction, transaction.getOutcome(), response.getGratuityAmount());

                }

                // Reports the stored outcome as completed and then completes the listener; both
                // calls go to the listener current at this moment.
                @Override
                public void onEmvTransactionCompleted() {

                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    final CardReaderStateMachine.TransactionStateListener transactionListener = transaction.getListener();

                    transactionListener.transactionCompleted(
                        transaction, transaction.getOutcome());
                    transactionListener.completed();

                }

                // With an outcome already stored, the error is attached, an approved EMV outcome
                // is reversed, and the transaction is reported completed with that outcome rather
                // than failed; without an outcome it is reported failed. The listener is completed
                // in both cases.
                @Override
                public void onEmvTransactionFailed(IngenicoRbaWrapperError error) {

                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    final ECLCommerceError e =
                        RBAWrapperErrorToCommerceError.convert(error);

                    ECLCardTransactionOutcome outcome = transaction.getOutcome();
                    final CardReaderStateMachine.TransactionStateListener transactionListener = transaction.getListener();
                    if (outcome != null) {
                        outcome.setError(e);

                        if (outcome instanceof ECLEmvCardTransactionOutcome) {
                            ECLEmvCardTransactionOutcome emvCardTransactionOutcome =
                                (ECLEmvCardTransactionOutcome)outcome;
                            if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
                                emvCardTransactionOutcome.reverse();
                            }

                        }

                        transactionListener.transactionCompleted(transaction, outcome);

                    } else {
                        transactionListener.transactionFailed(transaction, e);
                    }

                    transactionListener.completed();

                }

                // Events the flow did not accept are only logged; no listener is told of them.
                @Override
                public void onIgnoredAuthResponse() {
                    LOG.debug("auth response not accepted");
                }
                @Override
                public void onIgnoredEmvTransactionStart() {
                    LOG.debug("start txn not accepted");
                }
                @Override
                public void onIgnoredEmvTransactionEnd() {
                    LOG.debug("end txn not accepted");
                }

                // The device's language is mapped to its fallback before being reported, as
                // setCurrentLanguage and resetCurrentLanguage also do.
                @Override
                public void onLanguageChangedOnCardReader(ECLLanguageInformation languageInformation) {

                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    LOG.info("RBACardReader(TransactionFlowListener): onLanguageChangedOnCardReader");

                    final CardReaderStateMachine.TransactionStateListener transactionListener = transaction.getListener();
                    if (transactionListener != null) {
                        final ECLLanguageInformation fallbackLanguageInformation =
                            ECLLanguageUtils.getFallbackLanguage(languageInformation);
                        transactionListener.cardReaderLanguageChanged(fallbackLanguageInformation);
                    }

                }

                // Builds magnetic-stripe card data for non-EMV reads inside the transaction flow;
                // the entry mode comes from the request, card presence is derived from that mode,
                // and the track data format is always the generic RBA one.
                @Override
                public void onAuthRequestDataAvailable(
                    IngenicoTransactionFlowAuthorizationRequest request) {

                    if (cardReader.getActiveTransaction() == null) {
                        return;

                    }

                    IngenicoCardData cardData = request.getCardData();
                    ECLCardEntryType cardEntryType = toCardEntryType(cardData.getCardSource());
                    ECLPosEntryCapability posEntryCapability = toPosEntryCapability(wrapper.getTerminalConfiguration());
                    ECLPosEntryMode posEntryMode = request.getPosEntryMode();

                    ECLMagStripeCardData magStripeCardData =
                        new ECLMagStripeCardData(
                            cardEntryType, posEntryCapability, posEntryMode,
                            ECLPosEntryModeUtil.determineCardPresenceFromEntryMode(posEntryMode));
                    magStripeCardData.setCardType(toCardType(request.getPaymentType()));
                    magStripeCardData.setCardEncryptionFormat(cardData.getCardEncryptionFormat());
                    magStripeCardData.setTrackDataFormat(ECLTrackDataFormat.INGENICO_RBA_TRACK_GENERIC);

                    // PIN data is attached only when the device returned some; encryption methods
                    // other than master session and DUKPT map to UNKNOWN.
                    IngenicoPinData pinData = request.getPinData();
                    if (pinData != null) {
                        ECLEncryptionMethod encryptionMethod;
                        switch (pinData.getEncryptionMethod()) {
                        case MASTER_SESSION:
                            encryptionMethod = ECLEncryptionMethod.MASTER_SESSION;
                            break;

                        case DUKPT:
                            encryptionMethod = ECLEncryptionMethod.DUKPT;
                            break;

                        default:
                            encryptionMethod = ECLEncryptionMethod.UNKNOWN;
                            break;
                        }

                        magStripeCardData.setCardReaderPin(
                            new ECLCardReaderPin(encryptionMethod,
                                                 pinData.getKsn(), pinData.getPinData()));
                    }
                    magStripeCardData.setFallback(cardData.isFallback());

                    magStripeCardData.setEncryptedCombineTrack1Data(cardData.getTrackAllEncrypted());
                    magStripeCardData.setEncryptedTrack1Data(cardData.getTrack1encrypted());
                    magStripeCardData.setEncryptedTrack2Data(cardData.getTrack2encrypted());

                    String expirationDate = cardData.getExpirationDate();
                    if (expirationDate != null) {
                        magStripeCardData.setExpirationDate(expirationDate);
                    }

                    magStripeCardData.setFirstName(cardData.getCardholderFirstName());
                    magStripeCardData.setLastName(cardData.getCardholderLastName());
                    magStripeCardData.setKsn(cardData.getEncryptionKsn());
                    magStripeCardData.setMaskedPan(cardData.getPan());
                    magStripeCardData.setServiceCode(cardData.getServiceCode());
                    magStripeCardData.setFormatCode(cardData.getFormatCode());

                    // Only savings and checking are copied; any other or null account type leaves
                    // the card data's account type as this method found it.
                    if (request.getAccountType() != null) {
                        switch (request.getAccountType()) {

                        case SAVINGS:
                            magStripeCardData.setAccountType(ECLAccountType.SAVINGS);
                            break;

                        case CHECKING:
                            magStripeCardData.setAccountType(ECLAccountType.CHECKING);
                            break;

                        default:
                            break;
                        }
                    }

                    // The language is stored on the details before the listener receives the card
                    // data.
                    transaction.getDetails().setTransactionLanguage(request.getTransactionLanguage());

                    CardReaderStateMachine.TransactionStateListener transactionListener =
                        transaction.getListener();

                    SimulatedCardReader.logObjectAsJSON(magStripeCardData);

                    transactionListener.providedMagStripeCardData(
                        transaction, magStripeCardData);
                }

                // Passes the requested session key types to the listener without an
                // active-transaction check; loadSessionKeys is where CANADA_MAC and CANADA_PIN
                // keys are later sent to the device.
                @Override
                public void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> sessionKeyTypes) {
                    transaction.getListener().needsConfigurationSessionKeys(transaction, sessionKeyTypes);

                }

            });

        // The flow properties mirror details: supported entry modes, base amount, mapped
        // transaction type, original AID and card presence.
        IngenicoTransactionFlowProperties properties = new IngenicoTransactionFlowProperties();
        properties.setSupportedCardReaderModes(toCardReaderModes(details));
        properties.setTransactionBaseAmount(details.getTotal());
        properties.setTransactionType(toIngenicoTransactionType(details.getType()));
        properties.setOriginalTransactionAid(details.getOriginalTransactionAid());
        properties.setCardPresent(details.getCardPresent());

        // Gratuity settings are filled in only when gratuity is supported; otherwise the
        // properties keep whatever values they were created with.
        if (details.isGratuitySupported()) {
            properties.setUseGratuityFlow(true);
            properties.setGratuityCustomEntryAllowed(details.isGratuityCustomAmountAllowed());

            properties.setGratuityQuickValues(
                commerceUtil.convertCommerceGratuityQuickValuesToRba(details.getGratuityQuickValues()));
        }

        properties.setCashbackSupported(details.isCashbackSupported());
        properties.setCashBackLimit(details.getCashbackLimit());

        // Card types without a tender type mapping are skipped, so an allowed-card list whose
        // types all lack a mapping adds nothing to the allowed payment types.
        if (!details.getAllowedCards().isEmpty()) {
            for (ECLCardType cardType : details.getAllowedCards()) {
                final IngenicoPaymentType tenderType =
                    RBAWrapperPaymentTypeToTenderType.convert(cardType);
                if (tenderType == null) {
                    continue;
                }

                properties.getAllowedPaymentTypes().add(tenderType);
            }
        }

        // The signature rule is added only when details ask for a signature on non-EMV credit.
        if (details.isNonEmvCreditSignatureRequired()) {
            properties.addTransactionFlowSignatureRule(new
                IngenicoTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED));

        }

        // Posted to the dispatcher with transactionStarted first, so the listener hears of the
        // start before the flow runs and its callbacks can begin.
        dispatcher.postRunnable(() -> {
                transaction.getListener().transactionStarted(transaction);
                transactionFlow.startTransaction(properties);
            });
    }


    /**
     * Builds a tag map from the TLV data for logging; returns null for null data or when
     * translation throws anything.
     */
    private String toTlvString(IngenicoTlvData data) {
        if (data == null) {
            return null;

        }

        Set<String> tagIds = data.getEmvTags();
        Map<String, String> tlvData = new HashMap<>();
        for (String tagId : tagIds) {
            tlvData.put(tagId, data.getEmvTagValue(tagId));
        }

        try {
            return TlvDictionaryTranslator.translateToString(tlvData);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only DEBIT maps to DEBIT; every other payment type, including null, becomes CREDIT.
     */
    private ECLCardType toCardType(IngenicoPaymentType paymentType) {
        return paymentType == IngenicoPaymentType.DEBIT ?
            ECLCardType.DEBIT :
            ECLCardType.CREDIT;
    }

    /**
     * Used for standalone card reads in toMagStripeCardData. Both swipe sources become SWIPED, or
     * EMV_CHIP_MSR_FALLBACK when the card data marks a fallback; sources without a case, such as
     * the chip sources, become NO_MATCH.
     */
    private ECLPosEntryMode toPosEntryMode(final IngenicoCardData cardData) {
        if (cardData == null) {
            return null;
        }

        ECLPosEntryMode posEntryMode;
        switch(cardData.getCardSource()) {

        case SWIPE:
        case SWIPE2:
            posEntryMode = cardData.isFallback() ?
                ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK :
                ECLPosEntryMode.SWIPED;
            break;

        case MANUAL_ENTRY:
            posEntryMode = ECLPosEntryMode.MANUAL_ENTRY_PRESENCE_UNKNOWN;
            break;

        case MSD_PROXIMITY:
            posEntryMode = ECLPosEntryMode.MSD_PROXIMITY;
            break;

        default:
            posEntryMode = ECLPosEntryMode.NO_MATCH;
            break;
        }

        return posEntryMode;
    }

    /**
     * Maps each listed source to its entry type; SWIPE2 has no case here and maps to UNKNOWN.
     */
    private ECLCardEntryType toCardEntryType(IngenicoCardSource source) {
        switch (source) {

        case CHIP_CONTACT:
            return ECLCardEntryType.EMV_CONTACT;

        case CHIP_PROXIMITY:
            return ECLCardEntryType.EMV_PROXIMITY;

        case MANUAL_ENTRY:
            return ECLCardEntryType.MANUALLY_ENTERED;

        case MSD_PROXIMITY:
            return ECLCardEntryType.MSD_PROXIMITY;

        case SWIPE:
            return ECLCardEntryType.SWIPE;

        case MOBILE:
            return ECLCardEntryType.MOBILE;

        default:
            return ECLCardEntryType.UNKNOWN;
        }

    }

    /**
     * Each supported entry type adds one reader mode; the result is a set, so the order of the
     * checks does not matter, and no supported type gives an empty set.
     */
    private CardReaderModes toCardReaderModes(ECLCardReaderTransactionDetails details) {
        Set<IngenicoCardReaderMode> modes = new HashSet<>();
        if (details.doesSupportEntryMode(ECLCardEntryType.SWIPE)) {
            modes.add(IngenicoCardReaderMode.SWIPE);

        }

        if (details.doesSupportEntryMode(ECLCardEntryType.MSD_PROXIMITY)) {
            modes.add(IngenicoCardReaderMode.MSD_PROXIMITY);

        }

        if (details.doesSupportEntryMode(ECLCardEntryType.EMV_CONTACT)) {
            modes.add(IngenicoCardReaderMode.CHIP_CONTACT);

        }

        if (details.doesSupportEntryMode(ECLCardEntryType.EMV_PROXIMITY)) {
            modes.add(IngenicoCardReaderMode.CHIP_PROXIMITY);

        }

        if (details.doesSupportEntryMode(ECLCardEntryType.MANUALLY_ENTERED)) {
            modes.add(IngenicoCardReaderMode.MANUAL_ENTRY);

        }

        if (details.doesSupportEntryMode(ECLCardEntryType.MOBILE)) {
            modes.add(IngenicoCardReaderMode.MOBILE);

        }

        return new CardReaderModes(modes);
    }

    /**
     * Decodes the hex tag value to text and maps the response code: approved and completed both
     * give APPROVED, declined gives DECLINED and error gives SYSTEM_ERROR; an absent tag or any
     * other code leaves UNKNOWN.
     */
    private ECLTransactionAuthorizationResult toAuthorizationResult(IngenicoTlvData tlvData) {

        ECLTransactionAuthorizationResult authorizationResult
            = ECLTransactionAuthorizationResult.UNKNOWN;

        String responseCode =
            hexToString(tlvData.getNonEmvTagValue(CONFIRMATION_RESPONSE_CODE_TAG));
        if(responseCode != null) {

            IngenicoConfirmationResponseCode cardReaderResponse =
                IngenicoConfirmationResponseCode.getByCode(responseCode);

            switch (cardReaderResponse) {

            case APPROVED:
                LOG.debug("approved");
                authorizationResult = ECLTransactionAuthorizationResult.APPROVED;
                break;

            case DECLINED:
                LOG.debug("declined");
                authorizationResult = ECLTransactionAuthorizationResult.DECLINED;
                break;

            case COMPLETED:
                authorizationResult = ECLTransactionAuthorizationResult.APPROVED;
                break;

            case ERROR:
                LOG.debug("error");
                authorizationResult = ECLTransactionAuthorizationResult.SYSTEM_ERROR;
                break;

            default:
                break;
            }

        }

        return authorizationResult;

    }

    /**
     * Each pair of hex digits becomes one byte and the bytes are read as UTF-8, so for example
     * 3030 becomes 00; null passes through unchanged.
     */
    private String hexToString(String value) {

        byte[] bytes = null;
        if(value != null) {

            bytes = HexDataUtil.hexStringToByteArray(value);
            value = new String(bytes, UTF8_CHARSET);

        }

        return value;
    }

    @Override
    public boolean indicatesCannotConnect(ECCError error) {
        return false;
    }

    @Override
    public void deviceWillBeReleased() {
        // Empty.
    }

    /**
     * Reports the failure and completes the listener before ending the device flow; every error
     * ends the flow through toWrapperError.
     */
    @Override
    public void handleErrorBeforeInteraction(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction,
        ECCError e) {
        LOG.debug("RBACardReader: handleErrorBeforeInteraction");

        RBACardReaderTransaction emvTransaction = (RBACardReaderTransaction)transaction;

        l.transactionFailedFromExternal(emvTransaction, e);
        l.completed();

        emvTransaction.getTransactionFlow().endTransactionWithError(toWrapperError(e));
    }

    /**
     * Stores the listener and outcome on the transaction first, because the confirmation and
     * completion callbacks of the flow read them from there. Once preProcessEmvOutcome succeeds,
     * the outcome becomes an auth response with its result, each non-null tag from its TLV map and
     * its response flags, and is sent to the device.
     */
    @Override
    public void handleEmvTransactionOutcome(final CardReaderStateMachine.TransactionStateListener l,
                                            final CardReaderTransaction transaction,
                                            final ECLEmvCardTransactionOutcome outcome) {
        LOG.info("RBACardReader: handleEmvTransactionOutcome");

        final RBACardReaderTransaction emvTransaction = (RBACardReaderTransaction)transaction;
        emvTransaction.setListener(l);
        emvTransaction.setOutcome(outcome);

        preProcessEmvOutcome(transaction, outcome, new PreProcessEmvTransactionOutcomeListener() {
                @Override
                public void onPreProcessEmvTransactionOutcomeCompleted() {
                    IngenicoEmvAuthorizationResponse response = new IngenicoEmvAuthorizationResponse(outcome.getAuthorizationResult());

                    // The provider RID was stored on the details when the auth request was
                    // processed; it selects the AMEX variant of the tag conversion.
                    final boolean isAmex = (transaction.getDetails().getApplicationProviderRid() ==
                        ECLEmvApplicationProviderRid.AMEX) ? true : false;

                    Map<String, String> tlvMap = EmvCardTransactionOutcomeTLVConversion.toMap(outcome, isAmex);

                    if (tlvMap != null) {
                        for (String key : tlvMap.keySet()) {
                            String tlvValue = tlvMap.get(key);
                            if (tlvValue != null) {
                                response.putEmvTagValue(key, tlvValue);
                                LOG.debug("RBACardReader: handleEmvTransactionOutcome - adding {} tag with {} to response", key, tlvValue);
                            }
                        }
                    }

                    // The response flags go with the tags in the same response; the flow then
                    // continues to the confirmation callback.
                    response.addAuthorizationResponseFlag(outcome.getAuthorizationResponseFlags());
                    LOG.debug("RBACardReader: handleEmvTransactionOutcome - adding the following response flags: {}",
                        outcome.getAuthorizationResponseFlags().toString());

                    emvTransaction.getTransactionFlow().sendEmvAuthResponse(response);
                }

                // A failed pre-processing step ends the transaction: the outcome gets the error,
                // an approved one is reversed and reported as completed, and the device flow is
                // ended with a general error after the listener completes.
                @Override
                public void onPreProcessEmvTransactionOutcomeFailed(final ECCError e) {
                    final CardReaderStateMachine.TransactionStateListener l = emvTransaction.getListener();

                    ECLEmvCardTransactionOutcome outcome1 = outcome;

                    if (outcome1 != null) {
                        outcome1.setError(e);

                        if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
                            outcome.reverse();
                        }

                        l.transactionCompleted(emvTransaction, outcome);
                    } else {
                        l.transactionFailed(emvTransaction, e);
                    }

                    l.completed();
                    emvTransaction.getTransactionFlow().endTransactionWithError(
                        IngenicoRbaWrapperError.GeneralError.GeneralError);
                }

				@Override
				public void onPreProcessEmvTransactionOutcomeProgress(
						ECLTransactionProgress progress) {
					l.progress(progress);					
				}
            });
    }

    /**
     * For country CA with an INTERAC contact card, the host response fields are joined by
     * buildDebitOutcomeData and checked against the outcome's MAC value; every other case
     * completes synchronously. An invalid MAC fails with a MAC verification error, and errors from
     * the check itself are passed through as they are.
     */
    private void preProcessEmvOutcome(final CardReaderTransaction transaction,
                                      final ECLEmvCardTransactionOutcome outcome,
                                      final PreProcessEmvTransactionOutcomeListener listener) {

        final ECLCardReaderTransactionDetails txnDetails =
            ((RBACardReaderTransaction)transaction).getDetails();

        final IngenicoTerminalConfiguration configuration = wrapper.getTerminalConfiguration();
        if (configuration.getCountryCode() == ECLCountryCode.CA) {

            if ((txnDetails.getApplicationProviderRid() ==
                 ECLEmvApplicationProviderRid.INTERAC) &&
                (txnDetails.getCardEntryType() == ECLCardEntryType.EMV_CONTACT)) {

                final ECCSensitiveData macData = buildDebitOutcomeData(
                    outcome.getDebitProcessingCode(),
                    outcome.getMacAmount(),
                    outcome.getSystemTraceAuditNumber(),
                    outcome.getRetrievalReferenceNumber(),
                    outcome.getDebitResponseCode());

                // false marks the data as not pre-encoded, since buildDebitOutcomeData returns
                // plain text, unlike the Base64 part of the request-side MAC input.
                validateMacValue(ECLMacValueData.MacType.CANADA, macData,
                    false, outcome.getMacValue(),
                    new CardReaderStateMachine.ValidateMacValueStateListener() {

                        @Override
                        public void alreadyThere() {
                            // Empty.

                        }

                        @Override
                        public void completed() {
                            // Empty.

                        }

                        @Override
                        public void failed(final ECCError e) {
                            listener.onPreProcessEmvTransactionOutcomeFailed(e);

                        }

						@Override
						public void inProgress() {
							// Do Nothing

						}

						@Override
						public void started() {
							// Do Nothing
							
						}

						@Override
						public void progress(ECLTransactionProgress progress) {
							listener.onPreProcessEmvTransactionOutcomeProgress(progress);
						}

                        @Override
                        public void validatedMacValue(final boolean valid) {
                            if (valid) {
                                listener.onPreProcessEmvTransactionOutcomeCompleted();
                            } else {
                                listener.onPreProcessEmvTransactionOutcomeFailed(
                                    new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderMacValueVerificationFailure));
                            }

                        }

                    });

            } else {
                listener.onPreProcessEmvTransactionOutcomeCompleted();

            }

        } else {
            listener.onPreProcessEmvTransactionOutcomeCompleted();

        }

    }

    /**
     * Same order as the other error handlers: fail and complete the listener, then end the device
     * flow.
     */
    @Override
    public void handleEmvTransactionOutcomeError(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction,
        ECCError e) {
        LOG.debug("RBACardReader: handleEmvTransactionOutcomeError");

        RBACardReaderTransaction emvTransaction = (RBACardReaderTransaction)transaction;

        l.transactionFailedFromExternal(emvTransaction, e);
        l.completed();

        emvTransaction.getTransactionFlow().endTransactionWithError(toWrapperError(e));
    }

    /**
     * Instead of ending the flow, it answers the device with a decline due to a communication
     * error and a fixed 8A value, so the flow goes on to its confirmation and completion callbacks
     * with the listener set here.
     */
    @Override
    public void handleEmvTransactionTransportCommunicationError(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction,
        ECCError e) {
        LOG.info("RBACardReader: handleEmvTransactionTransportCommunicationError");

        final RBACardReaderTransaction emvTransaction = (RBACardReaderTransaction)transaction;
        emvTransaction.setListener(l);

        IngenicoEmvAuthorizationResponse response = new IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR);
        response.putEmvTagValue("8A", "Z3");

        emvTransaction.getTransactionFlow().sendEmvAuthResponse(response);
    }

    /**
     * Formats the outcome date as two-digit year, month and day; a null date sends a null date
     * string. The response also carries the device serial number and RBA transaction number stored
     * on the transaction.
     */
    @Override
    public void handleMagStripeTransactionOutcome(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction,
        ECLCardTransactionOutcome outcome) {
        LOG.info("RBACardReader: handleMagStripeTransactionOutcome");

        Date outcomeDateTime = outcome.getDateTime();

        String dateStr = null;
        if(outcomeDateTime != null) {

            SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
            dateStr = format.format(outcomeDateTime);

        }

        final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction)transaction;

        rbaTransaction.setOutcome(outcome);
        String responseCode = toResponseCodeString(outcome.getResponseCode());

        // An empty response code is replaced by AA for an approved outcome and ND otherwise.
        if (responseCode.isEmpty()) {

            if (outcome.isApproved()) {
                responseCode = "AA";

            } else {
                responseCode = "ND";

            }

        }

        IngenicoAuthorizationResponse response =
            new IngenicoAuthorizationResponse(dateStr,
                responseCode, outcome.getAuthCode(),
                rbaTransaction.getDeviceSerialNumber(),
                rbaTransaction.getRbaTransactionNumber());
        rbaTransaction.getTransactionFlow().sendAuthResponse(response);
    }


    /**
     * A null code becomes an empty string, which the caller then replaces.
     */
    private String toResponseCodeString(ECLResponseCode responseCode) {
        String value = responseCode.getCode();
        return value == null ? "" : value;
    }

    @Override
    public void handleMagStripeTransactionOutcomeError(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction,
        ECCError e) {
        RBACardReaderTransaction magStripeTransaction = (RBACardReaderTransaction)transaction;

        l.transactionFailedFromExternal(magStripeTransaction, e);
        l.completed();

        magStripeTransaction.getTransactionFlow().endTransactionWithError(toWrapperError(e));
    }

    /**
     * Application selection is not supported: the listener fails and completes, and the flow is
     * left as it is.
     */
    @Override
    public void handleEmvApplicationSelection(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction,
        ECLEmvApplication chipApplication) {
        // unsupported feature
        l.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        l.completed();
    }

    @Override
    public void handleEmvApplicationSelectionError(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction,
        ECCError error) {
        LOG.debug("RBACardReader: handleEmvApplicationSelectionError");

        RBACardReaderTransaction emvTransaction = (RBACardReaderTransaction)transaction;

        l.transactionFailedFromExternal(emvTransaction, error);
        l.completed();

        emvTransaction.getTransactionFlow().endTransactionWithError(toWrapperError(error));
    }

    /**
     * Fails and completes the listener before ending the flow, without asking the flow whether it
     * can cancel.
     */
    @Override
    public void cancelTransactionWaitingForStartOnCardReader(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction) {
        LOG.info("RBACardReader: cancelTransactionWaitingForStartOnCardReader");

        final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction)transaction;

        l.transactionFailedFromExternal(rbaTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        l.completed();

        rbaTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
    }

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction,
        final boolean forced) {
        LOG.info("RBACardReader: cancelTransactionWaitingOnEmvOutcome");

        cancelTransactionFlow(l, transaction, forced);
    }

    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction transaction,
        final boolean forced) {
        LOG.info("RBACardReader: cancelTransactionWaitingOnMagStripeOutcome");

        cancelTransactionFlow(l, transaction, forced);
    }

    /**
     * The flow decides what a cancel means right now. unableToCancel does nothing, not even
     * completing the listener. cancelSignature finishes with an empty signature and reports the
     * stored outcome as completed. cancelTransaction, and any other value after an error log,
     * fails the transaction as canceled. Both handled paths end the flow with a general error
     * before completing the listener.
     */
    private void cancelTransactionFlow(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction t,
        final boolean forced) {
        RBACardReaderTransaction transaction = (RBACardReaderTransaction)t;

        final DefaultTransactionFlow.CancelAction action = transaction.getTransactionFlow().doWhatWithCancel(forced);

        if (DefaultTransactionFlow.CancelAction.unableToCancel == action) {
            LOG.info("RBACardReader.cancelMaybe eats it");

        } else {
            if (DefaultTransactionFlow.CancelAction.cancelSignature == action) {
                LOG.info("RBACardReader: cancelMaybe cancel sig");
                ECLCardTransactionOutcome outcome = transaction.getOutcome();

                l.signatureProvided(t, outcome, ECLSignatureData.createEmpty());
                l.transactionCompleted(t, outcome);

            } else {
                if (DefaultTransactionFlow.CancelAction.cancelTransaction != action) {
                    LOG.error("RBACardReader: CancelAction Insanity {}", action);

                }

                LOG.info("RBACardReader: cancelMaybe blow it out");
                l.transactionFailedFromExternal(t, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));

            }

            transaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);

            l.completed();
        }
    }

    /**
     * An approved EMV outcome is reversed first; then an empty signature is reported, the flow is
     * ended, and only after that is the outcome reported as completed.
     */
    @Override
    public void cancelTransactionAfterEmvAuthorization(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction t) {
        LOG.info("RBACardReader: cancel after emv auth");

        final RBACardReaderTransaction transaction = (RBACardReaderTransaction)t;

        final ECLCardTransactionOutcome outcome = transaction.getOutcome();
        if (outcome instanceof ECLEmvCardTransactionOutcome) {
            final ECLEmvCardTransactionOutcome rbaEMVCardTransactionOutcome = (ECLEmvCardTransactionOutcome)outcome;
            if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
                rbaEMVCardTransactionOutcome.reverse();

            }

        }

        l.signatureProvided(t, outcome, ECLSignatureData.createEmpty());

        transaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
        l.transactionCompleted(t, outcome);

        l.completed();
    }

    /**
     * The flow is ended first; the given outcome is reported only when it is a card transaction
     * outcome, while completed is always called.
     */
    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction t,
        final ECLTransactionOutcome outcome) {
        LOG.info("RBACardReader: cancel after emv auth with OutcomeProvided");

        final RBACardReaderTransaction transaction = (RBACardReaderTransaction)t;

        transaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
        if (outcome instanceof ECLCardTransactionOutcome) {
            l.transactionCompleted(t, (ECLCardTransactionOutcome) outcome);
        }

        l.completed();
    }

    /**
     * The flow is ended before the listener hears of the cancel.
     */
    @Override
    public void cancelEmvApplicationSelection(
        CardReaderStateMachine.TransactionStateListener l,
        CardReaderTransaction t) {
        LOG.info("RBACardReader: cancelEmvApplicationSelection");

        final RBACardReaderTransaction transaction = (RBACardReaderTransaction)t;

        transaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
        l.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));

        l.completed();
    }

    /**
     * Standalone card read outside a transaction flow; the one-shot listener converts the returned
     * card data with toMagStripeCardData and removes itself on success, failure or error.
     */
    @Override
    public void retrieveCardData(
        final CardReaderStateMachine.RetrieveCardDataStateListener l,
        final EnumSet<ECLCardEntryType> desiredEntryModes) {
        LOG.info("RBACardReader: retrieveCardDataOnCardReader");

        operationsListener.addTransactionListener(new RBATransactionListener() {
				@Override
				public void onCardReadDataAvailable(IngenicoCardData cardData) {
					ECLMagStripeCardData magStripeCardData = toMagStripeCardData(
						cardData, wrapper.getTerminalConfiguration());
					l.providedMagStripeCardData(magStripeCardData);
					l.completed();
                    operationsListener.removeTransactionListener(this);

				}

				@Override
				public void onCardReadFailure(ECLCommerceError e) {
					l.failed(e);
                    operationsListener.removeTransactionListener(this);

				}

                @Override
                public void onError(ECLCommerceError e) {
                    onCardReadFailure(e);
                }

			});

        dispatcher.postRunnable(() -> {

                IngenicoCardReadRequest request = new IngenicoCardReadRequest();

                // Manual entry, when requested, is enabled on its own and none of the other modes
                // is enabled; otherwise each requested mode is enabled.
                if (desiredEntryModes.contains(ECLCardEntryType.MANUALLY_ENTERED)) {
                    request.enableManualEntry(true);

                } else {
                    if (desiredEntryModes.contains(ECLCardEntryType.SWIPE)) {
                        request.enableSwipe(true);

                    }

                    if (desiredEntryModes.contains(ECLCardEntryType.MSD_PROXIMITY)) {
                        request.enableMsdProximity(true);

                    }

                    if (desiredEntryModes.contains(ECLCardEntryType.EMV_CONTACT)) {
                        request.enableChipContact(true);

                    }

                    if (desiredEntryModes.contains(ECLCardEntryType.EMV_PROXIMITY)) {
                        request.enableChipProximity(true);

                    }
                }

                LOG.info("RBACardReader: calling rba wrapper startCardRead");

                // Language selection is forbidden for every read started here.
                request.setForbidLanguageSelection(true);

                wrapper.startCardRead(request);
            });
    }

    /**
     * Cancelling a card read is not supported; only the listener is failed, and no request is sent
     * to the wrapper.
     */
    @Override
    public void cancelRetrieveCardData(
        CardReaderStateMachine.RetrieveCardDataStateListener l) {
        LOG.info("RBACardReader: cancelRetrieveCardData");
        l.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Only the masked PAN from the card data goes into the PIN request; the result arrives through
     * the one-shot listener.
     */
    @Override
    public void retrievePin(final CardReaderStateMachine.RetrievePinStateListener l, final ECLMagStripeCardData magStripeCardData) {
        LOG.info("RBACardReader: retrievePinOnCardReader");

        operationsListener.addTransactionListener(new RBATransactionListener() {
				@Override
				public void onPinEntryDataAvailable(ECLCardReaderPin pin) {
					l.providedPin(pin);
					l.completed();
                    operationsListener.removeTransactionListener(this);

				}

				@Override
				public void onPinEntryFailure(ECLCommerceError e) {
					l.failed(e);
                    operationsListener.removeTransactionListener(this);

				}

                @Override
                public void onError(ECLCommerceError e) {
                    onPinEntryFailure(e);
                }

			});

        dispatcher.postRunnable(() -> {
                IngenicoPinEntryRequest request = new IngenicoPinEntryRequest();
                request.setAccountNumber(magStripeCardData.getMaskedPan());

                wrapper.startPinEntry(request);
            });
    }

    /**
     * The listener is added before the capability check, which runs on the dispatcher, so an
     * unsupported device removes it again before failing.
     */
    @Override
    public void retrieveSignature(
        final CardReaderStateMachine.RetrieveSignatureStateListener l) {
        LOG.info("RBACardReader: retrieveSignatureOnCardReader");

        final RBATransactionListener signatureListener =
            new RBATransactionListener() {
                @Override
                public void onSignatureCaptureDataAvailable(ECLSignatureData
                                                            signatureData) {

                    l.providedSignature(signatureData);
                    l.completed();
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onSignatureCaptureFailure(ECLCommerceError e) {
                    l.failed(e);
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onSignatureCaptureFailure(e);
                }

            };
        operationsListener.addTransactionListener(signatureListener);

        dispatcher.postRunnable(() -> {
                // Uses the cached attributes, which getAttributesForInitializedCardReader replaces
                // when it fetches new ones.
                if (!cardReaderAttributes.isCapableOfSignature()) {
                    LOG.error("RBACardReader: retrieve signature - Not Supported");
                    l.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
                    operationsListener.removeTransactionListener(signatureListener);
                    return;
                }
                wrapper.startSignatureCapture();
            });

    }

    /**
     * Both refund kinds become RETURN and VOID stays VOID; every other type is sent as SALE.
     */
    private IngenicoTransactionType toIngenicoTransactionType(ECLTransactionType type) {
        IngenicoTransactionType transactionType;
        switch(type) {
        case STANDALONE_REFUND:
            transactionType = IngenicoTransactionType.RETURN;
            break;

        case LINKED_REFUND:
            transactionType = IngenicoTransactionType.RETURN;
            break;

        case VOID:
            transactionType = IngenicoTransactionType.VOID;
            break;

        default:
            transactionType = IngenicoTransactionType.SALE;
            break;
        }

        return transactionType;
    }

    /**
     * A refusal on the device is still a successful result, reported through providedResult(false)
     * before completion; only a failure or error calls failed.
     */
    @Override
    public void confirmAmount(
        final CardReaderStateMachine.ConfirmAmountStateListener l,
        ECLMoney amount,
        final ECLTransactionType type) {
        LOG.info("RBACardReader: confirmAmountOnCardReader, totalInMinorUnits = {}, currencyCode = {}, transactionType = {}",
            amount.getAmount(), amount.getCurrencyCode().toString(), type.toString());

        operationsListener.addTransactionListener(
            new RBATransactionListener() {
                @Override
                public void onConfirmAmount(boolean confirmed) {
                    l.providedResult(confirmed);
                    l.completed();
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onConfirmAmountFailure(ECLCommerceError ECLCommerceError) {
                    l.failed(ECLCommerceError);
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onConfirmAmountFailure(e);
                }

            });


        dispatcher.postRunnable(() -> {
                IngenicoAmountVerificationRequest request = new IngenicoAmountVerificationRequest();
                request.setFinalAmount(amount);
                request.setTransactionType(toIngenicoTransactionType(type));

                wrapper.startAmountVerification(request);
            });

    }

    /**
     * The listener is registered before the form type is checked; onError reports against formType
     * because no form is passed to it.
     */
    @Override
    public void showForm(
        final CardReaderStateMachine.StateListener l,
        final ECLCardReaderInterface.Form formType) {
        LOG.info("RBACardReader: showFormOnCardReader, form = {}", formType.toString());

        final RBATransactionListener formListener =
            new RBATransactionListener() {
                @Override
                public void onFormShown(ECLCardReaderInterface.Form form) {
                    l.completed();
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onShowFormError(ECLCardReaderInterface.Form form, ECLCommerceError ECLCommerceError) {
                    l.failed(ECLCommerceError);
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onShowFormError(formType, e);
                }

            };
        operationsListener.addTransactionListener(formListener);


        dispatcher.postRunnable(() -> {
                IngenicoPredefinedMessageType messageType = toPredefinedMessageType(formType);
                // Forms without a predefined message fail with an unsupported-feature error, and
                // the listener is unregistered first.
                if (messageType == null) {
                    l.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
                    operationsListener.removeTransactionListener(formListener);
                    return;
                }

                IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest();
                request.setPredefinedMessageType(messageType);

                wrapper.showPredefinedMessage(request);
            });

    }

    /**
     * A temporary update listener turns only the EMV-key reboot event into progress; it is removed
     * together with the transaction listener when the key update completes or fails.
     */
    @Override
    public void updateKeys(
        final CardReaderStateMachine.UpdateKeysStateListener l,
        final List<ECLPublicKeyData> publicKeys,
        final String emvKeyDate) {
        LOG.info("RBACardReader: updateKeysOnCardReader");

        final RBAUpdateListener updateListener = new RBAUpdateListener() {
            @Override
            public void onDeviceRebootAfterEMVKeyUpdate() {
                l.progress(ECLTransactionProgress.EMV_KEY_UPDATE_REBOOT);
            }

            @Override
            public void onDeviceRebootAfterFenterioUpdate() {
                // Empty.
            }

            @Override
            public void onDeviceRebootAfterFirmwareUpdate() {
                // Empty.
            }

            @Override
            public void onDeviceUpdateFailure(ECLCommerceError e) {
                // Empty.
            }

            @Override
            public void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType type) {
                // Empty.
            }

            @Override
            public void onDeviceUpdateSuccess() {
                // Empty.
            }
        };

        this.updateListener.addUpdateListener(updateListener);

        operationsListener.addTransactionListener(new RBATransactionListener() {
				@Override
				public void onKeysUpdateCompleted(ECLCardReaderKeysResult result) {
					l.updatedKeys(result);
					l.completed();
					operationsListener.removeTransactionListener(this);
					// RBACardReader.this is needed because the local variable updateListener hides
					// the field of the same name.
					RBACardReader.this.updateListener.removeUpdateListener(updateListener);
				}

				@Override
				public void onKeysUpdateFailure(ECLCommerceError ECLCommerceError) {
					l.failed(ECLCommerceError);
					operationsListener.removeTransactionListener(this);
					RBACardReader.this.updateListener.removeUpdateListener(updateListener);
				}

                @Override
                public void onError(ECLCommerceError e) {
                    onKeysUpdateFailure(e);
                }

			});


        // Each public key is copied field by field into the device's key format, and the EMV key
        // date is sent with the keys in one request.
        dispatcher.postRunnable(() -> {
                IngenicoKeysUpdateRequest request = new IngenicoKeysUpdateRequest();

                List<IngenicoPublicKeyData> keys = new ArrayList<IngenicoPublicKeyData>();
                for(ECLPublicKeyData key : publicKeys) {
                    String rId = key.getrId();
                    String hashId = key.getHashId();
                    String cAPublicKeyIndex = key.getcAPublicKeyIndex();
                    String digitalSignatureId = key.getDigitalSignatureId();
                    String cAPublicKey = key.getcAPublicKey();
                    String cAPublicKeyLength = key.getcAPublicKeyLength();
                    String exponent = key.getExponent();
                    String checkSum = key.getCheckSum();

                    keys.add(new IngenicoPublicKeyData(
                            rId, hashId, cAPublicKeyIndex, digitalSignatureId,
                            cAPublicKey, cAPublicKeyLength, exponent, checkSum));
                }

                request.setEmvKeyDate(emvKeyDate);
                request.setKeys(keys);

                wrapper.startKeysUpdate(request);
            });

    }

    /**
     * On success every transaction listener is removed, including those of other pending
     * operations, before completion; on failure only this one is removed. The wrapper call is made
     * directly, not through the dispatcher.
     */
    @Override
    public void reset(CardReaderStateMachine.StateListener stateListener) {
        LOG.info("RBACardReader: reset");

        operationsListener.addTransactionListener(
            new RBATransactionListener() {
                @Override
                public void onResetDeviceStateFailure(ECLCommerceError e) {
                    operationsListener.removeTransactionListener(this);
                    stateListener.failed(e);

                }

                @Override
                public void onResetDeviceStateSuccess() {
                    // Clears the whole set, not only this listener.
                    operationsListener.removeAllTransactionListeners();
                    stateListener.completed();

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onResetDeviceStateFailure(e);
                }

            });

        wrapper.resetDeviceState();
    }

    /**
     * The status arrives through onDeviceStatusCompleted; the wrapper call is posted to the
     * dispatcher.
     */
    @Override
    public void refreshStatus(final CardReaderStateMachine.DeviceStatusStateListener l) {
        LOG.info("RBACardReader: refreshStatus");

        operationsListener.addTransactionListener(
            new RBATransactionListener() {
                @Override
                public void onDeviceStatusCompleted(
                    CardReaderDeviceStatus deviceStatus) {
                    l.providedDeviceStatus(deviceStatus);
                    l.completed();
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onDeviceStatusFailure(ECLCommerceError e) {
                    l.failed(e);
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onDeviceStatusFailure(e);
                }

            });


        dispatcher.postRunnable(wrapper::refreshStatus);

    }

    /**
     * Reaching the reboot start only unregisters the listener; stateListener is called from here
     * only on failure or error.
     */
    @Override
    public void reboot(CardReaderStateMachine.StateListener stateListener) {
        LOG.info("RBACardReader: reboot");

        operationsListener.addTransactionListener(
            new RBATransactionListener() {
                @Override
                public void onRebootDeviceStarting() {
                    // Unregisters without calling stateListener.
                    operationsListener.removeTransactionListener(this);
                }

                @Override
                public void onRebootDeviceFailure(ECLCommerceError e) {
                    stateListener.failed(e);
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onRebootDeviceFailure(e);
                }

            });

        wrapper.rebootDevice();
    }

    /**
     * The wrapper returns the language it applied, which is mapped to its fallback before being
     * returned.
     */
    @Override
    public ECLLanguageInformation setCurrentLanguage(
        ECLLanguageInformation languageInformation) {
        final ECLLanguageInformation fallbackLanguageInformation =
            ECLLanguageUtils.getFallbackLanguage(wrapper.setCurrentLanguage(languageInformation));
        return fallbackLanguageInformation;
    }

    @Override
    public ECLLanguageInformation resetCurrentLanguage() {
        final ECLLanguageInformation fallbackLanguageInformation =
            ECLLanguageUtils.getFallbackLanguage(wrapper.resetCurrentLanguage());
        return fallbackLanguageInformation;
    }

    @Override
    public void currentLanguageNotNeededAnymore() {
        wrapper.currentLanguageNotNeededAnymore();
    }

    /**
     * Only six forms have a message; any other form gives null, which showForm treats as
     * unsupported.
     */
    private IngenicoPredefinedMessageType toPredefinedMessageType(ECLCardReaderInterface.Form form) {
        IngenicoPredefinedMessageType type = null;
        switch(form) {
        case APPROVED:
            type = IngenicoPredefinedMessageType.TXN_APPROVED;
            break;

        case CANCELED:
            type = IngenicoPredefinedMessageType.TXN_CANCELLED;
            break;

        case DECLINED:
            type = IngenicoPredefinedMessageType.TXN_DECLINED;
            break;

        case PROCESSING:
            type = IngenicoPredefinedMessageType.PROCESSING;
            break;

        case THANK_YOU:
            type = IngenicoPredefinedMessageType.THANK_YOU;
            break;

        case WAIT:
            type = IngenicoPredefinedMessageType.WAIT_PLEASE;
            break;

        default:
            type = null;
            break;
        }

        return type;
    }

    private IngenicoRbaWrapperError toWrapperError(ECCError ECCError) {
        return IngenicoRbaWrapperError.GeneralError.GeneralError;
    }

    /**
     * Registers the result listener, then posts a request with the raw MAC data and the
     * pre-encoded flag; both log calls mask the MAC data.
     */
    @Override
    public void calculateMacValue(
        final ECLMacValueData.MacType macType,
        final ECCSensitiveData macData,
        final boolean isDataPreEncoded,
        final CardReaderStateMachine.CalculateMacValueStateListener l) {
        LOG.info("RBACardReader: calculateMacValue, macType = {}, macData = {}, isDataPreEncoded = {}",
            macType.toString(), "***", isDataPreEncoded);

        LOG.debug("RBACardReader: calculateMacValue, macType = {}, macData = {}, isDataPreEncoded = {}",
            macType.toString(), "***", isDataPreEncoded);

        operationsListener.addTransactionListener(
            new RBATransactionListener() {
                @Override
                public void onCalculateMacValueCompleted(
                    final ECLMacValueData macValueData) {
                    l.calculatedMacValue(macValueData);
                    l.completed();
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onCalculateMacValueFailure(final ECLCommerceError e) {
                    l.failed(e);
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onCalculateMacValueFailure(e);
                }

            });


        dispatcher.postRunnable(() -> {

                IngenicoMacValueCalculationRequest request =
                    new IngenicoMacValueCalculationRequest(macData.getData(), isDataPreEncoded);

                wrapper.startMacValueCalculation(request);

            });
    }

    /**
     * Registers the validation listener before posting, so a result reaches l through
     * validatedMacValue followed by completed, and a failure or error through failed.
     */
    @Override
    public void validateMacValue(
        final ECLMacValueData.MacType macType,
        final ECCSensitiveData macData,
        final boolean isDataPreEncoded,
        final ECCSensitiveData expectedMacValue,
        final CardReaderStateMachine.ValidateMacValueStateListener l) {
        LOG.info("RBACardReader: validateMacValue, macType = {}, macData = {}, originalMacValue = {}",
            macType, "***", "***");

        LOG.debug("RBACardReader: validateMacValue, macType = {}, macData = {}, originalMacValue = {}",
            macType, macData.getData(), expectedMacValue.getData());

        final byte[] expectedMacBytes =
            BASE64.decode(macData.getData(), 2);
        final String decodedExpectedMac =
            Hex.decode(new String(expectedMacBytes));

        LOG.debug("RBACardReader: validateMacValue, decoded MAC = {}",
            decodedExpectedMac);

        // Removed on completion, failure or error like the other one-shot listeners.
        operationsListener.addTransactionListener(
            new RBATransactionListener() {
                @Override
                public void onValidateMacValueCompleted(
                    final boolean validated) {
                    l.validatedMacValue(validated);
                    l.completed();
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onValidateMacValueFailure(final ECLCommerceError e) {
                    l.failed(e);
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onValidateMacValueFailure(e);
                }

            });


        dispatcher.postRunnable(() -> {

                final String dataRef = null;
                final int macAlgorithm = -1;

                IngenicoMacValueVerificationRequest request =
                    new IngenicoMacValueVerificationRequest(
                        macAlgorithm, dataRef, decodedExpectedMac, true, expectedMacValue.getData());

                wrapper.startMacValueCalculation(null);

            });
    }

    /**
     * Only CANADA_MAC and CANADA_PIN keys are sent; other key types are ignored.
     */
    @Override
    public void loadSessionKeys(final List<ECLSessionKey> sessionKeys,
                                final CardReaderStateMachine.LoadSessionKeysStateListener l) {

        LOG.info("RBACardReader: loadSessionKeys, mac = {}, pin = {}",
            "***", "***");

        LOG.debug("RBACardReader: loadSessionKeys, mac = {}, pin = {}",
            "***", "***");

        operationsListener.addTransactionListener(
            new RBATransactionListener() {
                @Override
                public void onLoadSessionKeysCompleted() {
                    l.loadedSessionKeys();
                    l.completed();
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onLoadSessionKeysFailure(final ECLCommerceError e) {
                    l.failed(e);
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onLoadSessionKeysFailure(e);
                }

            });


        dispatcher.postRunnable(() -> {

                String macKey =  null;
                String pinKey = null;

                // When a type appears more than once the last one wins, and a type that never
                // appears is sent as null.
                for (ECLSessionKey sessionKey : sessionKeys) {

                    if (sessionKey.getSessionKeyType() ==
                        ECLSessionKeyType.CANADA_MAC) {

                        macKey = sessionKey.getSessionKey().getData();

                    } else if (sessionKey.getSessionKeyType() ==
                               ECLSessionKeyType.CANADA_PIN) {

                        pinKey = sessionKey.getSessionKey().getData();

                    }

                }

                IngenicoSessionKeysLoadRequest request =
                    new IngenicoSessionKeysLoadRequest(macKey, pinKey);

                wrapper.loadSessionKeys(request);

            });

    }

    /**
     * A null time means the default reboot time. A non-null time must have an hour of 0 to 23 and
     * a minute of 0 to 59, otherwise l fails at once and no listener is registered; 23:59 passes
     * and 24:00 fails.
     */
    @Override
    public void setDailyRebootTime(
        final ECLTime time,
        final CardReaderStateMachine.StateListener l) {

        if (time != null) {
            if ((time.getHour() < 0) || (time.getHour() > 23) ||
                (time.getMinute() < 0) || (time.getMinute() > 59)) {

                l.failed(new ECLCommerceError(
                    ECLCommerceError.Codes.ECLCardReaderDailyRebootTimeInvalid));

                return;
            }

            LOG.info("RBACardReader: setDailyRebootTimeOnCardReader");
        }
        else {
            LOG.info("RBACardReader: resetDailyRebootTimeOnCardReader");
        }

        operationsListener.addTransactionListener(
            new RBATransactionListener() {
                @Override
                public void onSetDailyRebootTimeCompleted(
                    final boolean supported) {
                    // When the device reports the setting as supported, reboot progress is
                    // reported before completion.
                    if (supported) {
                        l.progress(
                            ECLTransactionProgress.PIN_PAD_REBOOTING);
                    }
                    l.completed();
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onSetDailyRebootTimeFailure(final ECLCommerceError e) {
                    l.failed(e);
                    operationsListener.removeTransactionListener(this);

                }

                @Override
                public void onError(ECLCommerceError e) {
                    onSetDailyRebootTimeFailure(e);
                }

            });

        dispatcher.postRunnable(() -> {
                String rebootTimeString = null;

                // Both values are sent as four digits, two for the hour and two for the minute, so
                // 7:05 becomes 0705.
                if (time != null) {
                    rebootTimeString = String.format(Locale.US,
                        "%02d%02d", time.getHour(), time.getMinute());
                } else {
                    rebootTimeString = String.format(Locale.US,
                        "%02d%02d", DEFAULT_REBOOT_TIME.getHour(),
                        DEFAULT_REBOOT_TIME.getMinute());
                }

                LOG.info("RBACardReader: calling rba wrapper setDailyRebootTime");

                wrapper.setDailyRebootTime(rebootTimeString);

            });

    }

    /**
     * Returns the wrapper's value unchanged; a null value is only logged.
     */
    @Override
    public ECLTime getDailyRebootTime() {
        ECLTime rebootTime = wrapper.getDailyRebootTime();

        if (rebootTime == null) {
            LOG.info("RBACardReader: getDailyRebootTimeOnCardReader: reboot time is NULL");
        }
        else {
            LOG.info("RBACardReader: getDailyRebootTimeOnCardReader: {}", String.format(Locale.US,
                "%02d%02d", rebootTime.getHour(), rebootTime.getMinute()));
        }

        return rebootTime;
    }

    /**
     * Pairing is not supported: a null listener returns at once, otherwise the failure is posted
     * to the dispatcher and reaches the caller after this method returns.
     */
    @Override
    public void pair(final CardReaderStateMachine.StateListener stateListener) {

        if (stateListener == null) {
            return;
        }

        dispatcher.postRunnable(new Runnable() {
                @Override
                public void run() {
                    stateListener.failed(
                        new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported));
                }
            });

    }

    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    /**
     * US and CA both map to a dual-interface chip capability; any other country gives null.
     */
    private ECLPosEntryCapability toPosEntryCapability(final IngenicoTerminalConfiguration configuration) {

        ECLCountryCode countryCode = configuration.getCountryCode();

        if (countryCode == ECLCountryCode.US) {
            return ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE;

        } else if (countryCode == ECLCountryCode.CA) {
            return ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE;

        }

        return null;
    }

    @Override
    public void clearSessionKeys() {
        wrapper.clearSessionKeys();
    }

    /**
     * Unlike the transaction path, the entry mode comes from toPosEntryMode and card presence is
     * always UNKNOWN; only the combined encrypted track data is copied, not separate track 1 and 2
     * data, PIN or account type.
     */
    private ECLMagStripeCardData toMagStripeCardData(
        final IngenicoCardData cardData, final IngenicoTerminalConfiguration configuration) {
        if (cardData == null) {
            return null;
        }

        ECLCardEntryType cardEntryType = toCardEntryType(cardData.getCardSource());
        ECLPosEntryCapability entryCapability =
            toPosEntryCapability(configuration);
        ECLPosEntryMode posEntryMode = toPosEntryMode(cardData);
        ECLMagStripeCardData magStripeCardData =
            new ECLMagStripeCardData(cardEntryType, entryCapability,
                posEntryMode, ECLTriState.UNKNOWN);

        magStripeCardData.setLastName(cardData.getCardholderLastName());
        magStripeCardData.setFirstName(cardData.getCardholderFirstName());

        if (cardData.getExpirationDate() != null) {
            magStripeCardData.setExpirationDate(cardData.getExpirationDate());

        }

        magStripeCardData.setEncryptedCombineTrack1Data(cardData.getTrackAllEncrypted());

        magStripeCardData.setKsn(cardData.getEncryptionKsn());

        magStripeCardData.setMaskedPan(cardData.getPan());
        magStripeCardData.setFormatCode(cardData.getFormatCode());
        magStripeCardData.setServiceCode(cardData.getServiceCode());
        magStripeCardData.setFallback(cardData.isFallback());
        magStripeCardData.setCardEncryptionFormat(cardData.getCardEncryptionFormat());
        magStripeCardData.setTrackDataFormat(ECLTrackDataFormat.INGENICO_RBA_TRACK_GENERIC);

        return magStripeCardData;
    }

    @Override
    public boolean supportStatusDuringCardRead() {
        return true;
    }

    @Override
    public void setIsProduction(boolean production) {
        // Empty.
    }

    /**
     * Checks tags 4F, 84 and 9F06 in that order and returns the first recognized provider. A
     * present but unrecognized tag sets UNKNOWN and the search goes on; with none of the tags
     * present the result is UNSET. For example, 4F absent and 84 unrecognized give UNKNOWN, unless
     * 9F06 is then recognized.
     */
    private ECLEmvApplicationProviderRid determineApplicationProviderRid(final IngenicoTlvData tlvData) {
        ECLEmvApplicationProviderRid EmvApplicationProviderRID = ECLEmvApplicationProviderRid.UNSET;

        for(final String tagID:new String[]{"4F","84","9F06"}) {

            if(tlvData.getEmvTags().contains(tagID)) {
                String aid = tlvData.getEmvTagValue(tagID);

                EmvApplicationProviderRID = ECLEmvApplicationProviderRid.determineApplicationProviderByAid(aid);

                if (EmvApplicationProviderRID != null &&
                    EmvApplicationProviderRID != ECLEmvApplicationProviderRid.UNSET &&
                    EmvApplicationProviderRID != ECLEmvApplicationProviderRid.UNKNOWN) {

                    return EmvApplicationProviderRID;

                } else {
                    EmvApplicationProviderRID = ECLEmvApplicationProviderRid.UNKNOWN;

                }

            }

        }

        return EmvApplicationProviderRID;

    }

    /**
     * Null gives UNSET, savings and checking map directly, and any other type gives UNKNOWN.
     */
    private static ECLAccountType toAccountType(final IngenicoAccountType type) {
        ECLAccountType accountType = ECLAccountType.UNSET;
        if (type != null) {

            switch (type) {

            case SAVINGS:
                accountType = ECLAccountType.SAVINGS;
                break;

            case CHECKING:
                accountType = ECLAccountType.CHECKING;
                break;

            default:
                accountType = ECLAccountType.UNKNOWN;
                break;

            }

        }

        return accountType;

    }

    /**
     * The fixed part is the processing code, the amount as 12 zero-padded digits and the STAN,
     * each followed by one space; it is Base64-encoded with flag 2 and joined with the track data
     * as encoded!track!. Amount 1234 becomes 000000001234, and parseLong throws on a null or
     * non-numeric amount.
     */
    private static ECCSensitiveData buildInteracMacData(
        final String debitProcessingCode,
        final String macAmount,
        final String systemTraceAuditNumber,
        final String track2Data) {

        final String macData =
            debitProcessingCode + " " + String.format("%012d", Long.parseLong(macAmount)) + " " +
            systemTraceAuditNumber + " ";

        final String encodedMacData =
            BASE64.encodeToString(macData.getBytes(Charset.forName("UTF-8")), 2);
        final String fullMacData = String.format("%s!%s!", encodedMacData, track2Data);

        return new ECCSensitiveData(fullMacData);
    }

    /**
     * Joins five response fields, each followed by one space, with the amount zero-padded to 12
     * digits: fields P, 1234, S, R and C give P 000000001234 S R C with a trailing space. Nothing
     * is encoded here, matching the false pre-encoded flag used in preProcessEmvOutcome.
     */
    private static ECCSensitiveData buildDebitOutcomeData(
        final String debitProcessingCode,
        final String macAmount,
        final String systemTraceAuditNumber,
        final String retrievalReferenceNumber,
        final String debitResponseCode) {

        final StringBuilder sb = new StringBuilder();

        sb.append(debitProcessingCode).append(" ");
        sb.append(String.format("%012d", Long.parseLong(macAmount))).append(" ");
        sb.append(systemTraceAuditNumber).append(" ");
        sb.append(retrievalReferenceNumber).append(" ");
        sb.append(debitResponseCode).append(" ");

        return new ECCSensitiveData(sb.toString());
    }

}
