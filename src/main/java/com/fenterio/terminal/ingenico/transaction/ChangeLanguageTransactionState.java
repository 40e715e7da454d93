/*
 * Lets the cardholder pick a language on the pin pad: enter() sends a change-language request for
 * the given languages, and the form-entry message that follows becomes a stored card-reader
 * language and a listener callback. Other messages are only logged. The state id and saved map
 * from the constructor are only kept for callers to read back; getStateId() always reports
 * CHANGE_LANGUAGE, whatever stateType holds.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoVariables;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.ChangeLanguageCallback;
import com.fenterio.terminal.ingenico.transaction.listener.ChangeLanguageListener;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeLanguageTransactionState extends TransactionState implements ChangeLanguageCallback {
    private static final Logger LOG = LoggerFactory.getLogger(ChangeLanguageTransactionState.class);
    private ChangeLanguageListener listener = null;
    private List<ECLLanguageCode> languages;

    private IngenicoOperation session = null;
    private IngenicoRbaWrapper wrapper;
    private final TransactionStateId stateType;
    private final Map<String, Object> savedState;

    /**
     * stateType and savedState are stored as given and used nowhere else in this class except
     * their getters.
     */
    public ChangeLanguageTransactionState(TransactionStateId stateType, Map<String, Object> savedState) {
        this.stateType = stateType;
        this.savedState = savedState;
    }

    /**
     * Must run before enter(); it creates the operation that sends the request and routes its
     * start and error callbacks to this state.
     */
    public void start(IngenicoRbaWrapper wrapper, ChangeLanguageListener listener, List<ECLLanguageCode> languages) {
        this.listener = listener;
        this.languages = languages;

        session = new IngenicoOperation(wrapper);
        session.setLanguageListener(this);
        this.wrapper = wrapper;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.CHANGE_LANGUAGE;
    }

    @Override
    public void enter() {
        sendLanguageRequest();
    }

    private void sendLanguageRequest() {
        session.startChangeLanguage(new IngenicoChangeLanguageRequest(languages));
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        // Only a successful form exit is read as a choice. Key 1 maps to English, 2 to Spanish and
        // 3 to French; the language is stored on the card reader before the listener is told. Any
        // other key is reported as a cancelled language selection.
        if (id == MESSAGE_ID.M24_FORM_ENTRY) {
            String showFormErrorCode = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            IngenicoShowFormExitStatus showFormExitErrorStatus = IngenicoShowFormExitStatus.getExitStatusById(showFormErrorCode);
            if (showFormExitErrorStatus == IngenicoShowFormExitStatus.SUCCESS) {
                String address = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_KEYID);
                switch (address) {
                    case "1":
                        IngenicoVariables.setCardReaderLanguage(wrapper, ECLLanguageCode.ENGLISH);
                        listener.onLanguageChanged(new IngenicoChangeLanguageResponse(ECLLanguageCode.ENGLISH));
                        break;
                    case "2":
                        IngenicoVariables.setCardReaderLanguage(wrapper, ECLLanguageCode.SPANISH);
                        listener.onLanguageChanged(new IngenicoChangeLanguageResponse(ECLLanguageCode.SPANISH));
                        break;
                    case "3":
                        IngenicoVariables.setCardReaderLanguage(wrapper, ECLLanguageCode.FRENCH);
                        listener.onLanguageChanged(new IngenicoChangeLanguageResponse(ECLLanguageCode.FRENCH));
                        break;
                    default:
                        listener.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledLanguageSelectionOnDevice);
                }
            } else if ("8".equals(showFormErrorCode)) {
                LOG.warn("ChangeLanguageTransactionState: This is a TIMEOUT on the form; though, we should not encounter that here");
            } else {
                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(showFormExitErrorStatus);
                listener.onError(error);
            }
        } else {
            logUnhandledMessage(id);
        }
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onLanguageStarted() {
        listener.onStatus(IngenicoRbaWrapperStatus.CHANGE_LANGUAGE_STARTED);
    }

    public TransactionStateId getStateType() {
        return stateType;
    }

    public Map<String, Object> getSavedState() {
        return savedState;
    }
}
