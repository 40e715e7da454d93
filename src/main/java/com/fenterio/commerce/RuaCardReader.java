package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.terminal.roam.RoamRuaWrapper;

import java.util.EnumSet;
import java.util.List;

/**
 * A Roam card reader behind the RUA wrapper, identified by its serial number. The wrapper reaches
 * the reader through the Roam reader API; requests it cannot carry out fail with
 * ECLCardReaderUnavailable.
 */
class RuaCardReader implements CardReaderImplInterface {

    private final ECLDispatcher dispatcher;
    private final RoamRuaWrapper rua;
    private final String serialNumber;
    private final ECLDeviceConnectionType connectionType;

    RuaCardReader(ECLDispatcher dispatcher, RoamRuaWrapper rua, String serialNumber, ECLDeviceConnectionType connectionType) {
        this.dispatcher = dispatcher;
        this.rua = rua;
        this.serialNumber = serialNumber;
        this.connectionType = connectionType;
    }

    String getSerialNumber() {
        return serialNumber;
    }

    ECLDeviceConnectionType getConnectionType() {
        return connectionType;
    }

    private static ECCError unavailable() {
        return new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnavailable);
    }

    private void fail(CardReaderStateMachine.CalculateMacValueStateListener listener) {
        listener.failed(unavailable());
    }

    private void fail(CardReaderStateMachine.ConfirmAmountStateListener listener) {
        listener.failed(unavailable());
    }

    private void fail(CardReaderStateMachine.DeviceStatusStateListener listener) {
        listener.failed(unavailable());
    }

    private void fail(CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        listener.failed(unavailable());
    }

    private void fail(CardReaderStateMachine.RetrieveCardDataStateListener listener) {
        listener.failed(unavailable());
    }

    private void fail(CardReaderStateMachine.RetrievePinStateListener listener) {
        listener.failed(unavailable());
    }

    private void fail(CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        listener.failed(unavailable());
    }

    private void fail(CardReaderStateMachine.StateListener listener) {
        listener.failed(unavailable());
    }

    private void fail(CardReaderStateMachine.UpdateKeysStateListener listener) {
        listener.failed(unavailable());
    }

    private void fail(CardReaderStateMachine.ValidateMacValueStateListener listener) {
        listener.failed(unavailable());
    }

    private void failTransaction(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction) {
        listener.transactionFailed(transaction, unavailable());
        listener.completed();
    }

    @Override
    public void addDisconnectListener(final DisconnectListener listener) {
        // An unavailable reader never connects, so it has no disconnection to report.
    }

    @Override
    public void removeDisconnectListener(final DisconnectListener listener) {
        // Nothing was registered.
    }

    @Override
    public boolean isUpToDate() throws ECLCommerceException {
        return false;
    }

    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    @Override
    public boolean canUpdateWhileDisconnected() {
        return false;
    }

    @Override
    public boolean isConnectionSecured() {
        return false;
    }

    @Override
    public void deviceWillBeReleased() {
        
    }

    @Override
    public void setIsProduction(final boolean isProduction) {
        
    }

    @Override
    public void clearSessionKeys() {
        
    }

    @Override
    public void setDailyRebootTime(final ECLTime dailyRebootTime, final CardReaderStateMachine.StateListener listener) {
        fail(listener);
    }

    @Override
    public ECLTime getDailyRebootTime() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void initialize(final CardReaderStateMachine.StateListener listener) {
        fail(listener);
    }

    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader(final boolean refreshPropertiesFromDevice) {
        return null;
    }

    @Override
    public void connect(final CardReaderStateMachine.StateListener listener) {
        fail(listener);
    }

    @Override
    public void pair(final CardReaderStateMachine.StateListener listener) {
        fail(listener);
    }

    @Override
    public void disconnect(final CardReaderStateMachine.StateListener listener) {
        fail(listener);
    }

    @Override
    public void reboot(final CardReaderStateMachine.StateListener listener) {
        fail(listener);
    }

    @Override
    public void reset(final CardReaderStateMachine.StateListener listener) {
        fail(listener);
    }

    @Override
    public void update(final CardReaderStateMachine.StateListener listener, final boolean forcedUpdate) {
        fail(listener);
    }

    @Override
    public void updateKeys(final CardReaderStateMachine.UpdateKeysStateListener listener, final List<ECLPublicKeyData> publicKeyData, final String tmsUrl) {
        fail(listener);
    }

    @Override
    public void startTransaction(final CardReader reader, final CardReaderStateMachine.TransactionStateListener listener, final ECLCardReaderTransactionDetails transactionDetails) {
        failTransaction(listener, null);
    }

    @Override
    public void handleMagStripeTransactionOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECLCardTransactionOutcome cardTransactionOutcome) {
        failTransaction(listener, transaction);
    }

    @Override
    public void handleMagStripeTransactionOutcomeError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error) {
        failTransaction(listener, transaction);
    }

    @Override
    public void cancelTransactionWaitingForStartOnCardReader(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction) {
        failTransaction(listener, transaction);
    }

    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final boolean shouldForceIfCancelFails) {
        failTransaction(listener, transaction);
    }

    @Override
    public void handleEmvTransactionOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECLEmvCardTransactionOutcome emvCardTransactionOutcome) {
        failTransaction(listener, transaction);
    }

    @Override
    public void handleEmvApplicationSelection(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECLEmvApplication application) {
        failTransaction(listener, transaction);
    }

    @Override
    public boolean indicatesCannotConnect(final ECCError error) {
        return false;
    }

    @Override
    public void handleEmvTransactionOutcomeError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error) {
        failTransaction(listener, transaction);
    }

    @Override
    public void handleErrorBeforeInteraction(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error) {
        failTransaction(listener, transaction);
    }

    @Override
    public void handleEmvTransactionTransportCommunicationError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error) {
        failTransaction(listener, transaction);
    }

    @Override
    public void handleEmvApplicationSelectionError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error) {
        failTransaction(listener, transaction);
    }

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final boolean shouldForceIfCancelFails) {
        failTransaction(listener, transaction);
    }

    @Override
    public void cancelTransactionAfterEmvAuthorization(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction) {
        failTransaction(listener, transaction);
    }

    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECLTransactionOutcome outcome) {
        failTransaction(listener, transaction);
    }

    @Override
    public void cancelEmvApplicationSelection(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction) {
        failTransaction(listener, transaction);
    }

    @Override
    public void refreshStatus(final CardReaderStateMachine.DeviceStatusStateListener listener) {
        fail(listener);
    }

    @Override
    public void retrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener, final EnumSet<ECLCardEntryType> validEntryTypes) {
        fail(listener);
    }

    @Override
    public void cancelRetrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener listener) {
        fail(listener);
    }

    @Override
    public void retrievePin(final CardReaderStateMachine.RetrievePinStateListener listener, final ECLMagStripeCardData magStripeCardData) {
        fail(listener);
    }

    @Override
    public void retrieveSignature(final CardReaderStateMachine.RetrieveSignatureStateListener listener) {
        fail(listener);
    }

    @Override
    public void confirmAmount(final CardReaderStateMachine.ConfirmAmountStateListener listener, final ECLMoney amount, final ECLTransactionType transactionType) {
        fail(listener);
    }

    @Override
    public void showForm(final CardReaderStateMachine.StateListener listener, final ECLCardReaderInterface.Form form) {
        fail(listener);
    }

    @Override
    public boolean supportStatusDuringCardRead() {
        return false;
    }

    @Override
    public void calculateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveData initialVector, final boolean last, final CardReaderStateMachine.CalculateMacValueStateListener listener) {
        fail(listener);
    }

    @Override
    public void validateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveData initialVector, final boolean last, final ECCSensitiveData macValue, final CardReaderStateMachine.ValidateMacValueStateListener listener) {
        fail(listener);
    }

    @Override
    public void loadSessionKeys(final List<ECLSessionKey> sessionKeys, final CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        fail(listener);
    }

    @Override
    public ECLLanguageInformation resetCurrentLanguage() {
        return null;
    }

    @Override
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation currentLanguage) {
        return null;
    }

    @Override
    public void currentLanguageNotNeededAnymore() {
        
    }
}
