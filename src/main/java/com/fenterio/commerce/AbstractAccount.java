/*
 * Drives the account side of the commerce layer: the shared device managers for card readers,
 * printers and check readers, the processor and listener references, and the terminal
 * configuration. Validation and account-information calls wrap the caller's listener with the
 * account dispatcher before passing it to subclass hooks. The terminal configuration is created
 * lazily by the first language or debit-network override, or replaced by
 * applyTerminalConfiguration. After each change it is pushed to every card reader provider.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;

import java.util.EnumSet;
import java.util.Set;

/**
 * Subclasses supply validation, account-information retrieval, session keys and card reader
 * attachment. This class keeps the devices and terminal configuration that those operations share.
 */
abstract class AbstractAccount implements ECLAccountInterface {

    /**
     * The account dispatcher; it is also handed to each listener wrapper and device manager this
     * class creates.
     */
    protected ECLDispatcher dispatcher;

    // Application callback for events
    protected ECLAccountListener accountListener;
    protected ECLTransactionProcessorInterface transactionProcessor;
    protected ECLReceiptProcessorInterface receiptProcessor;
    protected ECLHistorianInterface historian;
    protected ECLUpdateKeysListener updateKeysListener;
    /**
     * Card reader providers from this manager are the only ones that receive terminal
     * configuration updates and the daily reboot listener.
     */
    protected DeviceManager<ECLCardReaderInterface> cardReaders;
    protected DeviceManager<ECLPrinterInterface> printers;
    protected DeviceManager<ECLCheckReaderInterface> checkReaders;
    /**
     * Stays null until an override or applyTerminalConfiguration creates or sets it, so readers of
     * this field must handle null.
     */
    protected ECLTerminalConfiguration terminalConfiguration;

    @Override
    public void appDidBecomeActive() {

    }

    @Override
    public void appWillResignActive() {

    }

    protected AbstractAccount(ECLAccountListener accountListener, ECLDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.accountListener = accountListener;

        // Each manager gets both the account dispatcher and the dispatcher from the shared
        // commerce factories, so the three device kinds are built the same way.
        cardReaders = new DeviceManager<>(dispatcher, ECLCommerce.commerceFactories.getDispatcher());
        printers = new DeviceManager<>(dispatcher, ECLCommerce.commerceFactories.getDispatcher());
        checkReaders = new DeviceManager<>(dispatcher, ECLCommerce.commerceFactories.getDispatcher());
    }

    @Override
    public ECLDevicesInterface getPrinters() {
        // Returns the same manager as getPrinterProviders, exposed through the raw devices
        // interface.
        return  getPrinterProviders();
    }

    ECLAccountListener getAccountListener() {
        return accountListener;
    }

    abstract void validateAccountInternal(ECLAccountValidationListener validationListener);

    @Override
    public void validateAccount(ECLAccountValidationListener validationListener) {
        // The subclass only ever sees the wrapped listener, never the caller's listener directly.
        validateAccountInternal(new DispatchingAccountValidationListener(validationListener, dispatcher));
    }

    @Override
    public void retrieveAccountInformation(ECLAccountInformationRetrievalListener accountInformationListener) {
        // The two information methods differ only in the force flag: false here, true in
        // retrieveAccountInformationWithUpdate.
        retrieveAccountInfo(new DispatchingAccountInformationListener(accountInformationListener, dispatcher), false);
    }

    @Override
    public void retrieveAccountInformationWithUpdate(ECLAccountInformationRetrievalListener accountInformationListener) {
        retrieveAccountInfo(new DispatchingAccountInformationListener(accountInformationListener, dispatcher), true);
    }

    @Override
    public ECLEnvironmentInfo getEnvironmentInfo() {
        return ECLEnvironmentInfo.create(ECLCommerce.commerceFactories);
    }

    /**
     * Abstract function to handle retrieving account information.
     */
    abstract protected void retrieveAccountInfo(ECLAccountInformationRetrievalListener accountInformationListener, boolean force);

    /**
     * abstract function to handle retrieving session keys
     */
    abstract public void retrieveSessionKeys(EnumSet<ECLSessionKeyType> keyTypes, ECLAccountRetrieveSessionKeysListener sessionKeysListener);

    abstract ECLAccountInformation getAccountInformation();

    ECLDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public ECLTransactionProcessorInterface getTransactionProcessor() {
        return transactionProcessor;
    }

    @Override
    public ECLReceiptProcessorInterface getReceiptProcessor() {
        return receiptProcessor;
    }

    @Override
    public ECLHistorianInterface getHistorian() {
        return historian;
    }

    @Override
    public ECLDevicesInterface<ECLCardReaderInterface> getCardReaders() {
        return cardReaders;
    }

    /**
     * Gives the concrete DeviceManager type, which getPrinters hides behind the interface.
     */
    public DeviceManager<ECLPrinterInterface> getPrinterProviders() {
        return printers;
    }

    @Override
    public ECLDevicesInterface<ECLCheckReaderInterface> getCheckReaders() {
        return checkReaders;
    }

    @Override
    public void setUpdateKeysListener(ECLUpdateKeysListener updateKeysListener) {
        this.updateKeysListener = updateKeysListener;
    }

    /**
     * With no configuration the language starts as null. With useFallback the result always comes
     * from getFallbackLanguage, even for null. Without it, a null language becomes UNSET language
     * and country, and any other value is returned as stored.
     */
    public ECLLanguageInformation resolveLanguage(boolean useFallback) {
        ECLLanguageInformation language = null;
        if (terminalConfiguration != null) {
            language = terminalConfiguration.getLanguage();
        }

        if (useFallback) {
            language = ECLLanguageUtils.getFallbackLanguage(language);
        } else if (language == null) {
            return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        }

        return language;
    }

    @Override
    public ECLTerminalConfiguration getTerminalConfiguration(){
        return this.terminalConfiguration;
    }

    @Override
    public ECLLanguageInformation overrideDefaultTerminalLanguage(ECLLanguageInformation langInfo){
        // The fallback is applied before storing, so the saved override and the returned value are
        // the same resolved language.
        ECLLanguageInformation languageInfo = ECLLanguageUtils.getFallbackLanguage(langInfo);

        if (this.terminalConfiguration == null) {
            this.terminalConfiguration = new ECLTerminalConfiguration();
        }
        this.terminalConfiguration.overrideDefaultLanguage(languageInfo);

        // Card readers must see the override at once, without waiting for a new configuration.
        propagateTerminalConfiguration();

        return languageInfo;
    }

    @Override
    public void overrideDebitNetworkPreferences(ECLDebitNetworkPreferences ecl){
        if (this.terminalConfiguration == null) {
            this.terminalConfiguration = new ECLTerminalConfiguration();
        }
        this.terminalConfiguration.overrideDebitNetworkPreferences(ecl);

        propagateTerminalConfiguration();
    }

    @Override
    public abstract void propertiesDidChange(ECLAccountValidationListener validationListener);

    @Override
    public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener) {
        // Sets the listener only on the providers present at call time; a null provider set is
        // skipped.
        Set<DeviceProvider<ECLCardReaderInterface>> providers = cardReaders.getProviders();
        if (providers != null) {
            for (DeviceProvider<ECLCardReaderInterface> provider : providers) {
                provider.setCardReaderDailyRebootNotificationListener(listener);
            }
        }
    }

    /**
     * Attach card reader to account.
     *
     * @param reader card reader to attach.
     */
    public abstract void attachCardReader(CardReader reader);


    /**
     * Adopts the given configuration as the account's own and mutates it first, so the caller's
     * object receives the current overrides.
     */
    public void applyTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration){
        //if there is no terminal configuration passed in, exit gracefully.
        if (terminalConfiguration == null) {
            return;
        }
    
        // An empty configuration is created here so the override getters below have an object to
        // read from on the first call.
        if (this.terminalConfiguration == null) {
            this.terminalConfiguration = new ECLTerminalConfiguration();
        }
        //If you have overridden some language information or debit Network preferences.
        //including those in your new terminal configuration.
        terminalConfiguration.overrideDefaultLanguage(this.terminalConfiguration.getOverriddenLanguage());
        terminalConfiguration.overrideDebitNetworkPreferences(this.terminalConfiguration.getOverriddenDebitNetworkPreferences());

        // The old configuration is discarded only after its overrides have been copied, so app
        // overrides survive each configuration refresh.
        this.terminalConfiguration = terminalConfiguration;

        propagateTerminalConfiguration();
    }

    /**
     * Only card reader providers are updated; printers and check readers never receive the
     * configuration.
     */
    private void propagateTerminalConfiguration(){
        Set<DeviceProvider<ECLCardReaderInterface>> providers = cardReaders.getProviders();
        if (providers != null) {
            for (DeviceProvider<ECLCardReaderInterface> provider : providers) {
                provider.setTerminalConfiguration(terminalConfiguration);
            }
        }
    }
}
