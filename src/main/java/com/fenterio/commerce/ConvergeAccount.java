/*
 * Converge-specific account: builds two HTTP transports and registers the card readers, printers
 * and check readers supplied by the commerce factories. It then wires the transaction processor,
 * history and e-mail receipt objects, and on the dispatcher announces initialization and starts an
 * account-information retrieval. Retrieval runs on a new thread, is limited to one at a time
 * through retrievalListener guarded by retrievalLock, and reports back through this class's own
 * listener callbacks. Those callbacks store the result or error and, on the dispatcher, notify the
 * application listener, release the pending retrieval listener and answer any waiting validation
 * listener once. Credentials are read afresh from the application listener for each retrieval and
 * session-key request.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.common.ECLServerType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import deckard.provider.Settings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// account subclass for Converge specific features
class ConvergeAccount extends AbstractAccount implements ECLAccountInformationRetrievalListener {
    private static final Logger logger = LoggerFactory.getLogger(ConvergeAccount.class);

    /**
     * One-shot listener set by validateAccountInternal and cleared when the next retrieval outcome
     * is delivered.
     */
    private ECLAccountValidationListener validationListener;
    /**
     * Non-null while a retrieval is in flight; it is claimed in retrieveAccountInfo and cleared by
     * takeRetrievalListener, both under retrievalLock.
     */
    private ECLAccountInformationRetrievalListener retrievalListener;
    private final Object retrievalLock = new Object();
    /**
     * Last retrieved information, null until a retrieval first succeeds.
     */
    private ECLAccountInformation accountInformation;
    /**
     * Last retrieval error, cleared by a later success.
     */
    private ECCError error;
    /**
     * Carries transactions, history, e-mail receipts, key updates and session-key requests; the
     * secondary transport carries only account-setup requests.
     */
    protected final HttpTransportClient primaryTransport;
    private final HttpTransportClient secondaryTransport;

    public ConvergeAccount(ECLConvergeAccountListener merchantAccountListener, ECLDispatcher dispatcher) {
        super(merchantAccountListener, dispatcher);

        // transport for transaction requests
        ECCTransportServerInfo converge1Info = new ECCTransportServerInfo() {
            @Override
            public URL getUrl() throws MalformedURLException {
                // The URL is recomputed from the listener's current server type each time it is
                // asked for, so a server-type change reaches this transport without rebuilding it.
                return ConvergeEndpoints.getPrimaryUrl(getServerType2());
            }

            @Override
            public boolean isExternal() {
                return ConvergeEndpoints.isExternal(getServerType2());
            }

			@Override
			public ECLProxyInfo getProxyInfo() {
				return propagateTerminalConfiguration().getProxyInfo();
			}

			@Override
			public ECCSensitiveData getPassword() {
				// No username or password is supplied through this server info.
				return null;
			}

			@Override
			public ECCSensitiveData getUsername() {
				return null;
			}
        };

        primaryTransport = new HttpTransportClient(converge1Info, ECLCommerce.commerceFactories.getBase64());

        // transport for account information requests
        ECCTransportServerInfo converge2Info = new ECCTransportServerInfo() {
            @Override
            public URL getUrl() throws MalformedURLException {
                // Same as the primary server info except for the URL.
                return ConvergeEndpoints.getSecondaryUrl(getServerType2());
            }

            @Override
            public boolean isExternal() {
                return ConvergeEndpoints.isExternal(getServerType2());
            }

			@Override
			public ECLProxyInfo getProxyInfo() {
				return propagateTerminalConfiguration().getProxyInfo();
			}

			@Override
			public ECCSensitiveData getPassword() {
				return null;
			}

			@Override
			public ECCSensitiveData getUsername() {
				return null;
			}
        };

        secondaryTransport = new HttpTransportClient(converge2Info, ECLCommerce.commerceFactories.getBase64());

        // Set up the supported card readers.
        Set<DeviceProvider<ECLCardReaderInterface>> cardReaders = ECLCommerce.commerceFactories.getConvergeCardReaders();
        if (cardReaders != null) {
            // Each card-reader provider gets the terminal configuration and persistent settings
            // before it is registered.
            ECLTerminalConfiguration constants = getTerminalConfiguration();
            ECLPersistentSettingsInterface properties = propagateTerminalConfiguration().getPersistentSettings();
            for (DeviceProvider<ECLCardReaderInterface> cardReaderProvider: cardReaders) {
                cardReaderProvider.setTerminalConfiguration(constants);
                cardReaderProvider.setPersistentSettings(properties);

                this.cardReaders.addProvider(cardReaderProvider);
            }
        }

        // Set up the supported printers.
        Set<DeviceProvider<ECLPrinterInterface>> printers = ECLCommerce.commerceFactories.getConvergePrinters();
        // A null set from the factories means no device of that kind is registered.
        if (printers != null) {
                for (DeviceProvider<ECLPrinterInterface> printerProvider: printers) {
                        this.printers.addProvider(printerProvider);
                }
        }

        // Set up the supported check readers.
        Set<DeviceProvider<ECLCheckReaderInterface>> checkReaders = ECLCommerce.commerceFactories.getConvergeCheckReaders();
        if (checkReaders != null) {
                for (DeviceProvider<ECLCheckReaderInterface> checkReaderProvider: checkReaders) {
                        this.checkReaders.addProvider(checkReaderProvider);
                }
        }

        // createSessionState and createController are overridable hooks called here during
        // construction, so a subclass override runs before the subclass's own field initializers.
        final TransactionFactory transactionFactory = createSessionState();
        // Create TransactionProcessor
        this.transactionProcessor = createController(this, this.dispatcher, primaryTransport, this.cardReaders, transactionFactory);

        // Must follow createController, since applyServerMode casts and configures
        // transactionProcessor.
        applyServerMode();

        //Set up Converge objects that will pull transactions and receipts from the server.
        this.historian = new TransactionSearchCommand(primaryTransport, this);
        this.receiptProcessor = new EmailReceiptHandler(this.dispatcher, this, primaryTransport);

        // Posting defers this work until construction has finished; accountDidInitialize is
        // delivered before the retrieval starts, and the account itself is the retrieval listener.
        this.dispatcher.postRunnable(() -> {
            ConvergeAccount.this.notifyAccountInitialized();
            ConvergeAccount.this.retrieveAccountInfo(ConvergeAccount.this, false);
        });
    }

    /**
     * Session use on the transaction processor and the card readers' disconnect option are
     * switched on only for the PROD server type and off for any other.
     */
    private void applyServerMode() {
        ((TransactionProcessor)transactionProcessor).setSessionEnabled(isProduction());
        this.cardReaders.setDisconnectOption(isProduction());
    }

    private boolean isProduction() {
        return this.propagateTerminalConfiguration().getServerType() == ECLServerType.PROD;
    }

    private void notifyAccountInitialized() {
            logger.info("accountDidInitialize");
        accountListener.accountDidInitialize(this);
    }

    /**
     * Casts the account listener back to the Converge listener type handed to the constructor,
     * which supplies server type, proxy, persistent settings, credentials and application context.
     */
    public ECLConvergeAccountListener propagateTerminalConfiguration() {
        return (ECLConvergeAccountListener)this.accountListener;
    }

    public ECLServerType getServerType2() {
        return this.propagateTerminalConfiguration().getServerType();
    }

    @Override
    public void appDidBecomeActive() {
        super.appDidBecomeActive();
        this.cardReaders.applicationMovingToForeground();
    }

    @Override
    public void appWillResignActive() {
        super.appWillResignActive();
        this.cardReaders.applicationMovingToBackground();
    }

    ECLCurrencyCode getCurrencyCode() {
            // Reads the field once, so the null check and the call use the same object even if a
            // retrieval replaces it meanwhile.
            ECLAccountInformation accountInfo = this.accountInformation;
        if (accountInfo != null) {
            return accountInfo.getCurrencyCode();
        } else {
            return null; // non-initialized account
        }
    }

    /**
     * Reapplies the server-mode settings first, so the processor and readers match the current
     * server type before revalidation.
     */
    @Override
    public void propertiesDidChange(ECLAccountValidationListener validationListener) {
        logger.trace("propertiesDidChange");
        applyServerMode();
        validateAccountInternal(validationListener);
    }

    @Override
    public void validateAccountInternal(ECLAccountValidationListener validationListener) {
        logger.trace("prvValidateAccount");
        // Replaces any earlier unanswered validation listener, and is answered by whichever
        // retrieval outcome is delivered next; if a retrieval is already in flight, that one
        // answers it, because this call's own attempt is turned away silently.
        this.validationListener = validationListener;
        retrieveAccountInfo(this, false);
    }

    @Override
    protected void retrieveAccountInfo(final ECLAccountInformationRetrievalListener retrievalListener, boolean forceRefresh) {
        logger.trace("prvRetrieveAccountInformation");
        
        // Credentials are gathered on the calling thread, while the checks and the network call
        // run on a new thread.
        final MerchantSession merchantAccountSessionInfo = this.buildCredentials();
        
        Thread retrievalThread = new Thread(() -> {
            if (merchantAccountSessionInfo != null) {
                // trimSensitiveData has already turned blank values into null, so blank
                // credentials fail here too.
                if (merchantAccountSessionInfo.getMerchantId() == null || merchantAccountSessionInfo.getUserId() == null || merchantAccountSessionInfo.getPin() == null) {
                    // merchantId, userId and pin need to be non-null
                        ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials);
                    retrievalListener.accountInformationRetrievalDidFail(ConvergeAccount.this, error);
                    return;
                } else if (merchantAccountSessionInfo.getVendorId() == null || merchantAccountSessionInfo.getVendorAppName() == null || merchantAccountSessionInfo.getVendorAppVersion() == null) {
                        // same with vendor info
                        ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidVendorInfo); //null vendor info
                    retrievalListener.accountInformationRetrievalDidFail(ConvergeAccount.this, error);
                    return;
                }
                
                final boolean inProgress;
                // Check and claim happen under one lock, so only one of two racing calls becomes
                // the pending retrieval.
                synchronized (retrievalLock) {
                    inProgress = ConvergeAccount.this.retrievalListener != null;
                    if (!inProgress) {
                        ConvergeAccount.this.retrievalListener = retrievalListener;
                    }
                }
                if (inProgress) {
                        // account information is already being retrieved
                        ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLAccountRetrievalInProgress);
                    // This account is told the outcome of the retrieval already in flight.
                    if (retrievalListener != ConvergeAccount.this) {
                        // When the account itself is the late caller it is not told, since it will
                        // hear the outcome of the retrieval already running.
                        retrievalListener.accountInformationRetrievalDidFail(ConvergeAccount.this, error);
                    }
                } else {
                    AccountSetupRequest request = new AccountSetupRequest(getTerminalConfiguration(), merchantAccountSessionInfo);
                        // The account is both the receiver's listener and the account it
                        // configures, so outcomes come back through
                        // accountInformationRetrievalDidSucceed or
                        // accountInformationRetrievalDidFail in this class.
                        new AccountSetupReceiver(request, ConvergeAccount.this).sendRequestForAccount(ConvergeAccount.this, secondaryTransport);
                }
            } else {
                //Can't retrieve account information with null credentials.
                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials);
                retrievalListener.accountInformationRetrievalDidFail(ConvergeAccount.this, error);
            }
                });
                retrievalThread.start();
    }
    
    /**
     * Trims surrounding whitespace and optionally upper-cases; null data, null text or text that
     * is blank after trimming all give null. The original object is returned when nothing changed
     * and a new one otherwise: with toUpper true, " ab " becomes "AB", while "AB" comes back as
     * the same instance.
     */
    private ECCSensitiveData trimSensitiveData(ECCSensitiveData data, boolean toUpper) {
        if (data == null) {
            return null;
        }
        
        String stringData = data.getData();

        if (stringData == null || stringData.trim().isEmpty()) {
            return null;
        }
        
        // only uppercase data if flag is passed in
        String trimmedData = toUpper ? stringData.trim().toUpperCase() : stringData.trim();

        if (trimmedData.equals(stringData)) {
            // no change 
            return data;
        } else {
            return new ECCSensitiveData(trimmedData);
        }
    }

    /**
     * Merchant id, user id and PIN are only trimmed, while the three vendor fields are also
     * upper-cased; platform, platform version and device id come from the application context. The
     * session is built even when fields are null, leaving their checks to retrieveAccountInfo.
     */
    MerchantSession buildCredentials() {
        ECLConvergeAccountListener listener = propagateTerminalConfiguration();

        ECCSensitiveData merchantIdData = trimSensitiveData(listener.getMerchantId(this), false);
        ECCSensitiveData userIdData =trimSensitiveData(listener.getUserId(this), false);
        ECCSensitiveData pinData = trimSensitiveData(listener.getPin(this), false);
        ECCSensitiveData vendorIdData = trimSensitiveData(listener.getVendorId(this), true); //uppercase
        ECCSensitiveData vendorAppNameData = trimSensitiveData(listener.getVendorAppName(this), true); //uppercase
        ECCSensitiveData vendorAppVersionData = trimSensitiveData(listener.getVendorAppVersion(this), true); // uppercase

        MerchantSession merchantAccountSessionInfo = new MerchantSession(merchantIdData, userIdData, 
                pinData, vendorIdData, vendorAppNameData, vendorAppVersionData);
        merchantAccountSessionInfo.setPlatform(Settings.Secure.getPlatform(listener.getApplicationContext().getContentResolver()));
        merchantAccountSessionInfo.setPlatformVersion(Settings.Secure.getPlatformVersion(listener.getApplicationContext().getContentResolver()));
        merchantAccountSessionInfo.setMobileId(DeviceIdHelper.getDeviceId(listener.getApplicationContext()));

        return merchantAccountSessionInfo;
    }

    @Override
    public void accountInformationRetrievalDidSucceed(ECLAccountInterface account, final ECLAccountInformation retrievedInfo) {
        // Success clears any earlier error and stores the new information before any listener is
        // notified.
        this.error = null;
        this.accountInformation = retrievedInfo;
        
        // The currency change is reported only when a currency code is present; pending listeners
        // are notified either way.
        if (retrievedInfo != null) {
                try {
                // Notification runs on the dispatcher in this order: currency change, application
                // listener, pending retrieval listener, then the one-shot validation listener.
                dispatcher.postRunnable(() -> {
                    // Reads the field rather than retrievedInfo, so information stored by a later
                    // retrieval before this runnable runs is what gets reported.
                    if (ConvergeAccount.this.accountInformation.getCurrencyCode() != null) {
                        ConvergeAccount.this.getAccountListener().accountDefaultCurrencyDidChange(ConvergeAccount.this, ConvergeAccount.this.accountInformation.getCurrencyCode());
                    }
                    ECLAccountInformationRetrievalListener appInformationListener = null;
                    if (accountListener instanceof ECLAccountInformationRetrievalListener) {
                        appInformationListener = (ECLAccountInformationRetrievalListener)accountListener;
                        new DispatchingAccountInformationListener(appInformationListener, dispatcher).accountInformationRetrievalDidSucceed(ConvergeAccount.this, accountInformation);
                    }
                    if (retrievalListener != null) {
                        // The pending listener is released either way, but it is called directly
                        // only if it is neither the application listener, already notified above,
                        // nor this account, whose call would re-enter this method.
                        if (isListenerPending(appInformationListener) || isListenerPending(ConvergeAccount.this)) {
                            takeRetrievalListener();
                        } else {
                            takeRetrievalListener().accountInformationRetrievalDidSucceed(ConvergeAccount.this, accountInformation);
                        }
                    }
                    if (validationListener != null) {
                        // takeValidationListener clears the field before the call, so each
                        // validation request is answered once.
                        takeValidationListener().accountDidValidate(ConvergeAccount.this);
                    }
                });
            } catch (IllegalArgumentException e){
                //can't create currency code params.
                retrievedInfo.setCurrencyCode(null);
            }            
        }        

        // Runs on the calling thread, not the dispatcher, and clears the session keys whenever the
        // processor has a card reader.
        if (this.transactionProcessor instanceof TransactionProcessor) {
            if (((TransactionProcessor)this.transactionProcessor).getCardReader() != null) {
                ((TransactionProcessor)this.transactionProcessor).getCardReader().clearSessionKeys();
            }
        }
    }

    @Override
    public void accountInformationRetrievalDidFail(final ECLAccountInterface account, final ECCError error) {
        // The error is stored at once; listener notification follows on the dispatcher with the
        // same order and release rules as on success.
        this.error = error;

        dispatcher.postRunnable(() -> {
            ECLAccountInformationRetrievalListener appInformationListener = null;
            if (accountListener instanceof ECLAccountInformationRetrievalListener) {
                appInformationListener = (ECLAccountInformationRetrievalListener)accountListener;
                new DispatchingAccountInformationListener(appInformationListener, dispatcher).accountInformationRetrievalDidFail(account, error);
            }
            if (retrievalListener != null) {
                if (isListenerPending(appInformationListener) || isListenerPending(ConvergeAccount.this)) {
                        takeRetrievalListener();
                } else {
                        takeRetrievalListener().accountInformationRetrievalDidFail(account, error);
                }
            }
            if (validationListener != null) {
                takeValidationListener().accountDidFailToValidate(account, error);
            } else {
                // With no validation listener waiting, the error is only logged.
                logger.error("Account validation error: {}", error);
            }
        });
    }

    private ECLAccountValidationListener takeValidationListener() {
        ECLAccountValidationListener temp = validationListener;
        validationListener = null;
        return temp;
    }

    /**
     * Clearing under retrievalLock is what lets the next retrieveAccountInfo call claim the slot.
     */
    private ECLAccountInformationRetrievalListener takeRetrievalListener() {
        synchronized (retrievalLock) {
            ECLAccountInformationRetrievalListener temp = retrievalListener;
            retrievalListener = null;
            return temp;
        }
    }

    @Override
	ECLAccountInformation getAccountInformation() {
        return accountInformation;
    }

	public ECCError getError() {
		return error;
	}

    @Override
	public void attachCardReader(CardReader reader) {
        // Account needs to update the keys on the specified reader.
        BaseRequest request = new TransactionFactory(this).createOfflineRequest();

        // Key-update outcomes reach updateKeysListener through the handler; when send returns
        // false the failure is reported directly, and only if that listener is set.
        KeyUpdateHandler handler = new KeyUpdateHandler(updateKeysListener, reader);
        if (!primaryTransport.send(request, handler) && updateKeysListener != null) {
            ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad);
            updateKeysListener.updateKeysFailed(error);
        }
    }

    // Requests new session keys from the merchant's Converge account.
    @Override
	public void retrieveSessionKeys(EnumSet<ECLSessionKeyType> keyTypes, ECLAccountRetrieveSessionKeysListener retrieveListener) {
        // Builds fresh credentials and sends on the primary transport, with results going to
        // retrieveListener through SessionKeysReceiver.
        SessionRequest request = new SessionRequest(getTerminalConfiguration(), buildCredentials());
        new SessionKeysReceiver(request, retrieveListener).sendRequest(this, primaryTransport);
    }

    // Override in subclasses to create a specialized version of this class.
    protected TransactionFactory createSessionState() {
        return new TransactionFactory(this);
    }

    protected TransactionProcessor createController(AbstractAccount account, ECLDispatcher dispatcher, HttpTransportClient transportClient, DeviceManager<ECLCardReaderInterface> deviceManager, TransactionFactory transactionFactory) {
        return new TransactionProcessor(account, dispatcher, transportClient, deviceManager, transactionFactory);
    }

    /**
     * True when the given listener is the pending one itself or is wrapped by a pending
     * DispatchingAccountInformationListener; a null argument is never pending.
     */
    private boolean isListenerPending(ECLAccountInformationRetrievalListener listener) {
        return listener != null && (listener == retrievalListener || (retrievalListener instanceof DispatchingAccountInformationListener) && ((DispatchingAccountInformationListener) retrievalListener).wrapsListener(listener));
    }
}
