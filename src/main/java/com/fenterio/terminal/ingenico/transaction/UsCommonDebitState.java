/*
 * Configuration-checker step that brings the terminal's US debit network preferences for Visa,
 * Mastercard and Discover in line with the server configuration. For a US terminal with a server
 * configuration, each brand whose server choice is set and differs from the local one becomes a
 * pending parameter. If any pending parameters exist, the terminal is asked to go offline. The
 * follow-up runs in handleMessage as offline messages arrive from ConfigurationCheckerFlow: the
 * first writes the batch and copies the server preferences locally, and the next reports success.
 * Every other path reports success or an error at once.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHolder;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.TerminalOfflineListener;
import com.fenterio.terminal.ingenico.util.IngenicoConfigurationParameter;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.ArrayList;
import java.util.List;

public class UsCommonDebitState extends ConfigurationCheckerState {
    private UsCommonDebitCheckListener listener = null;
    private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHolder.getConfigurationHelper();
    private IngenicoRbaWrapper wrapper;
    /**
     * True between a successful batch write and the offline message that ends the step with
     * success.
     */
    private boolean offlineSyncPending = false;
    /**
     * Filled by checkDebitSettings and emptied by the first offline message, so a batch is written
     * at most once.
     */
    private final List<IngenicoConfigurationParameter> pendingParameters = new ArrayList<>();

    public void setup(IngenicoRbaWrapper wrapper, UsCommonDebitCheckListener listener) {
        this.wrapper = wrapper;
        this.listener = listener;
    }

    @Override
    public ConfigurationCheckerFlowState getFlowState() {
        return ConfigurationCheckerFlowState.CHECK_FOR_US_COMMON_DEBIT_SETTINGS;
    }

    @Override
    public void start() {
        checkDebitSettings();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        // First offline message: write the pending parameters; the next one reports success
        if (messageId == MESSAGE_ID.M00_OFFLINE) {
            if (!pendingParameters.isEmpty()) {
                offlineSyncPending = true;
                // The list is copied before clearing, so the write works on a snapshot while the
                // field is already empty for the next offline message.
                List<IngenicoConfigurationParameter> batch = new ArrayList<>(pendingParameters);
                pendingParameters.clear();
                IngenicoRbaWrapperError.WriteConfigurationParameterError e = configurationHelper.writeConfigurationParameters(wrapper, false, batch, true);
                // On failure the flag is reset and the batch has already been cleared, so later
                // offline messages are only logged and nothing is retried.
                if (e != IngenicoRbaWrapperError.WriteConfigurationParameterError.Success) {
                    offlineSyncPending = false;
                    listener.onError(e);
                } else {
                    // After a successful write, the local configuration takes the server's choices
                    // for all three brands, including any UNSET ones, so a later check finds
                    // nothing to write for the brands that differed.
                    IngenicoTerminalConfiguration terminalConfiguration = configurationHelper.getServerTerminalConfiguration();
                    if(terminalConfiguration != null)
                    {
                        IngenicoTerminalConfiguration config = configurationHelper.getTerminalConfiguration();
                        ECLDebitNetworkChoice debitNetwork = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.MASTERCARD);
                        ECLDebitNetworkChoice debitNetworkVisa = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.VISA);
                        ECLDebitNetworkChoice debitNetworkDiscover = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.DISCOVER);

                        config.setDebitNetworkPreference(ECLCardBrand.MASTERCARD, debitNetwork);
                        config.setDebitNetworkPreference(ECLCardBrand.VISA, debitNetworkVisa);
                        config.setDebitNetworkPreference(ECLCardBrand.DISCOVER, debitNetworkDiscover);
                    }
                }
            } else if (offlineSyncPending) {
                // A second offline message with nothing left to write means the batch has been
                // written, so the step succeeds.
                offlineSyncPending = false;
                listener.onSuccess();
            } else {
                // An offline message with no batch and no pending sync is only logged.
                super.handleMessage(messageId);
            }
        } else {
            super.handleMessage(messageId);
        }
    }

    /**
     * Example: the server's Visa choice is US_COMMON_DEBIT and differs locally, Mastercard is
     * UNSET and Discover matches. Only Visa's parameter is queued, with code "1"; the terminal is
     * sent offline, and success waits for handleMessage.
     */
    private void checkDebitSettings() {
        if (configurationHelper.getTerminalCountryCode() == ECLCountryCode.US) {
            IngenicoTerminalConfiguration terminalConfiguration = configurationHelper.getServerTerminalConfiguration();
            if(terminalConfiguration != null) {
                ECLDebitNetworkChoice debitNetwork = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.MASTERCARD);
                ECLDebitNetworkChoice debitNetworkVisa = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.VISA);
                ECLDebitNetworkChoice debitNetworkDiscover = terminalConfiguration.getDebitNetworkPreference(ECLCardBrand.DISCOVER);

                IngenicoTerminalConfiguration config = configurationHelper.getTerminalConfiguration();
                ECLDebitNetworkChoice selectedDebitNetwork = config.getDebitNetworkPreference(ECLCardBrand.MASTERCARD);
                ECLDebitNetworkChoice selectedDebitNetworkVisa = config.getDebitNetworkPreference(ECLCardBrand.VISA);
                ECLDebitNetworkChoice selectedDebitNetworkDiscover = config.getDebitNetworkPreference(ECLCardBrand.DISCOVER);


                // An UNSET server value is skipped, so the local setting for that brand is left as
                // it is.
                if (debitNetworkVisa != ECLDebitNetworkChoice.UNSET && selectedDebitNetworkVisa != debitNetworkVisa) {
                    String networkCode = debitNetworkToCode(debitNetworkVisa);
                    // Each brand maps to its own fixed parameter under "22": Visa uses "2",
                    // Mastercard "1" and Discover "5".
                    pendingParameters.add(new IngenicoConfigurationParameter("22", "2", networkCode));
                }

                if (debitNetwork != ECLDebitNetworkChoice.UNSET && selectedDebitNetwork != debitNetwork) {
                    String networkCode = debitNetworkToCode(debitNetwork);
                    pendingParameters.add(new IngenicoConfigurationParameter("22", "1", networkCode));
                }

                if (debitNetworkDiscover != ECLDebitNetworkChoice.UNSET && selectedDebitNetworkDiscover != debitNetworkDiscover) {
                    String networkCode = debitNetworkToCode(debitNetworkDiscover);
                    pendingParameters.add(new IngenicoConfigurationParameter("22", "5", networkCode));
                }

                if (!pendingParameters.isEmpty()) {
                    // The success callback of the offline request does nothing; progress depends
                    // on the M00_OFFLINE message that the flow passes to handleMessage.
                    IngenicoOperation.setTerminalOffline(wrapper, new TerminalOfflineListener() {
                        @Override
                        public void onError(IngenicoRbaWrapperError e) {
                            // Any failure to go offline is reported as a general error rather than
                            // as the error received.
                            listener.onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
                        }
                        @Override
                        public void onSuccess() { }
                    });
                } else {
                    // Nothing differs from the server, so no terminal write is needed.
                    listener.onSuccess();
                }

            } else {
                // Having no server configuration to compare against counts as success.
                listener.onSuccess();
            }
        } else {
            // Terminals outside the US skip the debit check entirely.
            listener.onSuccess();
        }
    }

    /**
     * US_COMMON_DEBIT maps to "1", GLOBAL_NETWORK to "2", and every other choice to "0"; callers
     * filter out UNSET before calling this.
     */
    private String debitNetworkToCode(ECLDebitNetworkChoice debitNetwork) {
        if (debitNetwork == ECLDebitNetworkChoice.US_COMMON_DEBIT) {
            return "1";
        } else {
            return (debitNetwork == ECLDebitNetworkChoice.GLOBAL_NETWORK) ? "2" : "0";
        }
    }
}
