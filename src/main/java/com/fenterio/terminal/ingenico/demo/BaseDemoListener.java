package com.fenterio.terminal.ingenico.demo;

import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHolder;
import com.fenterio.terminal.ingenico.IngenicoRbaInitializationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperConnectionListener;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.connectivity.UsbHidConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import deckard.hardware.Connections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What every demo shares: it creates the RBA wrapper for a terminal configuration, connects to the
 * reader (USB with auto-detection unless the demo chose other settings) and hears the wrapper's
 * events; a demo overrides the events it acts on, starting with onDeviceReady.
 */
public abstract class BaseDemoListener implements IngenicoRbaWrapperOperationListener, IngenicoRbaWrapperConnectionListener {

    protected Logger log = LoggerFactory.getLogger(BaseDemoListener.class);
    protected IngenicoRbaWrapper wrapper;
    protected final IngenicoConfigurationHelper configHelper = IngenicoConfigurationHolder.getConfigurationHelper();

    protected void initialize(IngenicoTerminalConfiguration terminalConfiguration) throws IngenicoRbaInitializationException {
        wrapper = new IngenicoRbaWrapper(new Connections(), false, terminalConfiguration);
        wrapper.setWrapperOperationListener(this);
        wrapper.setWrapperConnectionListener(this);
    }

    protected void connect() {
        if (wrapper.getCurrentConnectivitySettings() == null) {
            wrapper.setConnectivitySettings(new UsbHidConnectivitySettings(true));
        }
        if (!wrapper.connect()) {
            log.error("could not start connecting to the reader");
        }
    }

    /** The reader is connected and has told who it is. */
    protected void onDeviceReady(IngenicoRbaWrapper wrapper, IngenicoDeviceInformation deviceInformation) {
    }

    @Override
    public void onSetDailyRebootTimeSuccess(boolean p0) {}

    @Override
    public void onResetDeviceStateSuccess() {}

    @Override
    public void onResetDeviceStateFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}

    @Override
    public void onAmountVerificationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}

    @Override
    public void onCardReadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}

    @Override
    public void onSignatureCaptureFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}

    @Override
    public void onPinEntryFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}

    @Override
    public void onDeviceStatusCompleted(IngenicoDeviceStatusResponse ingenicoDeviceStatusResponse) {}

    @Override
    public void onRebootDeviceStarting() {}

    @Override
    public void onRebootDeviceFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}

    @Override
    public void onKeysUpdateCompleted(IngenicoKeysUpdateResponse ingenicoKeysUpdateResponse) {}

    @Override
    public void onCardReadDataAvailable(IngenicoCardReadResponse ingenicoCardReadResponse) {}

    @Override
    public void onAuthorizationRequest(IngenicoAuthorizationRequest ingenicoAuthorizationRequest) {}

    @Override
    public void onPinEntryDataAvailable(IngenicoPinEntryResponse ingenicoPinEntryResponse) {}

    @Override
    public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse ingenicoSignatureCaptureResponse) {}

    @Override
    public void onFileWriteStatusUpdate(IngenicoFileWriteStatus ingenicoFileWriteStatus, String string1) {}

    @Override
    public void onMacSessionKeyLoadSuccess() {}

    @Override
    public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}

    @Override
    public void onSessionKeysLoadSuccess() {}

    @Override
    public void onSessionKeysLoadFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}

    @Override
    public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse ingenicoMacValueCalculationResponse) {}

    @Override
    public void onMacValueCalculationFailure(IngenicoRbaWrapperError ingenicoRbaWrapperError) {}

    @Override
    public void onShowPredefinedMessageSuccess() {}

    @Override
    public void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest emvAuthRequest) {}

    @Override
    public void onPinSessionKeyLoadSuccess() {}

    @Override
    public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError rbaError) {}

    @Override
    public void onMacValueVerificationFailure(IngenicoRbaWrapperError error) {}

    @Override
    public void onShowPredefinedMessageFailure(IngenicoRbaWrapperError rbaError) {}

    @Override
    public void onSetDailyRebootTimeFailure(IngenicoRbaWrapperError rbaError) {}

    @Override
    public void onKeysUpdateFailure(IngenicoRbaWrapperError rbaError) {}

    @Override
    public void onDeviceStatusFailure(IngenicoRbaWrapperError rbaError) {}

    @Override
    public void onAmountVerificationAvailable(IngenicoAmountVerificationResponse amountVerificationResponse) {}

    @Override
    public void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse macValueVerificationDataResponse) {}

    @Override
    public void onDeviceConnect( IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectionSettings ) {
        log.info("device connected: {}", deviceInformation);
        onDeviceReady(wrapper, deviceInformation);
    }

    @Override
    public void onDeviceConnectFailure( final IngenicoRbaWrapperError errorInformation ) {
        log.error("device connect failed: {}", errorInformation);
    }

    @Override
    public void onDeviceDisconnect( final boolean userIniated ) {}

    @Override
    public void onDeviceDisconnectForUpdate() {}

    @Override
    public void uponReconnectingDevice( ECLConnectionMethod connectionMethod ) {}
}
