package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoAccountTypeSelectionRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.AccountTypeSelectionStartListener;
import com.fenterio.terminal.ingenico.transaction.listener.PageType;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.util.Set;
import java.util.TreeSet;

/**
 * The account type selection operation invokes the checking/savings screen on the device.
 * <p/>
 * Flow Overview:
 * <ol>
 * <li>Call {@code addAccountType*} methods as needed</li>
 * <li>Call {@link #start(IngenicoRbaWrapper, PageType)}</li>
 * <li>Call {@link #enter()}</li>
 * </ol>
 * <p/>
 * See {@link IngenicoOperation#startAccountTypeSelection(IngenicoAccountTypeSelectionRequest)}.
 */
public class AccountTypeSelectionState extends TransactionState implements AccountTypeSelectionStartListener {
    private PageType listener = null;
    private IngenicoOperation operation = null;
    /**
     * The TreeSet keeps the types sorted and collapses duplicates, so this order is what the
     * request receives.
     */
    private final Set<IngenicoAccountType> allowedAccountTypes = new TreeSet<>();

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.ACCOUNT_TYPE_SELECTION;
    }

    /**
     * Start the account type selection operation.
     *
     * @param wrapper  the device wrapper
     * @param listener the account type selection operation result listener
     */
    public void start(IngenicoRbaWrapper wrapper, PageType listener) {
        // start must run before enter. Otherwise listener and operation are null when enter runs.
        this.listener = listener;
        this.operation = new IngenicoOperation(wrapper);
        this.operation.setAccountTypeListener(this);
    }


    @Override
    public void enter() {
        selectAccountType();
    }

    /**
     * This callback method receives the asynchronously received messages that are relevant to the current transaction state.
     * <p/>
     * Invoke the account selection event listener
     *
     * @param msgId the incoming message ID
     */
    @Override
    public void handleMessage(MESSAGE_ID msgId) {
        if (msgId == MESSAGE_ID.M24_FORM_ENTRY) {
            final String strExit = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            final IngenicoShowFormExitStatus status = IngenicoShowFormExitStatus.getExitStatusById(strExit);
            if (status == IngenicoShowFormExitStatus.SUCCESS) {
                final String liveKeyValue = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_KEYID);

                // Key id "1" selects checking and "3" selects savings. Any other key is reported
                // as a general error.
                switch (liveKeyValue) {
                    case "1":
                        listener.onAccountTypeSelected(IngenicoAccountType.CHECKING);
                        break;
                    case "3":
                        listener.onAccountTypeSelected(IngenicoAccountType.SAVINGS);
                        break;
                    default:
                        listener.onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
                }
            } else if (!"8".equals(strExit)) {
                final IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(status);
                listener.onError(error);
            }
        } else {
            logUnhandledMessage(msgId);
        }
    }

    /**
     * Add selectable account types.
     *
     * @param accountType the account types
     */
    public void addAccountTypes(final Set<IngenicoAccountType> accountType) {
        // Types build up across calls and are never cleared, so a reused instance keeps the
        // earlier types.
        allowedAccountTypes.addAll(accountType);
    }

    private void selectAccountType() {
        // With exactly one type, that type is chosen without prompting the device. An empty set or
        // several types still send a request.
        if (allowedAccountTypes.size() == 1) {
            listener.onAccountTypeSelected(allowedAccountTypes.iterator()
                    .next());
        } else {
            IngenicoAccountTypeSelectionRequest request = new IngenicoAccountTypeSelectionRequest();
            request.addAllowedAccountType(allowedAccountTypes);
            operation.startAccountTypeSelection(request);
        }
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onAccountTypeSelectionStarted() {
        listener.onStatus(IngenicoRbaWrapperStatus.ACCOUNT_TYPE_SELECTION_STARTED);
    }
}
