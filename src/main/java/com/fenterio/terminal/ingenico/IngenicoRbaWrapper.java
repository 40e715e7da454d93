package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.PlatformInformation;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.DeviceStatusInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacSessionKeyLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.ConfigurationState;
import com.fenterio.terminal.ingenico.models.ConnectionState;
import com.fenterio.terminal.ingenico.models.UpdateType;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.RbaCallExecutor;
import com.fenterio.terminal.ingenico.operation.listeners.CardReadCallback;
import com.fenterio.terminal.ingenico.operation.listener.MacSessionKeyLoadListener;
import com.fenterio.terminal.ingenico.operation.listeners.MacValueCalculationListener;
import com.fenterio.terminal.ingenico.operation.listeners.SessionKeysLoadListener;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.IngenicoTransactionFlowFactory;
import com.fenterio.terminal.ingenico.util.ConfigurationBundleManifest;
import com.fenterio.terminal.ingenico.util.IngenicoCurrencyFormatter;
import com.fenterio.terminal.ingenico.util.TextUtils;
import com.fenterio.terminal.ingenico.util.TimeUtils;
import com.fenterio.terminal.ingenico.util.XmlUtils;
import com.ingenico.rba_sdk.ERROR_ID;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;
import com.ingenico.rba_sdk.RBA_API;

import deckard.hardware.Connections;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Several paths call operationListener or connectionListener without a null check (refreshStatus,
 * setDailyRebootTime, resetDeviceState, connect failures), so the listeners should be set through
 * the setters before those methods are used.
 */
public class IngenicoRbaWrapper {

    private static final Logger LOG = LoggerFactory.getLogger(IngenicoRbaWrapper.class);

    /**
     * Passed as the first value to RbaOperation.setTimeouts during SDK initialization; the other
     * two timeouts are set to 0.
     */
    private static final int RBA_TIMEOUT_SECONDS = 10;
    /**
     * 15 * 60000 = 900,000 ms, fifteen minutes: the threshold for sending the first daily-reboot
     * warning and the lead time reported with it.
     */
    private static final int DAILY_REBOOT_WARNING_MS = 15 * 60000;
    /**
     * 90,000 ms, ninety seconds: the lead time reported with the final daily-reboot warning.
     */
    private static final int DAILY_REBOOT_FINAL_WARNING_MS = 90000;
    /**
     * Static, so shared by every wrapper instance. It is set before a requested reboot and when
     * firmware deployment completes, and cleared on reconnect or when the reboot command fails;
     * onDeviceDisconnect uses it to tell an update reboot from an ordinary disconnect.
     */
    private static boolean expectingReboot = false;
    /**
     * Static and shared; while true isUpToDate skips the app-version comparison, and the flag is
     * passed on to applyBaselineBundle. startFirmwareUpdate sets it and the firmware and
     * pre-firmware listeners clear it.
     */
    private static boolean skipFirmwareCheck = false;
    /**
     * Builds the authorization request handed to operationListener when an online-authorization
     * message arrives.
     */
    private final RbaRequestMapper authorizationRequestBuilder = new RbaRequestMapper();
    private final IngenicoDeviceInformationFactory deviceInformationFactory = new IngenicoDeviceInformationFactory();
    /**
     * Connection handle passed to CardReaderConnection on every connect and reconnect attempt.
     */
    private final Connections connections;
    /**
     * CONNECTED, DISCONNECTED, or DISCONNECTED_UPDATING while an update reboot is awaited;
     * onDeviceConnect branches on DISCONNECTED_UPDATING.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    /**
     * Update state machine: OUT_OF_DATE when isUpToDate finds an older device, UPDATE_LONG during
     * firmware, UPDATE_SHORT during the bundle step, UPDATE_KEY during a key update, then
     * UP_TO_DATE or UNKNOWN. It also picks the reconnect delay and which reboot notice is sent.
     */
    private ConfigurationState configurationState = ConfigurationState.UNKNOWN;
    /**
     * Only stopConnecting touches it here; being atomic, it can be incremented from any thread.
     */
    private final AtomicInteger cancelledConnectAttempts = new AtomicInteger(0);
    /**
     * Set when the language should be reset while a card is still inserted; the card-removed event
     * then performs the reset and clears it.
     */
    private boolean languageResetPending = false;
    /**
     * Volatile because caller threads and response handlers both write it; while false,
     * refreshStatus answers RefreshStatusNoAllowed instead of building a status. PIN entry clears
     * it.
     */
    private volatile boolean refreshStatusAllowed = true;

    // selects the RBA platform: Android when true, Windows otherwise
    private static boolean androidPlatform = false;

    /**
     * Created lazily by scheduleReconnectTask with one thread and the remove-on-cancel policy, so
     * cancelled reconnect tasks leave the work queue.
     */
    private ScheduledExecutorService reconnectExecutor;
    /**
     * Last flow made by createDefaultTransactionFlow; onTransactionPreparationResponse marks it
     * when the device answers.
     */
    private DefaultTransactionFlow transactionFlow;
    /**
     * Current daily-reboot warning task; scheduleDailyRebootNotifications cancels it before
     * scheduling anew, and the repeating variant cancels itself after the final warning.
     */
    private ScheduledFuture<?> dailyRebootTask;
    private ScheduledExecutorService dailyRebootExecutor;
    /**
     * Toggles between the first and the final run of the repeating warning task.
     */
    private boolean rebootWarningSent;
    private IngenicoRbaWrapperDailyRebootNotificationListener dailyRebootListener;
    /**
     * True once a daily reboot is known (a changed reboot time or a disconnect at the reboot time)
     * until the next connect reschedules warnings; while set, isDailyRebootDisconnect answers true
     * and onDeviceDisconnect passes it to the listener.
     */
    private boolean dailyRebootPending;
    private final static int DEFAULT_RETRY_SECONDS = 5;
    /**
     * Reconnect runs before giving up; at 20 s between runs this is about forty minutes after the
     * first delay.
     */
    private final static int MAX_RECONNECT_ATTEMPTS = 120;
    private ConnectivitySettings connectivitySettings;
    /**
     * Event handler given to the SDK; it feeds an IngenicoMessageQueue whose visitor is
     * RbaMessageHandler, and every transaction-flow factory is built with it.
     */
    private EventCallbackHandler sessionHandler;
    private IngenicoRbaWrapperConnectionListener connectionListener;
    private IngenicoRbaWrapperOperationListener operationListener;
    private IngenicoRbaWrapperUpdateListener updateListener;
    /**
     * Built when the keys file is deployed, reported by onDeviceConnect after the reboot, then
     * cleared.
     */
    private IngenicoKeysUpdateResponse keysUpdateResponse;
    private IngenicoConfigurationHelper configurationHelper;
    /**
     * Kept across re-initialization so the SDK keeps calling the same connected and disconnected
     * handlers.
     */
    private RbaOperation.ConnectionNotification connectionNotification;
    private String bluetoothName;
    /**
     * Chosen by isUpToDate and read by doDeviceUpdate; stays null until isUpToDate finds the
     * device out of date.
     */
    private UpdateType updateType;
    /**
     * Counts runs of the current reconnect task; reset to 0 each time a task is scheduled.
     */
    private int reconnectAttempts;
    /**
     * Starts with no permits; a discover-devices response releases one. No code in this class
     * acquires it.
     */
    private final Semaphore responseSemaphore = new Semaphore(0);
    private ScheduledFuture<?> reconnectTask = null;
    /**
     * Volatile; while false, onDeviceConnect does not put the reader in ready mode and neither
     * connect nor disconnect reaches connectionListener.
     */
    private volatile boolean allowConnectionNotifications;

    /**
     * Package-level way to set the static firmware-check flag.
     */
    static void setFirmwareCheckSkipped(boolean skipFwCheck) {
    	storeSkipFirmwareCheck(skipFwCheck);
    }

    /**
     * Order matters: configurationHelper must be loaded before applyInitialConfiguration uses it,
     * and the SDK is initialized last with initPlatform false, so no shutdown runs before the
     * first initialize. Throws when RbaOperation.initialize does not succeed.
     */
    public IngenicoRbaWrapper(Connections rbaConnections, boolean platformIsAndroid, IngenicoTerminalConfiguration terminalConfiguration) throws IngenicoRbaInitializationException {
        this.connections = rbaConnections;
        androidPlatform = platformIsAndroid;
        allowConnectionNotifications = true;
        initConfigurationHelper();
        applyInitialConfiguration(terminalConfiguration);
        initializeRba(false);
    }

    /**
     * Both PIN-entry steps block status refresh; every other step lifts the block again.
     */
    public void actUponEmvTransactionStep(IngenicoEmvTransactionStep transactionStep) {
        switch (transactionStep) {
            case ONLINE_PIN_ENTRY:
            case OFFLINE_PIN_ENTRY:
                refreshStatusAllowed = false;
                break;
            default:
                if (!refreshStatusAllowed) {
                    refreshStatusAllowed = true;
                }
                break;
        }
    }

    public void enableRefreshStatus() {
        refreshStatusAllowed = true;
    }

    private static boolean isSkipFirmwareCheck() {
    	return skipFirmwareCheck;
    }

    private static void storeSkipFirmwareCheck(boolean skipFwCheck) {
    	skipFirmwareCheck = skipFwCheck;
    }

    public void setWrapperOperationListener(IngenicoRbaWrapperOperationListener listener) {
        this.operationListener = listener;
    }

    public void setWrapperConnectionListener(IngenicoRbaWrapperConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void setWrapperUpdateListener(final IngenicoRbaWrapperUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * The configuration is always stored as the server copy; the device language changes only with
     * a connected reader whose local default differs. A null argument makes the desired language
     * UNSET and the country UNSET, and the code returned by setDefaultLanguage, not the requested
     * one, is stored locally.
     */
    public void setTerminalConfiguration(IngenicoTerminalConfiguration terminalConfiguration) {
        configurationHelper.setTerminalConfigurationFromServer(terminalConfiguration);
        if (CardReaderConnection.INSTANCE.isConnected()) {
            IngenicoTerminalConfiguration currentConfiguration = configurationHelper.getTerminalConfiguration();
            ECLLanguageCode desiredLanguageCode = ECLLanguageCode.UNSET;
            if (terminalConfiguration != null) {
                desiredLanguageCode = terminalConfiguration.getDefaultLanguageCode();
            }
            if (currentConfiguration.getDefaultLanguageCode() != desiredLanguageCode) {
                desiredLanguageCode = IngenicoVariables.setDefaultLanguage(this, desiredLanguageCode, terminalConfiguration != null ? terminalConfiguration.getCountryCode() : ECLCountryCode.UNSET);
                currentConfiguration.setDefaultLanguageCode(desiredLanguageCode);
            }
        }
    }

    /**
     * Only devices reporting isV4Device accept a reboot time. When the helper reports a change,
     * dailyRebootPending is set and the device rebooted at once; the pending flag makes
     * isDailyRebootDisconnect answer true, so the disconnect that follows schedules reconnects.
     * Expects operationListener to be set.
     */
    public void setDailyRebootTime(String time) {
        IngenicoDeviceHolder holder = IngenicoDeviceHolder.getInstance();
        IngenicoDeviceInformation devInfo = holder.getDeviceInformation();
        if (devInfo == null || !devInfo.isV4Device()) {
            LOG.debug("[INGENICO] Wrapper :: setDailyRebootTime - not supported");
            operationListener.onSetDailyRebootTimeFailure(IngenicoRbaWrapperError.SetDailyRebootTimeError.RebootTimeNotSupportedForDevice);
            return;
        }
        try {
            // will throw java.text.ParseException if "time" can't be parsed
            LOG.debug("[INGENICO] Wrapper :: setDailyRebootTime - setting to: {}", time);
            boolean timeChanged = configurationHelper.setDailyRebootTime(this, time);
            if (timeChanged) {
                // Must be set before rebootDevice, because the disconnect the reboot causes is
                // judged by this flag.
                dailyRebootPending = true;
                operationListener.onSetDailyRebootTimeSuccess(true);
                rebootDevice();
            } else {
                LOG.debug("[INGENICO] Wrapper :: setDailyRebootTime - reboot time already set");
                operationListener.onSetDailyRebootTimeSuccess(false);
            }
        } catch (ParseException ex) {
            LOG.debug("[INGENICO] Wrapper :: setDailyRebootTime - failed to parse time; reboot time not changed");
            operationListener.onSetDailyRebootTimeFailure(IngenicoRbaWrapperError.SetDailyRebootTimeError.RebootTimeInvalid);
        }
    }

    // returns time until reboot in milliseconds, or -1 if unsupported.
    private long getDailyRebootTimeDifference() {
        // Returns -1 for missing or non-V4 device information, for a blank or "0" reboot time, and
        // when parsing fails.
        IngenicoDeviceHolder holder = IngenicoDeviceHolder.getInstance();
        IngenicoDeviceInformation devInfo = holder.getDeviceInformation();
        if (devInfo == null || !devInfo.isV4Device()) {
            return -1;
        }
        String timeStr = null;
        IngenicoTerminalConfiguration terminalConfiguration = configurationHelper.getTerminalConfiguration();
        // With no terminal configuration timeStr stays null and the method returns -1.
        if (terminalConfiguration != null) {
            timeStr = terminalConfiguration.getCardReaderDailyRebootTime();
            // fall back to reading the reboot time from the card reader
            if (!TextUtils.isNotBlank(timeStr) || timeStr.trim().equals("0")) {
                timeStr = configurationHelper.readCardReaderDailyRebootTime(this);
            }
        }
        if (!TextUtils.isNotBlank(timeStr) || timeStr.trim().equals("0")) {
            return -1;
        }
        timeStr = timeStr + "00"; // stored time is HHmm, add the seconds.
        // Example: a stored "0400" becomes "040000" and is compared with the terminal's HHmmss
        // clock by TimeUtils.getTimeDifference, giving milliseconds until the reboot.
        String terminalTime = IngenicoVariables.getTerminalTime(this);
        long timeDiff = -1;
        try {
            timeDiff = TimeUtils.getTimeDifference(timeStr, terminalTime, "HHmmss");
        } catch (ParseException ex) {
            LOG.debug("[INGENICO] Wrapper :: getDailyRebootTimeDifference - failed to parse time");
        }
        return timeDiff;
    }

    /**
     * Adds the milliseconds until reboot to the current time and reads hour and minute of that
     * instant after TimeUtils.toLocalTime; null when no reboot time is known. Example: 1,800,000
     * ms left gives an instant thirty minutes from now.
     */
    public ECLTime getDailyRebootTime() {
        long timeUntilReboot = getDailyRebootTimeDifference();
        LOG.debug("[INGENICO] Wrapper :: getDailyRebootTime - daily reboot in {} ms", timeUntilReboot);
        if (timeUntilReboot < 0) {
            return null;
        }
        // convert the reboot moment to the local time zone before reading hour/minute
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtils.toLocalTime(new Date(calendar.getTime().getTime() + timeUntilReboot)));
        return new ECLTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public ConnectivitySettings getCurrentConnectivitySettings() {
        return connectivitySettings;
    }

    public void setConnectivitySettings(ConnectivitySettings settings) {
        this.connectivitySettings = settings;
    }

    /**
     * Synchronized with disconnect and the device-information reads. A null SDK connection status
     * counts as uninitialized, so the SDK is shut down and initialized again first; if that
     * throws, the listener gets the not-initialized error and false is returned. Otherwise the
     * connectCardReader result decides the return value, and a failure is mapped and reported.
     */
    public synchronized boolean connect() {
        // re-initialize RBA if it reports no connection status
        if (!isRbaConnected()) {
            try {
                initializeRba(true);
            } catch (IngenicoRbaInitializationException e) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(ERROR_ID.RESULT_ERROR_NOT_INITIALIZED);
                connectionListener.onDeviceConnectFailure(wrapperError);
                return false;
            }
        }
        ERROR_ID errorId = CardReaderConnection.INSTANCE.connectCardReader(connectivitySettings, connections, configurationHelper);
        if (errorId != ERROR_ID.RESULT_SUCCESS) {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            connectionListener.onDeviceConnectFailure(wrapperError);
        }
        return (errorId == ERROR_ID.RESULT_SUCCESS);
    }

    /**
     * Only records the request in cancelledConnectAttempts; no connection is closed here.
     */
    public void stopConnecting() {
        cancelledConnectAttempts.incrementAndGet();
    }

    public synchronized void disconnect() {
        disconnect(true);
    }

    /**
     * With switchMode the reader is put in ready-to-start mode while still connected. Local state
     * is updated through onDeviceDisconnect only when the SDK reports success.
     */
    public synchronized void disconnect(boolean switchMode) {
        if ( switchMode ) {
            IngenicoOperation.putCardReaderInReadyToStartMode(this);
        }
        ERROR_ID errorId = CardReaderConnection.INSTANCE.disconnect();
        LOG.debug("disconnect() :: errorId == " + errorId);
        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            onDeviceDisconnect();
        }
    }

    public boolean isDeviceConnected() {
        return CardReaderConnection.INSTANCE.isConnected();
    }

    /**
     * Always queries the device and stores the result in IngenicoDeviceHolder; the flag only
     * controls the battery refresh.
     */
    public synchronized IngenicoDeviceInformation getDeviceInformation(boolean refresh) {
        return fetchDeviceInformation(true, refresh);
    }

    /**
     * alwaysRefresh true queries the device and overwrites the holder; false returns what the
     * holder has, which may be null.
     */
    private synchronized IngenicoDeviceInformation fetchDeviceInformation(boolean alwaysRefresh, boolean refreshBatteryInfo) {
        IngenicoDeviceHolder holder = IngenicoDeviceHolder.getInstance();
        IngenicoDeviceInformation deviceInformation = null;
        if (alwaysRefresh) {
            deviceInformation = deviceInformationFactory.getDeviceInformation(this, refreshBatteryInfo);
            holder.setDeviceInformation(deviceInformation);
        } else {
            deviceInformation = holder.getDeviceInformation();
        }
        return deviceInformation;
    }

    public IngenicoTerminalConfiguration getTerminalConfiguration() {
        return configurationHelper.getTerminalConfiguration();
    }

    /**
     * Each call builds a new flow bound to the shared sessionHandler and remembers it, so later
     * transaction-preparation responses mark the newest flow.
     */
    public DefaultTransactionFlow createDefaultTransactionFlow() {
        IngenicoTransactionFlowFactory transFlowFactory = new IngenicoTransactionFlowFactory(sessionHandler);
        transactionFlow = transFlowFactory.getDefaultTransactionFlow();
        transactionFlow.setIngenicoRbaWrapper(this);

        return transactionFlow;
    }

    /**
     * Unlike createDefaultTransactionFlow, the factory made here is not remembered.
     */
    public IngenicoTransactionFlowFactory getTransactionFlowFactory() {
        return new IngenicoTransactionFlowFactory(sessionHandler);
    }

    /**
     * Sends the type id as the only parameter; the call's result is not checked.
     */
    public void setTransactionType(IngenicoTransactionType transactionType) {
        ArrayList<ParamData> params = new ArrayList<>();
        params.add(new ParamData(PARAMETER_ID.P14_REQ_TXN_TYPE, transactionType.getId(), 0));
        RbaCallExecutor.INSTANCE.execute(this, MESSAGE_ID.M14_SET_TXN_TYPE, params, null);
    }

    /**
     * Requests the device to reboot.
     */
    public void rebootDevice() {
        // rebootDeviceInternal sets expectingReboot before the command, so the disconnect that
        // follows is taken as expected.
        rebootDeviceInternal();
        // IP connections are disconnected explicitly
        if (connectivitySettings instanceof InetConnectivitySettings) {
            disconnect(false);
        }
    }

    /**
     * Sends a soft reset with type "6"; on success it also sends the advertising message and
     * returns the reader to ready-to-start mode before telling the listener. Every failure path of
     * startKeysUpdate calls it. Expects operationListener to be set.
     */
    public void resetDeviceState() {
        ArrayList<ParamData> params = new ArrayList<>();
        params.add(new ParamData(PARAMETER_ID.P15_REQ_RESET_TYPE, "6", 0));
        ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(this, MESSAGE_ID.M15_SOFT_RESET, params, null);

        if (errorId == ERROR_ID.RESULT_SUCCESS) {
            RbaCallExecutor.INSTANCE.execute(this, MESSAGE_ID.M30_ADVERTISING, null, null);
            IngenicoOperation.putCardReaderInReadyToStartMode(this);
            operationListener.onResetDeviceStateSuccess();

        } else {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            operationListener.onResetDeviceStateFailure(wrapperError);
        }
    }

    /**
     * A null or zero amount, or a null type, returns without any callback. The prompt index
     * defaults to "390" and is replaced for VOID, RETURN and VOID_RETURN; it fills PROMPTLINE1 of
     * the form. The customer's answer arrives later through visitFormEntry and
     * handleAmountVerificationResponse.
     */
    public void startAmountVerification(IngenicoAmountVerificationRequest request) {
        ECLMoney totalAmountECL = request.getFinalAmount();
        IngenicoTransactionType transactionType = request.getTransactionType();
        if (totalAmountECL == null || totalAmountECL.getAmount() == 0 || transactionType == null) {
            return;
        }
        String promptId = "390";

        switch (transactionType) {
            case VOID:
                promptId = "391";
                break;
            case RETURN:
                promptId = "392";
                break;
            case VOID_RETURN:
                promptId = "393";
                break;
            default:
                break;
        }

        ArrayList<ParamData> params = new ArrayList<>();
        String form = "FENTERIO_AMTV.K3Z";
        params.add(new ParamData(PARAMETER_ID.P24_REQ_FORM_NUMBER, form, 0));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PROMPTLINE1", 0));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, promptId, 0));
        String totalAmountString = IngenicoCurrencyFormatter.formatMoney(totalAmountECL);

        // The second element/prompt pair uses 2 as the third ParamData value where the first uses
        // 0, and here the formatted amount itself is sent as the prompt value.
        params.add(new ParamData(PARAMETER_ID.P24_REQ_TEXT_ELEMENTID, "PROMPTLINE2", 2));
        params.add(new ParamData(PARAMETER_ID.P24_REQ_PROMPT_IDX, totalAmountString, 2));

        ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(this, MESSAGE_ID.M24_FORM_ENTRY, params, null);

        LOG.debug("[INGENICO] startConfirmAmount :: " + errorId);
        // Only a failed send is reported here; a successful send leaves the result to the
        // form-entry response.
        if (errorId != ERROR_ID.RESULT_SUCCESS && operationListener != null) {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            operationListener.onAmountVerificationFailure(wrapperError);
        }
    }

    /**
     * The callback forwards only failures; card data arrive separately through visitCardRead. A
     * null request reports GeneralError.
     */
    public void startCardRead(IngenicoCardReadRequest request) {
        if (request != null) {
            IngenicoOperation op = new IngenicoOperation(this);
            op.setCardReadListener(new CardReadCallback() {
                @Override
                public void onCardReadFinished() {
                }

                @Override
                public void onCardReadFailure(IngenicoRbaWrapperError wrapperError) {
                    if (operationListener != null) {
                        operationListener.onCardReadFailure(wrapperError);
                    }
                }
            });
            op.startCardRead(request);
        } else {
            if (operationListener != null) {
                operationListener.onCardReadFailure(IngenicoRbaWrapperError.GeneralError.GeneralError);
            }
        }
    }

    /**
     * Shows form SIGN.K3Z with prompt "165"; the captured data are read in
     * handleSignatureCaptureResponse when the signature response arrives.
     */
    public void startSignatureCapture() {
        ArrayList<ParamData> params = new ArrayList<>();
        params.add(new ParamData(PARAMETER_ID.P20_REQ_PROMPT_INDEX, "165", 0));
        params.add(new ParamData(PARAMETER_ID.P20_REQ_FORM_NAME, "SIGN.K3Z", 0));
        ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(this, MESSAGE_ID.M20_SIGNATURE, params, null);
        if (errorId != ERROR_ID.RESULT_SUCCESS && operationListener != null) {
            IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
            operationListener.onSignatureCaptureFailure(wrapperError);
        }
    }

    /**
     * refreshStatusAllowed is cleared first, and handlePinEntryResponse sets it back. A null
     * request or a null or blank account number fails with AccountNumberNotProvided without
     * contacting the device. Key type and encryption configuration are both sent as "*".
     */
    public void startPinEntry(IngenicoPinEntryRequest request) {
        refreshStatusAllowed = false;
        if (request != null && request.getAccountNumber() != null && !request.getAccountNumber().trim().isEmpty()) {
            ArrayList<ParamData> params = new ArrayList<>();
            params.add(new ParamData(PARAMETER_ID.P31_REQ_CUSTOMER_ACC_NUM, request.getAccountNumber(), 0));
            params.add(new ParamData(PARAMETER_ID.P31_REQ_SET_KEY_TYPE, "*", 0));
            params.add(new ParamData(PARAMETER_ID.P31_REQ_SET_ENCRYPTION_CONFIGURATION, "*", 0));
            params.add(new ParamData(PARAMETER_ID.P31_REQ_PROMPT_INDEX_NUMBER, "14", 0));
            ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(this, MESSAGE_ID.M31_PIN_ENTRY, params, null);
            if (errorId != ERROR_ID.RESULT_SUCCESS && operationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                operationListener.onPinEntryFailure(wrapperError);
            }
        } else {
            if (operationListener != null) {
                operationListener.onPinEntryFailure(IngenicoRbaWrapperError.PinEntryError.AccountNumberNotProvided);
            }
        }
    }

    /**
     * Refreshes device information, battery included, to read the model; null when the device
     * gives none.
     */
    private String getDeviceModel() {
        IngenicoDeviceInformation deviceInformation = getDeviceInformation(true);
        if (deviceInformation != null) {
            return deviceInformation.getDeviceModel();
        }
        return null;
    }

    /**
     * Rewrites EMVCONTACT.XML with the given public keys and deploys it. Failure paths report
     * KeysNotProvided or WriteKeysFileFailed, set UNKNOWN (some only when a listener is set) and
     * reset the device state. On success UPDATE_KEY stays in place, so the reboot after deployment
     * goes through the update branch of onDeviceDisconnect and the UPDATE_KEY branch of
     * onDeviceConnect, where keysUpdateResponse is reported.
     */
    public void startKeysUpdate(IngenicoKeysUpdateRequest request) {
        if (request == null || request.getKeys().isEmpty()) {
            LOG.error("keys not provided");
            if (operationListener != null) {
                configurationState = ConfigurationState.UNKNOWN;
                operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.KeysNotProvided);
            }
            resetDeviceState();
            return;
        }
        // Set before any device work, so the disconnect and connect handlers see a key update in
        // progress.
        configurationState = ConfigurationState.UPDATE_KEY;
        IngenicoShowPredefinedMessageRequest predefinedMessageRequest = new IngenicoShowPredefinedMessageRequest();
        predefinedMessageRequest.setPredefinedMessageType(IngenicoPredefinedMessageType.DEVICE_UPDATING);
        IngenicoOperation.showPredefinedMessage(this, predefinedMessageRequest, operationListener);
        // The updating message is shown before the model lookup, so even a failed lookup leaves
        // the reader in the reset state through resetDeviceState.
        String model = getDeviceModel();
        if (model == null) {
            LOG.debug("unable to get model from device, not updating keys");
            if (operationListener != null) {
                operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                configurationState = ConfigurationState.UNKNOWN;
            }
            resetDeviceState();
            return;
        }
        String fileName = "EMVCONTACT.XML";
        // The bundle file for the stored model and country is opened with try-with-resources, so
        // it is closed on every exit, the early returns included.
        try (InputStream cardReaderConfInputStream =
                     IngenicoConfigurationHelper.getCardReaderBundleFileInputStream(
                             configurationHelper.getCardReaderModel(),
                             configurationHelper.getTerminalCountryCode(),
                             fileName)) {
            if (cardReaderConfInputStream == null) {
                LOG.error("Couldn't access {}", fileName);
                if (operationListener != null) {
                    operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                    configurationState = ConfigurationState.UNKNOWN;
                }
                resetDeviceState();
                return;
            }
            LOG.debug("Found {}", fileName);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc;
            try {
                // Parse errors are caught here and reported as WriteKeysFileFailed, just like a
                // null document.
                doc = dBuilder.parse(cardReaderConfInputStream);
                if (doc == null) {
                    LOG.error("Couldn't parse {} into an XML document", fileName);
                    if (operationListener != null) {
                        operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                        configurationState = ConfigurationState.UNKNOWN;
                    }
                    resetDeviceState();
                    return;
                }
            } catch (Exception ex) {
                LOG.error("Couldn't parse: {} because: {}", fileName, ex);
                if (operationListener != null) {
                    operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                    configurationState = ConfigurationState.UNKNOWN;
                }
                resetDeviceState();
                return;
            }
            // The keys table is emptied before new keys go in, so the file ends up holding only
            // this request's keys.
            Element keysTableElement = XmlUtils.findKeysTableElement(doc, true);
            XmlUtils.clearKeys(keysTableElement);
            // Counter for key element ids; pre-incremented per accepted key, so the first key gets
            // "0x1101" and the second "0x1102". Keys skipped for a missing RID or index do not use
            // a number.
            int keyTypeCount = 0x1100;
            for (IngenicoPublicKeyData key : request.getKeys()) {
                // A key without RID or CA public key index reports failure and resets the device,
                // then the loop continues with the next key.
                if (key.getrId() == null) {
                    LOG.debug("rid not present in key object");
                    if (operationListener != null) {
                        operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                        configurationState = ConfigurationState.UNKNOWN;
                    }
                    resetDeviceState();
                    continue;
                }
                if (key.getcAPublicKeyIndex() == null) {
                    LOG.debug("caPublicKeyIndex not present in key object");
                    if (operationListener != null) {
                        operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                        configurationState = ConfigurationState.UNKNOWN;
                    }
                    resetDeviceState();
                    continue;
                }
                ++keyTypeCount;

                Element keyTypeElement = XmlUtils.createKeyElement(doc, "0x" + Integer.toHexString(keyTypeCount), key);
                keysTableElement.appendChild(keyTypeElement);
            }

            // The document is serialized in memory with indentation, four spaces per level, and
            // handed to the helper as a byte stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(baos);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(source, result);

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            // Write progress is ignored; onStatus reports failure and resets; onCompleted records
            // the key date, notifies the key-reboot listener and reboots.
            IngenicoStatusListener statusListener = new IngenicoStatusListener() {
                @Override
                public void onWriteStatus(IngenicoFileWriteStatus status) {
                }

                @Override
                public void onStatus(IngenicoStatusHolder statusHolder) {
                    LOG.debug("unable to deploy file: {} to device", fileName);
                    if (operationListener != null) {
                        operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                        configurationState = ConfigurationState.UNKNOWN;
                    }
                    resetDeviceState();
                }

                @Override
                public void onCompleted() {
                    keysUpdateResponse = new IngenicoKeysUpdateResponse();
                    keysUpdateResponse.setUpdatedDate(request.getEmvKeyDate());
                    // The key date is stored on the device configuration before the reboot, so it
                    // survives into the reconnect.
                    configurationHelper.setEmvKeyDate(IngenicoRbaWrapper.this, request.getEmvKeyDate(), true);
                    LOG.debug("Updated {} and about to reboot device", fileName);
                    notifyEmvKeyRebootListener();
                    rebootDevice();
                }
            };
            configurationHelper.deployInputStream(fileName, bais, statusListener);
        } catch (Exception ex) {
            LOG.debug("unexpected problem during key update: {}", ex);
            configurationState = ConfigurationState.UNKNOWN;
            if (operationListener != null) {
                operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                resetDeviceState();
            }
        }
    }

    /**
     * Builds a status from the SDK connection status and device information;
     * getDeviceInformation(false) still queries the device, only without a battery refresh.
     * Battery fields stay UNSET unless connected with a level other than "N/A". A status other
     * than DISCONNECTED or CONNECTED is reported as CONNECTING. Expects operationListener to be
     * set.
     */
    public void refreshStatus() {
        if (!refreshStatusAllowed) {
            LOG.info("refreshStatus is not allowed now");
            operationListener.onDeviceStatusFailure(IngenicoRbaWrapperError.CardReadError.RefreshStatusNoAllowed);
            return;
        }

        IngenicoDeviceStatusResponse statusResponse = new IngenicoDeviceStatusResponse();
        DeviceStatusInformation statusInformation = new DeviceStatusInformation();
        statusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.UNSET);
        statusInformation.setBatteryChargingState(IngenicoCardReaderBatteryChargingState.UNSET);
        statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.UNSET);

        IngenicoDeviceInformation deviceInformation = getDeviceInformation(false);
        RBA_API.ConnectionStatus status = RbaOperation.getConnectionStatus();

        switch (status) {
            case DISCONNECTED:
                statusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.DISCONNECTED);
                break;

            case CONNECTED:
                statusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.CONNECTED);
                if (deviceInformation != null && !deviceInformation.getBatteryLevel().equals("N/A")) {
                    // The level text must be numeric here; parseLong throws on any text other than
                    // digits. Thresholds are tried from FULL down, so a level equal to a threshold
                    // takes that band.
                    long battChargeLevel = Long.parseLong(deviceInformation.getBatteryLevel());
                    statusInformation.setChargeLevel(battChargeLevel);
                    if (battChargeLevel >= IngenicoCardReaderBatteryLevel.FULL.getBatteryLevel()) {
                        statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.FULL);
                    } else if (battChargeLevel >= IngenicoCardReaderBatteryLevel.GOOD.getBatteryLevel()) {
                        statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.GOOD);
                    } else if (battChargeLevel >= IngenicoCardReaderBatteryLevel.LOW.getBatteryLevel()) {
                        statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.LOW);
                    } else {
                        statusInformation.setBatteryLevel(IngenicoCardReaderBatteryLevel.CRITICAL);
                    }
                    String batteryState = deviceInformation.getBatteryChargingState();
                    // Only exact matches of the CHARGING or DISCHARGING ids change the state;
                    // anything else leaves UNSET.
                    if ( batteryState.compareTo(IngenicoCardReaderBatteryChargingState.CHARGING.getId()) == 0 ) {
                        statusInformation.setBatteryChargingState(IngenicoCardReaderBatteryChargingState.CHARGING);
                    } else if (batteryState.compareTo(IngenicoCardReaderBatteryChargingState.DISCHARGING.getId()) == 0) {
                        statusInformation.setBatteryChargingState(IngenicoCardReaderBatteryChargingState.DISCHARGING);
                    }
                }
                break;

            default:
                statusInformation.setConnectionStatus(IngenicoCardReaderConnectionIndicator.CONNECTING);
                break;
        }
        statusResponse.setDeviceStatusInformation(statusInformation);
        operationListener.onDeviceStatusCompleted(statusResponse);
    }

    public void showPredefinedMessage(IngenicoShowPredefinedMessageRequest request) {
        IngenicoOperation.showPredefinedMessage(this, request, operationListener);
    }

    /**
     * Null leaves the helper's existing configuration untouched.
     */
    private void applyInitialConfiguration(IngenicoTerminalConfiguration terminalConfiguration) {
        if (terminalConfiguration != null) {
            this.setTerminalConfiguration(terminalConfiguration);
        }
    }

    /**
     * Re-initialization shuts the SDK down before initializing it again.
     */
    private void initializeRba(boolean initPlatform) throws IngenicoRbaInitializationException {
        if (initPlatform) {
            LOG.debug("RBA initialize() :: Re-Initialize and Shutdown");
            RbaOperation.shutdown();
        }
        initializeRbaSdk(initPlatform);
    }

    /**
     * A null status means the SDK holds no connection state; connect treats that as uninitialized.
     */
    private boolean isRbaConnected() {
        return RbaOperation.getConnectionStatus() != null;
    }

    private void initConfigurationHelper() {
        configurationHelper = IngenicoConfigurationHolder.getConfigurationHelper();
    }

    /**
     * SDK log text goes to debug after trimming; raw bytes are decoded as UTF-8. On first
     * initialization the connection callbacks and session handler are always created, on
     * re-initialization existing ones are reused. Throws when initialize fails, and the log level
     * and timeouts are applied only after success.
     */
    private void initializeRbaSdk(boolean reinitialize) throws IngenicoRbaInitializationException {
        RbaOperation.LogNotification logNotification = new RbaOperation.LogNotification() {
            @Override
            public void log(String message) {
                String logMsg = message != null ? message.trim() : message;
                LOG.debug("[INGENICO-TRACE] :: " + logMsg);
            }

            @Override
            public void logRawData(byte[] byteData) {
                try {
                    log(new String(byteData, "UTF-8"));
                } catch (Exception e) {
                    LOG.error("[INGENICO-TRACE] LOGGING:: failed to convert bytes to string");
                }
            }
        };

        if (!reinitialize || (connectionNotification == null)) {
            connectionNotification = new RbaOperation.ConnectionNotification() {

                @Override
                public void connected() {
                    LOG.debug("connection handler got called for connected callback");
                    IngenicoRbaWrapper.this.onDeviceConnect();
                }

                @Override
                public void disconnected() {
                    LOG.debug("connection handler got called for disconnected callback");
                    IngenicoRbaWrapper.this.onDeviceDisconnect();
                }

            };
        }
        // The message queue routes device responses to RbaMessageHandler, so each new session
        // handler gets its own queue.
        if (!reinitialize || (sessionHandler == null)) {
            sessionHandler = new EventCallbackHandler(this);
            IngenicoMessageQueue messageQueue = new IngenicoMessageQueue(new RbaMessageHandler(this));
            sessionHandler.addProcessor(messageQueue);
        }
        PlatformInformation platformInformation = new PlatformInformation();
        platformInformation.setPlatform(androidPlatform ? PlatformInformation.Platform.ANDROID : PlatformInformation.Platform.WINDOWS);

        if (RbaOperation.initialize(logNotification, connectionNotification, sessionHandler, platformInformation) != ERROR_ID.RESULT_SUCCESS) {
            throw new IngenicoRbaInitializationException();
        }
        // Timeouts become RBA_TIMEOUT_SECONDS followed by two zeros.
        RbaOperation.setDefaultLogLevel(RBA_API.LOG_LEVEL.LTL_TRACE);
        RbaOperation.setTimeouts(RBA_TIMEOUT_SECONDS, 0, 0);
    }

    /**
     * expectingReboot is set before the command is sent, so the disconnect that follows is taken
     * as expected; when a listener is set and the command fails, the flag is cleared again and the
     * error mapped.
     */
    private void rebootDeviceInternal() {
        setRebootExpected(true);
        ERROR_ID errorId = RbaCallExecutor.INSTANCE.execute(this, MESSAGE_ID.M97_REBOOT, null, null);
        if (operationListener != null) {
            if (errorId == ERROR_ID.RESULT_SUCCESS) {
                operationListener.onRebootDeviceStarting();
            } else {
                setRebootExpected(false);
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(errorId);
                operationListener.onRebootDeviceFailure(wrapperError);
            }
        }
    }

    private void setRebootExpected(boolean expectingReboot) {
        this.expectingReboot = expectingReboot;
    }

    /**
     * Package-private hook; ignored when no transaction flow has been created.
     */
    void onTransactionPreparationResponse() {
        if (transactionFlow != null) {
            transactionFlow.setTransactionPreparationResponseReceived(true);
        }
    }

    /**
     * Called by RBA when the card reader connects.
     */
    private void onDeviceConnect() {
        LOG.debug("[INGENICO] Wrapper :: onDeviceConnect()");
        // Order: the connection signal goes first, then any pending reconnect task is cancelled so
        // it stops retrying, then ready mode and the configuration flag.
        CardReaderConnection.INSTANCE.onConnectedSignal();
        cancelReconnectTask();
        if (allowConnectionNotifications) {
            IngenicoOperation.putCardReaderInReadyToStartMode(this);
        }
        configurationHelper.ensureConfigurationFlagSet(this);

        // previously stored device information, null if none was stored
        IngenicoDeviceInformation prevDeviceInfo = fetchDeviceInformation(false, false);
        // The stored information is read before this refresh because the refresh overwrites the
        // holder; comparing the two detects a different device after an update reboot.
        IngenicoDeviceInformation deviceInformation = fetchDeviceInformation(true, true);

        configurationHelper.readTerminalConfiguration(this);

        // A connect ends any awaited reboot.
        setRebootExpected(false);

        // reschedule the daily reboot notifications after a daily reboot
        if (dailyRebootPending) {
            startScheduledNotificationsForInitializedCardReader();
            dailyRebootPending = false;
        }
        // Only a connect that follows an update reboot takes this branch; any other connect
        // reports a plain connect to the listener.
        if (connectionState == ConnectionState.DISCONNECTED_UPDATING) {
            boolean modelChanged = false;
            // Without stored information modelChanged stays false, so the update is taken as
            // successful.
            if (prevDeviceInfo != null) {
                modelChanged = !IngenicoDeviceInformation.isSameDevice(prevDeviceInfo, deviceInformation);
            }
            switch (configurationState) {
                case UPDATE_LONG:
                    // firmware update
                    if (!modelChanged) {
                        connectionState = ConnectionState.CONNECTED;
                        LOG.info("firmware applied, Fenterio customizations about to be applied..");
                        // The firmware step is followed straight away by the full Fenterio bundle.
                        // That step reboots the device again and comes back here in UPDATE_SHORT.
                        startFenterioUpdate(true);
                    } else {
                        configurationState = ConfigurationState.UNKNOWN;
                        LOG.info("device changed while rebooting for update - fail update");
                        notifyUpdateFailure();
                    }
                    // Returns early, so the language check below is skipped; the bundle step's own
                    // reboot brings control back here in UPDATE_SHORT.
                    return;
                case UPDATE_SHORT:
                    // Fenterio update
                case UP_TO_DATE:
                    // update completed
                    connectionState = ConnectionState.CONNECTED;
                    if (!modelChanged) {
                        notifyUpdateSuccess();
                    } else {
                        LOG.info("device changed while rebooting for update - fail update");
                        notifyUpdateFailure();
                    }
                    // A different device ends in UNKNOWN, so the next isUpToDate check starts
                    // over.
                    configurationState = modelChanged ? ConfigurationState.UNKNOWN : ConfigurationState.UP_TO_DATE;
                    break;

                // Reports the result stored by startKeysUpdate; with a different device, the
                // connection listener also sees a disconnect followed by a fresh connect.
                case UPDATE_KEY:
                    connectionState = ConnectionState.CONNECTED;
                    if (operationListener != null) {
                        if (keysUpdateResponse != null) {
                            operationListener.onKeysUpdateCompleted(keysUpdateResponse);
                        }
                        if (modelChanged) {
                            LOG.info("device changed - notify listener for disconnect-connect");
                            connectionListener.onDeviceDisconnect(true);
                            connectionListener.onDeviceConnect(deviceInformation, connectivitySettings);
                        }
                        keysUpdateResponse = null;
                    }
                    configurationState = modelChanged ? ConfigurationState.UNKNOWN : ConfigurationState.UP_TO_DATE;
                    return;

                // Any other state is only logged; connectionState is left as it was and the
                // language check below still runs.
                default:
                    LOG.error("invalid configuration state: {}", configurationState);
                    break;
            }
        } else {
            connectionState = ConnectionState.CONNECTED;
            // The connect notice carries the freshly read device information and the current
            // settings.
            if (connectionListener != null && allowConnectionNotifications) {
                connectionListener.onDeviceConnect(deviceInformation, connectivitySettings);
            }
        }
        // apply the server's default language if it differs from the local one
        IngenicoTerminalConfiguration serverConfig = configurationHelper.getServerTerminalConfiguration();
        if (serverConfig != null) {
            IngenicoTerminalConfiguration myConfig = configurationHelper.getTerminalConfiguration();
            if (myConfig.getDefaultLanguageCode() != serverConfig.getDefaultLanguageCode()) {
                // The server language is applied with the local country code, and the code
                // returned by the device call is stored.
                ECLLanguageCode lang = IngenicoVariables.setDefaultLanguage(this, serverConfig.getDefaultLanguageCode(), myConfig.getCountryCode());
                myConfig.setDefaultLanguageCode(lang);
            }
        }
    }

    /**
     * cancel(true) also interrupts a reconnect attempt that is running.
     */
    private void cancelReconnectTask() {
        if (reconnectTask != null) {
            LOG.debug("Canceling reconnect task...");
            reconnectTask.cancel(true);
            reconnectTask = null;
        }
    }

    public void setDailyRebootNotificationListener(IngenicoRbaWrapperDailyRebootNotificationListener dailyRebootNotificationListener) {
        dailyRebootListener = dailyRebootNotificationListener;
    }

    /**
     * Public entry for scheduling; onDeviceConnect also calls it after a daily-reboot reconnect.
     */
    public void startScheduledNotificationsForInitializedCardReader() {
        scheduleDailyRebootNotifications();
    }

    /**
     * UPP devices report a counter in seconds ("300" becomes 300,000 ms); other devices derive the
     * time from the HHmm reboot time. A negative or unknown time schedules nothing, though any
     * earlier task is already cancelled. Example: 3,600,000 ms left exceeds 900,000, so the
     * repeating task starts after 2,700,000 ms. Example: 600,000 ms left is within fifteen
     * minutes, so the listener hears 600,000 at once and the final warning fires after 510,000 ms,
     * ninety seconds before the reboot.
     */
    private void scheduleDailyRebootNotifications() {
        if (dailyRebootTask != null) {
            dailyRebootTask.cancel(false);
        }
        long timeUntilReboot = -1;
        IngenicoDeviceHolder holder = IngenicoDeviceHolder.getInstance();
        IngenicoDeviceInformation devInfo = holder.getDeviceInformation();
        if (devInfo != null) {
            if (devInfo.isUppDevice()) {
                String uppRebootCounter = IngenicoVariables.getAutomaticRebootCounter(this);
                if (TextUtils.isNotBlank(uppRebootCounter)) {
                    try {
                        timeUntilReboot = Long.parseLong(uppRebootCounter) * 1000;
                    } catch (Exception ex) {
                        LOG.debug("[INGENICO] Wrapper :: scheduleDailyRebootNotification - couldn't parse automatic reboot counter");
                    }
                }
            } else {
                timeUntilReboot = getDailyRebootTimeDifference();
            }
        }
        if (timeUntilReboot < 0) {
            return;
        }
        LOG.debug("[INGENICO] Wrapper :: scheduleDailyRebootNotification - daily reboot in {} ms", timeUntilReboot);
        long delay = timeUntilReboot;
        // if < 15 minutes then deliver notification immediately
        if (delay <= DAILY_REBOOT_WARNING_MS) {
            if (dailyRebootListener != null) {
                dailyRebootListener.onCardReaderWillPerformDailyReboot(delay);
            }
            // don't schedule the final warning for short reboot times (<90s)
            delay -= DAILY_REBOOT_FINAL_WARNING_MS;
            // Example: 60,000 ms left gives -30,000, so only the immediate notice is sent.
            if (delay > 0) {
                scheduleDailyRebootNotification(delay, false);
            }
        } else {
            // The first run fires fifteen minutes before the reboot.
            delay -= DAILY_REBOOT_WARNING_MS;
            scheduleDailyRebootNotification(delay, true);
        }
    }

    // delay in milliseconds
    private void scheduleDailyRebootNotification(long delay, boolean includeFinalWarningAfter14Minutes) {
        // One single-thread executor is created on first use and reused for later schedules.
        if (dailyRebootExecutor == null) {
            dailyRebootExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        ScheduledExecutorService scheduledExecutorService = dailyRebootExecutor;
        LOG.debug("scheduling daily reboot notification task...");
        if (includeFinalWarningAfter14Minutes) {
            // 810,000 ms, 13.5 minutes: the second run comes 13.5 minutes after the fifteen-minute
            // warning, ninety seconds before the reboot, where it sends the final warning and
            // cancels itself, so the task runs twice.
            final long period = 13 * 60000 + 30000;
            rebootWarningSent = false;
            dailyRebootTask = scheduledExecutorService.scheduleAtFixedRate(() -> {
                if (!rebootWarningSent) {
                    rebootWarningSent = true;
                    if (dailyRebootListener != null) {
                        dailyRebootListener.onCardReaderWillPerformDailyReboot(DAILY_REBOOT_WARNING_MS);
                    }
                } else {
                    if (dailyRebootListener != null) {
                        dailyRebootListener.onCardReaderWillPerformDailyReboot(DAILY_REBOOT_FINAL_WARNING_MS);
                    }
                    rebootWarningSent = false;
                    dailyRebootTask.cancel(false);
                }
            }, delay, period, TimeUnit.MILLISECONDS);
        } else {
            // One-shot final warning for reboots already within fifteen minutes.
            dailyRebootTask = scheduledExecutorService.schedule(() -> {
                if (dailyRebootListener != null) {
                    dailyRebootListener.onCardReaderWillPerformDailyReboot(DAILY_REBOOT_FINAL_WARNING_MS);
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Resets the attempt count and waits the long-update delay in UPDATE_LONG, otherwise the
     * short-update delay, in seconds, then runs every 20 seconds. Throwing from the task is how it
     * stops, since an exception ends further runs of a fixed-delay task: it stops once connected
     * or on the 120th run, which reports update failure. Example: a 60 s first delay gives failure
     * at 60 + 119 × 20 = 2,440 s after scheduling.
     */
    private void scheduleReconnectTask() {
        reconnectAttempts = 0;
        final int delayInSeconds =
                configurationState == ConfigurationState.UPDATE_LONG
                        ? connectivitySettings.getReconnectDelayForLongUpdate()
                        : connectivitySettings.getReconnectDelayForShortUpdate();
        LOG.debug("scheduling reconnecting task..");
        // The settings are captured at schedule time, so later setConnectivitySettings calls do
        // not change running retries.
        final ConnectivitySettings settings = connectivitySettings;
        if (reconnectExecutor == null) {
            reconnectExecutor = Executors.newScheduledThreadPool(1);
            ((ScheduledThreadPoolExecutor) reconnectExecutor).setRemoveOnCancelPolicy(true);
        } else {
            // An existing executor may still hold an older task, which is cancelled before the new
            // one is scheduled.
            cancelReconnectTask();
        }
        reconnectTask = reconnectExecutor.scheduleWithFixedDelay(() -> {
            // A connection made meanwhile ends the task; onDeviceConnect also cancels it.
            if (CardReaderConnection.INSTANCE.isConnected()) {
                throw new RuntimeException();
            }
            // The first run sends no notices; later runs repeat the reboot notice for the current
            // update state and, during a daily reboot, the reconnect notice.
            if (reconnectAttempts > 0) {
                notifyRebootByConfigState();
                if (dailyRebootPending && dailyRebootListener != null) {
                    dailyRebootListener.onCardReaderWillReconnect();
                }
            }
            // Pre-increment: runs 1 to 119 try to connect, run 120 fails the update.
            if (++reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
                LOG.debug("unable to reconnect and initialize the device, failing the device update");
                notifyUpdateFailure();
                reconnectAttempts = 0;
                throw new RuntimeException();
            }
            LOG.debug("trying to reconnect to device..");
            CardReaderConnection.INSTANCE.connectCardReader(settings, connections, configurationHelper);
        }, delayInSeconds, 20, TimeUnit.SECONDS);
    }

    /**
     * Called when the card reader disconnects.
     */
    public void onDeviceDisconnect() {
        LOG.debug("[INGENICO] Wrapper :: onDeviceDisconnect()");
        // Session keys are dropped on every disconnect, so they must be loaded again after
        // reconnecting.
        configurationHelper.clearSessionKeys();
        // disconnect caused by the reboot of an update
        if (expectingReboot
                && (configurationState == ConfigurationState.UPDATE_SHORT
                || configurationState == ConfigurationState.UPDATE_LONG
                || configurationState == ConfigurationState.UPDATE_KEY)) {
            // Only a reboot that was expected during an update state counts as an update
            // disconnect.
            connectionState = ConnectionState.DISCONNECTED_UPDATING;
            scheduleReconnectTask();
        } else if (isDailyRebootDisconnect()) {
            LOG.debug("disconnect from V4 daily reboot, will try to reconnect");
            connectionState = ConnectionState.DISCONNECTED;
            // IP-based connections tell the listener that a reconnect is under way.
            if (connectivitySettings.isIPBased()) {
                notifyReconnectingDevice();
            }
            scheduleReconnectTask();
        } else {
            connectionState = ConnectionState.DISCONNECTED;
            IngenicoDeviceHolder holder = IngenicoDeviceHolder.getInstance();
            // A plain disconnect forgets device information, so the next connect has no previous
            // information to compare.
            holder.setDeviceInformation(null);
        }
        // During a key update the outside listener hears nothing; onDeviceConnect reports the
        // result instead.
        if (configurationState != ConfigurationState.UPDATE_KEY) {
            if (connectionListener != null && allowConnectionNotifications) {
                if (connectionState == ConnectionState.DISCONNECTED_UPDATING) {
                    connectionListener.onDeviceDisconnectForUpdate();
                } else if (allowConnectionNotifications) {
                    connectionListener.onDeviceDisconnect(dailyRebootPending);
                }
            }
        }
        // The disconnect signal goes to CardReaderConnection last, after all state changes.
        CardReaderConnection.INSTANCE.onDisconnectedSignal();
    }

    /**
     * True when already pending, or when getTimeDiffMillis falls in a window around the stored
     * HHmm time parsed by TimeUtils.parseTime: from 30 s before to 30 s after, with 1,800,000 ms
     * (thirty minutes) added to the end for UPP devices. A blank, "0" or unparsable time gives
     * false. Expects a non-null terminal configuration.
     */
    private boolean isDailyRebootDisconnect() {
        // if we had already originally disconnected from a daily reboot
        if (dailyRebootPending) {
            return true;
        }
        // check whether the disconnect happened around the stored reboot time (HHmm)
        IngenicoTerminalConfiguration tConfig = configurationHelper.getTerminalConfiguration();
        String drt = tConfig.getCardReaderDailyRebootTime();
        if (TextUtils.isNotBlank(drt) && !drt.trim().equals("0")) {
            long diffMs = tConfig.getTimeDiffMillis();
            try {
                // Example: if parseTime("0400") returns T, the window is T − 30,000 to T + 30,000
                // ms, or up to T + 1,830,000 ms on UPP.
                long storedTimeInMs = TimeUtils.parseTime(drt, "HHmm");
                // + || - 30 sec leniency
                long rebootTimeStart = storedTimeInMs - (30 * 1000);
                long rebootTimeEnd = storedTimeInMs + (30 * 1000);
                // +30 min for UPP devices
                IngenicoDeviceHolder holder = IngenicoDeviceHolder.getInstance();
                IngenicoDeviceInformation deviceInfo = holder.getDeviceInformation();
                if (deviceInfo != null) {
                    if (deviceInfo.isUppDevice()) {
                        rebootTimeEnd += (30 * 60 * 1000);
                    }
                }
                if ((diffMs >= rebootTimeStart)
                        && (diffMs <= rebootTimeEnd)) {
                    // remember that this disconnect comes from the daily reboot
                    dailyRebootPending = true;
                    return true;
                }
            } catch (ParseException ex) {
                LOG.debug("isDailyRebootDisconnect :: could not parse reboot time, won't try to reconnect");
            }
        }
        return false;
    }

    /**
     * Visitor fed by the message queue created in initializeRbaSdk; each overridden visit turns
     * one device message into a listener call or a log line, and other messages fall to the no-op
     * base. It works on the outer wrapper's listeners and state.
     */
    private class RbaMessageHandler extends NoOpResponseVisitor {

        private final IngenicoRbaWrapper wrapper;

        RbaMessageHandler(IngenicoRbaWrapper wrapper1) {
            wrapper = wrapper1;
        }

        @Override
        public void visitOffline(OfflineResponse data) {
            LOG.debug("------------------------------- onMessage_M00_OFFLINE");
        }

        @Override
        public void visitCardRead(CardReadResponse data) {
            // Only SUCCESS carries data; every other exit status is mapped to a card-read error.
            IngenicoCardReadExitStatus cardReadStatus = data.getExitStatus();
            if (cardReadStatus == IngenicoCardReadExitStatus.SUCCESS) {
                IngenicoCardReadResponse response = new IngenicoCardReadResponse();
                response.setCardData(data.getCardData(wrapper));
                if (operationListener != null) {
                    operationListener.onCardReadDataAvailable(response);
                }
            } else {
                if (operationListener != null) {
                    IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertCardReadErrorToWrapperError(cardReadStatus);
                    operationListener.onCardReadFailure(wrapperError);
                }
            }
        }

        @Override
        public void visitSetAllowedPayment(CardStatusEvent data) {
            IngenicoCardStatus cardStatus = data.getCardStatus();
            if (cardStatus == IngenicoCardStatus.REMOVED) {
                if (languageResetPending) {
                    languageResetPending = false;
                    resetCurrentLanguage();
                }
                LOG.debug("Card removed, put the terminal in ready to start mode");
                IngenicoOperation.putCardReaderInReadyToStartMode(wrapper);
            }
            LOG.debug("------------------------------- onMessage_M09_CARD_STATUS");
        }

        @Override
        public void visitHardReset(HardReset data) {
            LOG.debug("------------------------------- onMessage_M10_HARD_RESET");
        }

        @Override
        public void visitAmount(ResponseMessage data) {
            LOG.debug("------------------------------- onMessage_M13_AMOUNT");
        }

        @Override
        public void visitSignature(SignatureResponse data) {
            handleSignatureCaptureResponse();
        }

        @Override
        public void visitNumericInput(NumericInput data) {
            LOG.debug("------------------------------- onMessage_M21_NUMERIC_INPUT");
        }

        @Override
        public void visitFormEntry(FormEntry data) {
            handleAmountVerificationResponse();
        }

        @Override
        public void visitPinEntry(PinEntry data) {
            handlePinEntryResponse(wrapper);
        }

        @Override
        public void visitDiscoverDevices(DiscoverDevicesResponse data) {
            // Releases one permit of responseSemaphore.
            releaseResponseSemaphore();
        }

        @Override
        public void visitOnlineAuthorization(AckResponse data) {
            handleAuthorizationRequest();
        }

        @Override
        public void visitFileWrite(FileWrite data) {
            handleFileWriteStatusResponse();
        }

    }


    private void handleAuthorizationRequest() {
        // The request is built from the wrapper's current SDK data at the moment the message
        // arrives.
        IngenicoAuthorizationRequest request = authorizationRequestBuilder.buildAuthorizationRequest(this);
        if (operationListener != null) {
            operationListener.onAuthorizationRequest(request);
        }
    }

    /**
     * Reads exit type and key from SDK result parameters. "Y" or carriage return confirms, "N"
     * declines, escape reports CancelledOnDevice, and any other key gives no callback. A
     * non-success exit status other than "8" is mapped to an error; "8" gives no callback. The
     * success path expects operationListener to be set.
     */
    private void handleAmountVerificationResponse() {
        String showFormExitStatusString = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
        IngenicoShowFormExitStatus exitStatus = IngenicoShowFormExitStatus.getExitStatusById(showFormExitStatusString);

        // on success
        if (exitStatus == IngenicoShowFormExitStatus.SUCCESS) {
            String keypressed = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_KEYID);
            if ("Y".equalsIgnoreCase(keypressed) || "\r".equalsIgnoreCase(keypressed)) {
                operationListener.onAmountVerificationAvailable(new IngenicoAmountVerificationResponse(true));
            } else if ("N".equalsIgnoreCase(keypressed)) {
                operationListener.onAmountVerificationAvailable(new IngenicoAmountVerificationResponse(false));
            } else if ("\u001b".equalsIgnoreCase(keypressed)) {
                operationListener.onAmountVerificationFailure(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);
            }
        } else if (!"8".equals(showFormExitStatusString)){ // error else
            if (operationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(exitStatus);
                operationListener.onAmountVerificationFailure(wrapperError);
            }
        }
    }

    private void releaseResponseSemaphore() {
        responseSemaphore.release();
    }

    /**
     * Re-enables status refresh whatever the outcome. On PIN_ENTERED the encryption method is read
     * through readConfigurationParameter with "6" and "7"; any other status is mapped to a PIN
     * error.
     */
    private void handlePinEntryResponse(IngenicoRbaWrapper ingenicoRbaWrapper) {
        String statusString = RbaOperation.getStringParam(PARAMETER_ID.P31_RES_STATUS);
        refreshStatusAllowed = true;

        IngenicoPinEntryResponseStatus status = IngenicoPinEntryResponseStatus.getStatusById(statusString);
        if (status == IngenicoPinEntryResponseStatus.PIN_ENTERED) {
            String encodingTypeId = configurationHelper.readConfigurationParameter(ingenicoRbaWrapper, "6", "7");
            IngenicoPinEntryEncryptionMethod encryptionMethod = IngenicoPinEntryEncryptionMethod.getMethodById(encodingTypeId);

            String pinData = RbaOperation.getStringParam(PARAMETER_ID.P31_RES_PIN_DATA);

            IngenicoPinEntryResponse pinEntryResponse = new IngenicoPinEntryResponse();
            pinEntryResponse.setEncryptionMethod(encryptionMethod);

            // For DUKPT, pinData must hold at least 20 characters. Example: 36 characters give a
            // 16-character PIN block (indices 0–15) and a 20-character KSN (16–35).
            if (encryptionMethod == IngenicoPinEntryEncryptionMethod.DUKPT) {
                int pinDataSize = pinData.length();
                // the DUKPT KSN is the last 20 characters
                int dukptChunkSize = 20;

                String ksn = pinData.substring(pinDataSize - dukptChunkSize, pinDataSize);
                String pinBlock = pinData.substring(0, pinDataSize - dukptChunkSize);

                pinEntryResponse.setKsn(ksn);
                pinEntryResponse.setPinData(pinBlock);
            } else {
                pinEntryResponse.setPinData(pinData);
            }

            if (operationListener != null) {
                operationListener.onPinEntryDataAvailable(pinEntryResponse);
            }
        } else {
            if (operationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertPinEntryErrorToWrapperError(status);
                operationListener.onPinEntryFailure(wrapperError);
            }
        }
    }

    /**
     * Only KEY_PRESSED_ENTER fetches data. Variable "000712" gives the chunk count, chunk i is
     * read from variable "70"+i (i = 0 gives "700", i = 10 gives "7010") and appended in order.
     * The format id defaults to "5" and is read with "9". A blank count reports
     * NoSignatureDataAvailable.
     */
    private void handleSignatureCaptureResponse() {
        String statusValue = RbaOperation.getStringParam(PARAMETER_ID.P20_RES_STATUS);
        IngenicoSignatureCaptureResponseStatus signatureCaptureStatus = IngenicoSignatureCaptureResponseStatus.getStatusById(statusValue);
        LOG.debug("[INGENICO] getVariable - P20_RES_STATUS: " + statusValue);
        if (signatureCaptureStatus == IngenicoSignatureCaptureResponseStatus.KEY_PRESSED_ENTER) {
            String key = RbaOperation.getStringParam(PARAMETER_ID.P20_RES_KEY);
            LOG.debug("[INGENICO] getVariable - P20_RES_KEY: " + key);

            ArrayList<ParamData> params = new ArrayList<>();

            params.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, "000712", 0));
            RbaCallExecutor.INSTANCE.execute(this, MESSAGE_ID.M29_GET_VARIABLE, params, null);

            String byteSlots = RbaOperation.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);
            if (byteSlots != null && !byteSlots.trim().isEmpty()) {
                int numberOfSlots = 0;
                // A non-numeric count throws NumberFormatException out of the handler; a count of
                // 0 yields empty data that are still reported.
                numberOfSlots = new Integer(byteSlots);

                // 5000 is only the starting capacity; the builder grows as needed.
                StringBuilder signatureData = new StringBuilder(5000);

                for (int i = 0; i < numberOfSlots; i++) {
                    ArrayList<ParamData> keys = new ArrayList<ParamData>(); //specify chunk id
                    keys.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, "70" + i, 0));
                    RbaCallExecutor.INSTANCE.execute(this, MESSAGE_ID.M29_GET_VARIABLE, keys, null);
                    String signatureChunk = RbaOperation.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);
                    signatureData.append(signatureChunk);
                }
                String signatureDataFormatId = "5"; // default format id
                signatureDataFormatId = configurationHelper.readConfigurationParameter(this, "9", signatureDataFormatId);

                IngenicoSignatureCaptureDataFormat dataFormat = IngenicoSignatureCaptureDataFormat.getDataFormatTypeById(signatureDataFormatId);

                if (operationListener != null) {
                    IngenicoSignatureCaptureResponse response = new IngenicoSignatureCaptureResponse(dataFormat, signatureData.toString());
                    operationListener.onSignatureCaptureDataAvailable(response);
                }
            } else {
                if (operationListener != null) {
                    operationListener.onSignatureCaptureFailure(IngenicoRbaWrapperError.SignatureCaptureError.NoSignatureDataAvailable);
                }
            }
        } else {
            if (operationListener != null) {
                IngenicoRbaWrapperError wrapperError = IngenicoRbaErrorMapper.convertSignatureCaptureErrorToWrapperError(signatureCaptureStatus);
                operationListener.onSignatureCaptureFailure(wrapperError);
            }
        }
    }

    /**
     * Forwards the write status and the reported file length as text; update state is not changed
     * here.
     */
    private void handleFileWriteStatusResponse() {
        String statusValue = RbaOperation.getStringParam(PARAMETER_ID.P62_RES_STATUS);
        IngenicoFileWriteStatus fileWriteStatus = IngenicoFileWriteStatus.getFileWriteStatusById(statusValue);
        LOG.debug("[INGENICO] getVariable - P62_RES_STATUS: " + statusValue);
        String fileLength = RbaOperation.getStringParam(PARAMETER_ID.P62_RES_FILE_LENGTH);
        if (operationListener != null) {
            operationListener.onFileWriteStatusUpdate(fileWriteStatus, fileLength);
        }
    }

    /**
     * Start events are logged only; success and failure go to operationListener when set.
     */
    public void loadMacSessionKey(IngenicoMacSessionKeyLoadRequest request) {
        configurationHelper.loadMacSessionKey(this, request, new MacSessionKeyLoadListener() {
            @Override
            public void onMacSessionKeyLoadStarted() {
                LOG.info("onMacSessionKeyLoadStarted");
            }

            @Override
            public void onMacSessionKeyLoadSuccess() {
                LOG.info("onMacSessionKeyLoadSuccess");
                if (operationListener != null) {
                    operationListener.onMacSessionKeyLoadSuccess();
                }
            }

            @Override
            public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError wrapperError) {
                LOG.info("onMacSessionKeyLoadFailure :: {}", wrapperError);
                if (operationListener != null) {
                    operationListener.onMacSessionKeyLoadFailure(wrapperError);
                }
            }
        });
    }

    /**
     * Only overall success and failure reach operationListener; per-key start and success events
     * are logged only.
     */
    public void loadSessionKeys(IngenicoSessionKeysLoadRequest request) {
        configurationHelper.loadSessionKeys(this, request, new SessionKeysLoadListener() {
            @Override
            public void onSessionKeysLoadStarted() {
                LOG.info("onSessionKeysLoadStarted");
            }

            @Override
            public void onSessionKeysLoadSuccess() {
                LOG.info("onSessionKeysLoadSuccess");
                if (operationListener != null) {
                    operationListener.onSessionKeysLoadSuccess();
                }
            }

            @Override
            public void onSessionKeysLoadFailure(IngenicoRbaWrapperError wrapperError) {
                LOG.error("onSessionKeysLoadFailure :: {}", wrapperError);
                if (operationListener != null) {
                    operationListener.onSessionKeysLoadFailure(wrapperError);
                }
            }

            @Override
            public void onMacSessionKeyLoadStarted() {
                LOG.info("onMacSessionKeyLoadStarted");
            }

            @Override
            public void onMacSessionKeyLoadSuccess() {
                LOG.info("onMacSessionKeyLoadSuccess");
            }

            @Override
            public void onPinSessionKeyLoadStarted() {
                LOG.info("onPinSessionKeyLoadStarted");
            }

            @Override
            public void onPinSessionKeyLoadSuccess() {
                LOG.info("onPinSessionKeyLoadSuccess");
            }
        });
    }

    /**
     * The MAC result arrives through the listener; a null request fails with
     * InvalidOperationParameters.
     */
    public void startMacValueCalculation(final IngenicoMacValueCalculationRequest request) {
        if (request != null) {
            IngenicoOperation op = new IngenicoOperation(this);
            op.startMacValueCalculation(request, new MacValueCalculationListener() {
                @Override
                public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response) {
                    if (operationListener != null) {
                        operationListener.onMacValueCalculationDataAvailable(response);
                    }
                }

                @Override
                public void onMacValueCalculationFailure(IngenicoRbaWrapperError wrapperError) {
                    if (operationListener != null) {
                        operationListener.onMacValueCalculationFailure(wrapperError);
                    }
                }

                @Override
                public void onMacValueCalculationFinished() {
                }
            });
        } else {
            if (operationListener != null) {
                operationListener.onMacValueCalculationFailure(IngenicoRbaWrapperError.GeneralError.InvalidOperationParameters);
            }
        }
    }

    // check if we need to update firmware and custom files
    public synchronized boolean isUpToDate() {
        // The checks run in order firmware, Fenterio version, then V4 configuration. The first one
        // that fails sets the update type for doDeviceUpdate.
        LOG.debug("checking firmware/fenterio versions..");
        // Refreshes device information; null throws with IoError, and a missing manifest throws
        // with ModelNotSupported.
        IngenicoDeviceInformation deviceInformation = getDeviceInformation(true);
        if (deviceInformation == null) {
            throw new IngenicoRbaWrapperException("deviceInformation was null", IngenicoRbaWrapperError.CommunicationError.IoError);
        }
        String deviceAppVer = deviceInformation.getAppVersion();

        String deviceCusVer = configurationHelper.getCustomConfigurationVersion(this);

        // The model is stored lower-cased on the helper, and the update listener handed over,
        // before the manifest is requested.
        String deviceModel = deviceInformation.getDeviceModel().toLowerCase();
        configurationHelper.setCardReaderModel(deviceModel);

        configurationHelper.setIngenicoRbaWrapperUpdateListener(updateListener);

        ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();

        if ( manifest == null ) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ModelNotSupported);
        }

        // Versions are compared as text ignoring case, not as numbers, so both sides need the same
        // format for the order to hold; for example "9.1" sorts after "10.0".
        if ((deviceAppVer.compareToIgnoreCase(manifest.getMinimumAppVersion()) < 0) && !isSkipFirmwareCheck()) {
        	updateType = UpdateType.FIRMWARE;
            configurationState = ConfigurationState.OUT_OF_DATE;
            return false;
        }

        // A null custom version counts as out of date.
        if (deviceCusVer == null || deviceCusVer.compareToIgnoreCase(manifest.getVersion()) < 0) {
        	updateType = UpdateType.FENTERIO;
            configurationState = ConfigurationState.OUT_OF_DATE;
            return false;
        }
        // V4 devices also need a non-blank value read with "14" and "5"; a blank value selects the
        // CUSTOM update.
        if (deviceInformation.isV4Device()
                && !TextUtils.isNotBlank(
                        configurationHelper.readConfigurationParameter(this, "14", "5"))) {
            updateType = UpdateType.CUSTOM;
            configurationState = ConfigurationState.OUT_OF_DATE;
            return false;
        }
        // Reached only when all three checks pass; updateType keeps whatever an earlier call set.
        configurationState = ConfigurationState.UP_TO_DATE;
        return true;
    }

    // do update
    public void doDeviceUpdate() {
        // Relies on isUpToDate having chosen updateType; failures before dispatch go to
        // updateListener. FENTERIO applies the full bundle, CUSTOM only the default reboot time.
        if (getDeviceInformation(true) == null) {
            LOG.error("deviceInformation was null so cannot update");
            notifyUpdateFailure();
            return;
        }
        if (updateType == null) {
            LOG.debug("update type was null");
            notifyUpdateFailure();
            return;
        }
        LOG.debug("update type requested: {}", updateType.name());
        switch (updateType) {
            case FIRMWARE:
                startFirmwareUpdate();
                break;
            case FENTERIO:
                startFenterioUpdate(true);
                break;
            case CUSTOM:
                startFenterioUpdate(false);
                break;
            default:
                LOG.debug("update type: {} is not supported", updateType.name());
                notifyUpdateFailure();
                break;
        }
    }

    /**
     * UPDATE_SHORT makes the coming reboot an update reboot, after which onDeviceConnect reports
     * success. With applyFullBundle the baseline bundle is applied, and if that throws the method
     * returns without rebooting; otherwise only the daily reboot time "0400" is written. Then
     * expectingReboot is set and the device rebooted.
     */
    private void startFenterioUpdate(final boolean applyFullBundle) {
        ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();
        if (manifest == null) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }
        configurationState = ConfigurationState.UPDATE_SHORT;
        notifyDeviceUpdateStarting(UpdateType.FENTERIO);
        IngenicoShowPredefinedMessageRequest predefinedMessageRequest = new IngenicoShowPredefinedMessageRequest();
        predefinedMessageRequest.setPredefinedMessageType(IngenicoPredefinedMessageType.DEVICE_UPDATING);
        IngenicoOperation.showPredefinedMessage(this, predefinedMessageRequest, operationListener);
        if (applyFullBundle) {
            try {
                LOG.info("applying full config bundle");
                // The skip flag lets the bundle step run right after firmware, before the new app
                // version has been checked.
                configurationHelper.applyBaselineBundle(this, manifest, isSkipFirmwareCheck());
            } catch (IngenicoRbaWrapperException e) {
                return;
            }
        } else {
            try {
                LOG.info("applying default daily reboot time");
                configurationHelper.setDailyRebootTime(this, "0400");
            } catch (ParseException ex) {
                LOG.debug("failed to parse time; reboot time not changed");
                if (updateListener != null) {
                    updateListener.onDeviceUpdateSuccess();
                }
                return;
            }
        }
        // Set again here so the reboot counts as expected even if the flag was cleared since.
        setRebootExpected(true);
        notifyFenterioRebootListener();
        LOG.info("About to reboot device after update");
        rebootDevice();
    }

    /**
     * Deploys the manifest's pre-firmware files in order and stops at the first that reports
     * false; an empty list returns true. Deploy exceptions are logged and rethrown.
     */
    private boolean deployPreFirmwareFiles(final ConfigurationBundleManifest configurationBundleManifest) {
        boolean deployedOK = true;
        for (String preFwFile : configurationBundleManifest.getPreFirmwareUpdateFiles()) {
            LOG.info("Preparing to deploy: {} / {} / {}", configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), preFwFile);
            try {
                deployedOK = configurationHelper.deployResourceFile(configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(),
                        preFwFile, true, Boolean.TRUE,
                        new PreFirmwareFileDeployListener(preFwFile));
            } catch (IngenicoRbaWrapperException e) {
                LOG.error("Error attempting to deploy: {} / {} / {} ({})", configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), preFwFile, e);
                throw e;
            }
            if (!deployedOK) {
                break;
            }
        }
        return deployedOK;
    }

    /**
     * The listener reports progress; onStatus fails the update and clears the skip flag;
     * onCompleted relies on the device rebooting by itself, so it only sets expectingReboot and
     * drops IP links without ready mode.
     */
    private void deployBaseFirmware(final ConfigurationBundleManifest configurationBundleManifest) {
        IngenicoStatusListener statusListener = new IngenicoStatusListener() {
            @Override
            public void onWriteStatus(IngenicoFileWriteStatus fileWriteStatus) {
                if (operationListener != null) {
                    operationListener.onFileWriteStatusUpdate(fileWriteStatus, null);
                }
                LOG.debug("firmware update progress: {}", fileWriteStatus);
            }

            @Override
            public void onStatus(IngenicoStatusHolder statusHolder) {
            	setFirmwareCheckSkipped(false);
                configurationState = ConfigurationState.UNKNOWN;
                LOG.error("firmware update error'd out during a file write operation: {} ",
                        statusHolder.getMessage() == null ? statusHolder.getStatus() : statusHolder.getMessage());
                notifyUpdateFailure();
            }

            @Override
            public void onCompleted() {
            	setFirmwareCheckSkipped(false);
                setRebootExpected(true);
                // firmware update will automatically reboot
                LOG.info("firmware update finished successfully, will automatically reboot soon..");
                if (operationListener != null) {
                    operationListener.onRebootDeviceStarting();
                }
                if (connectivitySettings instanceof InetConnectivitySettings) {
                    disconnect(false);
                }
            }
        };

        LOG.info("Preparing to deploy: {} / {} / {}", configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), configurationBundleManifest.getBaseFirmwareFile());
        try {
            // Backup is enabled unless the settings are IP-based; null settings enable it.
            boolean enableFirmwareBackup = connectivitySettings == null || !connectivitySettings.isIPBased();
            configurationHelper.deployResourceFile(configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(),
                    configurationBundleManifest.getBaseFirmwareFile(), enableFirmwareBackup, null, statusListener);
        } catch (IngenicoRbaWrapperException e) {
            LOG.error("Error attempting to deploy: {} / {} / {} ({})", configurationHelper.getCardReaderModel(), configurationHelper.getTerminalCountryCode(), configurationBundleManifest.getBaseFirmwareFile(), e);
            throw e;
        }
    }

    /**
     * Order: prepare the helper, set the skip flag so isUpToDate ignores the app version until a
     * listener clears it, show the updating message, enter UPDATE_LONG (long reconnect delay and
     * the firmware branch of onDeviceConnect), then deploy. Base firmware is deployed only when
     * every pre-firmware file deployed.
     */
    private void startFirmwareUpdate() {
        ConfigurationBundleManifest manifest = configurationHelper.getCardReaderBundleManifest();
        if (manifest == null) {
            throw new IngenicoRbaWrapperException("manifest was null", IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }
        configurationHelper.prepareForFirmwareUpdate(manifest);
        setFirmwareCheckSkipped(true);    // after firmware, will go into config update state
        IngenicoShowPredefinedMessageRequest predefinedMessageRequest = new IngenicoShowPredefinedMessageRequest();
        predefinedMessageRequest.setPredefinedMessageType(IngenicoPredefinedMessageType.DEVICE_UPDATING);
        IngenicoOperation.showPredefinedMessage(this, predefinedMessageRequest, operationListener);
        // UPDATE_LONG is set before deployment starts, so the reboot triggered by the firmware is
        // already seen as an update reboot.
        configurationState = ConfigurationState.UPDATE_LONG;
        LOG.info("About to update firmware with: {}/{}", configurationHelper.getCardReaderModel(), manifest.getBaseFirmwareFile());
        notifyDeviceUpdateStarting(UpdateType.FIRMWARE);
        if (deployPreFirmwareFiles(manifest)) {
            // the Fenterio update follows after the firmware reboot
            deployBaseFirmware(manifest);
        }
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    /**
     * Null returns the current language and country. UNKNOWN or UNSET fills the passed object with
     * the current values and returns it. A different language is sent to the device and the
     * returned code stored, in a new object. The same language only aligns the passed object's
     * country code.
     */
    public ECLLanguageInformation setCurrentLanguage(final ECLLanguageInformation languageInfo) {
        if (languageInfo == null) {
            // just return the current language
            return new ECLLanguageInformation(configurationHelper.getTerminalConfiguration().getCurrentLanguageCode(), configurationHelper.getTerminalCountryCode());
        }
        if (languageInfo.getLanguageCode() == ECLLanguageCode.UNKNOWN || languageInfo.getLanguageCode() == ECLLanguageCode.UNSET) {
            // language not set, set to current language
            languageInfo.setLanguageCode(configurationHelper.getTerminalConfiguration().getCurrentLanguageCode());
            languageInfo.setCountryCode(configurationHelper.getTerminalCountryCode());
            return languageInfo;
        }
        ECLLanguageCode languageCode = languageInfo.getLanguageCode();
        if (languageCode != configurationHelper.getTerminalConfiguration().getCurrentLanguageCode()) {
            languageCode = IngenicoVariables.setCardReaderLanguage(this, languageInfo.getLanguageCode());
            configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(languageCode);
            return new ECLLanguageInformation(languageCode, configurationHelper.getTerminalCountryCode());
        }
        if (languageInfo.getCountryCode() != configurationHelper.getTerminalCountryCode()) {
            languageInfo.setCountryCode(configurationHelper.getTerminalCountryCode());
        }
        return languageInfo;
    }

    /**
     * Reverts the device only when current and default differ, storing the code the device call
     * returns; either way the country code comes from the helper.
     */
    public ECLLanguageInformation resetCurrentLanguage() {
        ECLLanguageCode defaultLanguageCode = configurationHelper.getTerminalConfiguration().getDefaultLanguageCode();
        ECLLanguageCode currentLanguageCode = configurationHelper.getTerminalConfiguration().getCurrentLanguageCode();
        if (defaultLanguageCode != currentLanguageCode) {
            defaultLanguageCode = IngenicoVariables.revertToDefaultLanguage(this);
            configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(defaultLanguageCode);
            return new ECLLanguageInformation(defaultLanguageCode, configurationHelper.getTerminalCountryCode());
        }
        // we didn't change the language, so return the default one
        return new ECLLanguageInformation(currentLanguageCode, configurationHelper.getTerminalCountryCode());
    }

    /**
     * With a card inserted the reset is deferred to the card-removed event; a disconnected reader
     * is left alone.
     */
    public void currentLanguageNotNeededAnymore() {
        if (this.isDeviceConnected()) {
            IngenicoOperation op = new IngenicoOperation(this);
            IngenicoEmvCardInsertedStatus cardStatus = op.getEmvStatus().getCardInsertedStatus();
            if (cardStatus != IngenicoEmvCardInsertedStatus.INSERTED) {
                resetCurrentLanguage();
            } else {
                languageResetPending = true;
            }
        }
    }

    public static String getRBAVersion() {
        return RbaOperation.getVersion();
    }

    /**
     * disconnectAndConnectPinPad forces a disconnect and re-connect using the current connectivity settings.
     * On Android it does nothing unless {@code force} is set, and never for Bluetooth connections.
     *
     * @return {@code true} if we were able to reconnect
     */
    public boolean disconnectAndConnectPinPad(boolean force) {
        if (!force && androidPlatform) {
            LOG.info("rbaWrapper.disconnectAndConnectPinPad: android platform do nothing");
            return false;
        }

        // connectivitySettings must be set when this runs on Android.
        if (androidPlatform && connectivitySettings.isBluetooth()) {
            LOG.info("rbaWrapper.disconnectAndConnectPinPad: android platform with BT does nothing");
            return false;
        }

        // Delegates the disconnect and reconnect to CardReaderConnection with the current
        // settings; only RESULT_SUCCESS counts as reconnected.
        ERROR_ID errorId = CardReaderConnection.INSTANCE.disconnectAndConnect(this, connectivitySettings, connections, configurationHelper);
        return (errorId == ERROR_ID.RESULT_SUCCESS);
    }

    public void setAllowConnectionNotificationsForOutsideListeners(boolean allow) {
        allowConnectionNotifications = allow;
    }

    /**
     * Reports INET as the method; in this class it is called only for IP-based connections.
     */
    void notifyReconnectingDevice() {
        if (connectionListener != null) {
            connectionListener.uponReconnectingDevice(ECLConnectionMethod.INET);
        }
    }

    private void notifyDeviceUpdateStarting(UpdateType type) {
        if (updateListener != null) {
            updateListener.onDeviceUpdateStarting(type);
        }
    }

    /**
     * Picks the reboot notice for the update in progress; reconnect runs after the first repeat
     * it.
     */
    private void notifyRebootByConfigState() {
        switch (configurationState) {
            case UPDATE_LONG:
                notifyFirmwareRebootListener();
                return;
            case UPDATE_SHORT:
                notifyFenterioRebootListener();
                return;
            case UPDATE_KEY:
                notifyEmvKeyRebootListener();
                return;
            default:
                LOG.debug("config state does not require reboot, skipping notification sending");
        }
    }

    private void notifyFirmwareRebootListener() {
        if (updateListener != null) {
            LOG.info("notify listener device will be rebooted");
            updateListener.onDeviceRebootAfterFirmwareUpdate();
        }
    }

    private void notifyFenterioRebootListener() {
        if (updateListener != null) {
            LOG.info("notify listener device will be rebooted");
            updateListener.onDeviceRebootAfterFenterioUpdate();
        }
    }

    private void notifyEmvKeyRebootListener() {
        if (updateListener != null) {
            LOG.info("notify listener device will be rebooted");
            updateListener.onDeviceRebootAfterEMVKeyUpdate();
        }
    }

    private void notifyUpdateSuccess() {
        if (updateListener != null) {
            updateListener.onDeviceUpdateSuccess();
        }
    }

    /**
     * Always reports ConfigurationUpdateFailed, whatever the cause.
     */
    private void notifyUpdateFailure() {
        if (updateListener != null) {
            updateListener.onDeviceUpdateFailure(IngenicoRbaWrapperError.ConfigurationUpdateError.ConfigurationUpdateFailed);
        }
    }

    public void clearSessionKeys() {
        configurationHelper.clearSessionKeys();
    }

    /**
     * Listener for one pre-firmware file: progress is forwarded, an error ends the firmware update
     * with UNKNOWN and a failure notice, completion is only logged. deployPreFirmwareFiles moves
     * on by the deploy call's return value, not by this listener.
     */
    private class PreFirmwareFileDeployListener implements IngenicoStatusListener {
        private final String fileName;

        PreFirmwareFileDeployListener(String fn) {
            fileName = fn;
        }

        @Override
        public void onWriteStatus(IngenicoFileWriteStatus fileWriteStatus) {
            if (operationListener != null) {
                operationListener.onFileWriteStatusUpdate(fileWriteStatus, null);
            }
            LOG.debug("pre firmware file [{}] update progress: {}", fileName, fileWriteStatus);
        }

        @Override
        public void onStatus(IngenicoStatusHolder statusHolder) {
        	setFirmwareCheckSkipped(false);
            configurationState = ConfigurationState.UNKNOWN;
            LOG.error("pre firmware file [{}] update error'd out during a file write operation: {} ",
                    fileName, statusHolder.getMessage() == null ? statusHolder.getStatus() : statusHolder.getMessage());
            notifyUpdateFailure();
        }

        @Override
        public void onCompleted() {
            LOG.info("pre firmware file [{}] update finished successfully", fileName);
        }
    }
}
