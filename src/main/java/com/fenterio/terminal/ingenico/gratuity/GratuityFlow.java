/*
 * Runs the whole gratuity entry on an Ingenico device as a chain of screen states: quick value
 * selection, optional custom entry, value verification and a cancellation confirmation, ending in
 * a completed or cancelled state. start registers a message queue with the EventCallbackHandler
 * and queues the first step. Device replies come back through RbaMessageListener, which forwards
 * each message id to whichever state is current. The show methods that open a screen each create a
 * state, make it current, and give it a listener whose callbacks either call gotoNextState or jump
 * back to quick value selection. The chosen option, amount and percentage live in shared fields
 * and end up in the single result sent to the GratuityEntryListener.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.DeviceCommand;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.FormEntry;
import com.fenterio.terminal.ingenico.HardReset;
import com.fenterio.terminal.ingenico.IngenicoMessageQueue;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.MenuResponse;
import com.fenterio.terminal.ingenico.NoOpResponseVisitor;
import com.fenterio.terminal.ingenico.NumericInput;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCancellationConfirmationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityCustomValueEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityValueVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.CancellationConfirmationListener;
import com.fenterio.terminal.ingenico.gratuity.listener.CustomValueEntryListener;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityEntryListener;
import com.fenterio.terminal.ingenico.gratuity.listener.QuickValueSelectionListener;
import com.fenterio.terminal.ingenico.gratuity.listener.ValueVerificationListener;
import com.fenterio.terminal.ingenico.util.GratuityValues;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GratuityFlow {

    private static final Logger LOG = LoggerFactory
        .getLogger(GratuityFlow.class);

    private final IngenicoRbaWrapper wrapper;
    private final EventCallbackHandler wrapperService;

    /**
     * Created on the first start and cleared by stop. While it is null, dispatch drops commands.
     */
    private IngenicoMessageQueue processor = null;
    /**
     * Device messages are routed to this object, so it must be replaced before the next prompt is
     * sent.
     */
    private BaseGratuityState currentState = new InitialState();
    private GratuityEntryListener listener = null;

    private GratuityFlowConfig gratuityConfig = null;
    private final List<GratuityQuickValue> quickValues = new ArrayList<GratuityQuickValue>();

    /**
     * These hold the choices made on the current pass. selectedAmount and selectedPercentage feed
     * verification and the final result, and quickValuesSkipped is reset only by loadConfig.
     */
    private IngenicoGratuityQuickValueSelection selectedQuickValue = null;
    private boolean quickValuesSkipped = false;
    private ECLMoney selectedAmount = null;
    private BigDecimal selectedPercentage = null;

    public GratuityFlow(IngenicoRbaWrapper pWrapper,
        EventCallbackHandler pWrapperService) {
        wrapper = pWrapper;
        wrapperService = pWrapperService;
    }

    /**
     * Only the first call, or the first call after stop, creates and registers the queue. The work
     * itself runs as a queued command. If the current state reports complete, the config is loaded
     * and quick value selection begins. Otherwise onEntryDone is called on the listener, which
     * relies on setListener having been called first.
     */
    public void start(final GratuityFlowConfig pConfig) {
        if (processor == null) {
            processor = new IngenicoMessageQueue(new RbaMessageListener());
            wrapperService.addProcessor(processor);
        }
        dispatch(() -> {
            if (currentState.isComplete()) {
                loadConfig(pConfig);
                notifyStatus(IngenicoRbaWrapperStatus.GRATUITY_ENTRY_STARTED);
                showQuickValueSelection();
            } else {
                listener.onEntryDone();
            }
        });
    }

    public void setListener(GratuityEntryListener pListener) {
        listener = pListener;
    }

    private void loadConfig(GratuityFlowConfig pConfig) {
        gratuityConfig = pConfig;

        List<GratuityQuickValue> values = pConfig.getQuickValues();

        // A null or empty configured list is replaced by the defaults, so the index lookups below
        // never work from an empty configured list.
        if (values == null || values.isEmpty()) {
            values = GratuityValues.defaultQuickValues();
        }

        quickValues.clear();
        quickValues.addAll(values);
        quickValuesSkipped = false;
    }

    private void notifyStatus(IngenicoRbaWrapperStatus pStatus) {
        // The listener is read once into a local, so the null check and the call use the same
        // reference. With no listener the notice is dropped.
        GratuityEntryListener thisListener = this.listener;
        if (thisListener != null) {
            thisListener.onStatus(pStatus);
        }
    }

    private void notifyResult() {
        // The result pairs the selected quick option with the stored amount. selectedPercentage is
        // not part of it.
        IngenicoGratuityEntryResponse result = new IngenicoGratuityEntryResponse(
            selectedQuickValue, selectedAmount);

        GratuityEntryListener thisListener = this.listener;
        if (thisListener != null) {
            thisListener.onResponse(result);
        }
    }

    private void notifyError(IngenicoRbaWrapperError pError) {
        GratuityEntryListener thisListener = this.listener;
        if (thisListener != null) {
            thisListener.onError(pError);
        }
    }

    /**
     * Commands run on the message queue. Before start or after stop they are logged and discarded.
     */
    private void dispatch(DeviceCommand command) {
        IngenicoMessageQueue thisProcessor = this.processor;
        if (thisProcessor != null) {
            thisProcessor.addCommand(command);
        } else {
            LOG.error("no processor for command");
        }
    }

    /**
     * Called from each step's onDone. Selection leads to showQuickValues, custom entry to
     * verification, a confirmed cancellation to the cancelled state, and an accepted verification
     * to completion. Any other state does nothing.
     */
    private void gotoNextState() {

        LOG.debug(
            "[INGENICO] - GratuityFlow :: gotoNextState :: currentState == {}",
            currentState.getState());

        switch (currentState.getState()) {
            case QUICK_VALUE_SELECTION:
                showQuickValues();
                break;
            case VALUE_CUSTOM_ENTRY:
                showValueVerification();
                break;
            case CANCELLATION_CONFIRMATION:
                declineFlow();
                break;
            case VERIFY_VALUE:
                completeFlow();
                break;
            default:
                break;
        }
    }

    private void completeFlow() {
        setState(new CompletedState());
        notifyResult();
    }

    private void declineFlow() {
        setState(new CancelledState());
        notifyError(IngenicoRbaWrapperError.GratuityFlowError.DeclinedGratuityOnDevice);
    }

    /**
     * If the customer accepted without choosing a quick value, the listener is asked to show its
     * own entry. Otherwise, options 1 to 3 store their amount and percent and go straight to
     * verification, while CUSTOM opens numeric entry.
     */
    private void showQuickValues() {
        if (quickValuesSkipped) {
            listener.onShowEntry();
        } else {
            switch (selectedQuickValue) {
                case OPTION_1:
                case OPTION_2:
                case OPTION_3:
                    storeAmount(
                                quickValueFor(selectedQuickValue),
                                percentFor(selectedQuickValue));
                    showValueVerification();
                    break;

                case CUSTOM:
                    showCustomValue();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Unregisters and stops the queue and clears the field, so a later start builds a new one.
     */
    public void stop() {
        IngenicoMessageQueue thisProcessor = this.processor;
        if (thisProcessor != null) {
            wrapperService.removeProcessor(thisProcessor);
            thisProcessor.stop();
            processor = null;
        }
    }

    private void storeAmount(ECLMoney pAmount, BigDecimal pPercentage) {
        selectedAmount = pAmount;
        selectedPercentage = pPercentage;
    }

    /**
     * A custom amount's percentage is computed against the base amount. A null amount is ignored
     * and leaves the previous selection in place.
     */
    private void applyAmount(ECLMoney pAmount) {
        if (pAmount != null) {
            ECLMoney origAmount = gratuityConfig.getBaseAmount();
            BigDecimal percentage = GratuityValues.percentOf(origAmount,
                pAmount);
            storeAmount(pAmount, percentage);
        }
    }

    /**
     * Maps options 1 to 3 to list positions 0 to 2. Any other selection yields null.
     */
    private ECLMoney quickValueFor(IngenicoGratuityQuickValueSelection pSelection) {
        ECLMoney quickValue = null;
        switch (pSelection) {
            case OPTION_1:
                quickValue = quickValueAt(0);
                break;
            case OPTION_2:
                quickValue = quickValueAt(1);
                break;
            case OPTION_3:
                quickValue = quickValueAt(2);
                break;
            default:
                break;
        }
        return quickValue;
    }

    private BigDecimal percentFor(IngenicoGratuityQuickValueSelection pSelection) {
        BigDecimal percent = null;
        switch (pSelection) {
            case OPTION_1:
                percent = percentAt(0);
                break;
            case OPTION_2:
                percent = percentAt(1);
                break;
            case OPTION_3:
                percent = percentAt(2);
                break;
            default:
                break;
        }
        return percent;
    }

    /**
     * An index past the end falls back to the last entry. For example, with two quick values,
     * index 2 gives adjusted index 1, so OPTION_3 repeats OPTION_2's value.
     */
    private ECLMoney quickValueAt(int index) {
        int size = quickValues.size();
        int adjusted = size <= index ? size - 1 : index;
        GratuityQuickValue quickValue = quickValues.get(adjusted);
        ECLMoney base = gratuityConfig.getBaseAmount();
        return GratuityValues.quickValueAmount(quickValue, base);
    }

    /**
     * Uses the same clamping as quickValueAt, so the amount and the percent always come from the
     * same entry.
     */
    private BigDecimal percentAt(int index) {
        int size = quickValues.size();
        int adjusted = size <= index ? size - 1 : index;
        GratuityQuickValue quickValue = quickValues.get(adjusted);
        ECLMoney base = gratuityConfig.getBaseAmount();
        return GratuityValues.quickValuePercent(quickValue, base);
    }

    private void showQuickValueSelection() {
        QuickValueSelectionListener callback = new QuickValueSelectionListener() {

            @Override
            public void onResponse(
                IngenicoGratuityQuickValueSelectionResponse pResponse) {
                LOG.debug("[INGENICO] - GratuityFlow :: onStateQuickValueSelection - Success - Selection: "
                    + pResponse.getGratuityQuickValueSelection());

                IngenicoGratuityQuickValueSelection selection = pResponse.getGratuityQuickValueSelection();
                // Only the four real selections advance the flow. UNKNOWN or any other value is
                // ignored, and no further step starts.
                switch (selection) {
                    case OPTION_1:
                    case OPTION_2:
                    case OPTION_3:
                    case CUSTOM:
                        setSelection(pResponse.getGratuityQuickValueSelection());
                        onDone();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onError(IngenicoRbaWrapperError pError) {
                LOG.error("[INGENICO] - GratuityFlow :: onStateQuickValueSelection - Failure -> "
                    + pError);
                IngenicoRbaWrapperError.GratuityFlowError qvsError = IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice;

                // A cancel on the selection screen asks for confirmation instead of failing. Any
                // other error ends the flow with that error.
                if (pError == qvsError) {
                    showCancellationConfirmation();
                } else {
                    notifyError(pError);
                }
            }

            @Override
            public void onAccept() {
                // Accepting without a choice marks the quick values as skipped, which makes
                // showQuickValues hand off to the listener's own entry.
                quickValuesSkipped = true;
                onDone();
            }

            @Override
            public void onStatus(IngenicoRbaWrapperStatus pStatus) {
                notifyStatus(pStatus);
            }

            @Override
            public void onDone() {
                onStatus(IngenicoRbaWrapperStatus.GRATUITY_QUICK_VALUE_ENTRY_COMPLETED);
                gotoNextState();
            }
        };

        QuickValueSelectionState state = new QuickValueSelectionState();
        // The state becomes current before its prompt is sent, so the device's reply is routed to
        // it. The setters run before onEnter so their values are in place when the prompt starts.
        setState(state);

        state.start(wrapper, callback);
        
        state.setAmount(gratuityConfig.getBaseAmount());
        state.setQuickValues(quickValues);
        state.setCustomAllowed(gratuityConfig.isCustomAllowed());
        state.onEnter();
    }

    private void showCustomValue() {
        CustomValueEntryListener callback = new CustomValueEntryListener() {
            @Override
            public void onResponse(
                IngenicoGratuityCustomValueEntryResponse pResponse) {
                ECLMoney customValue = pResponse.getCustomGratuityValue();
                LOG.debug("[INGENICO] - GratuityFlow :: onStateCustomValueEntry - Success - Amount: "
                    + (customValue != null ? customValue.getAmount() : null));
                // The custom amount is applied before onDone so that verification shows it.
                applyAmount(pResponse.getCustomGratuityValue());
                onDone();
            }

            @Override
            public void onError(IngenicoRbaWrapperError pError) {
                LOG.error("[INGENICO] - GratuityFlow :: onStateCustomValueEntry - Failure -> "
                    + pError);
                // Errors are compared by code. A cancel on the numeric entry returns to quick
                // value selection instead of failing the flow.
                if (pError.getCode() == IngenicoRbaWrapperError.NumericInputError.CancelledNumericInputOnDevice
                    .getCode()) {
                    onStatus(IngenicoRbaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED);
                    showQuickValueSelection();
                } else {
                    notifyError(pError);
                }
            }

            @Override
            public void onStatus(IngenicoRbaWrapperStatus pStatus) {
                notifyStatus(pStatus);
            }

            @Override
            public void onDone() {
                onStatus(IngenicoRbaWrapperStatus.GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED);
                gotoNextState();
            }
        };

        CustomValueEntryState state = new CustomValueEntryState();
        setState(state);

        state.start(wrapper, callback);
        
        state.setAmount(gratuityConfig.getBaseAmount());
        state.onEnter();
    }

    private void showValueVerification() {
        ValueVerificationListener callback = new ValueVerificationListener() {
            @Override
            public void onResponse(
                IngenicoGratuityValueVerificationResponse pResponse) {
                LOG.debug("[INGENICO] - GratuityFlow :: onStateValueVerification - Accepted Amount?: "
                    + pResponse.didAcceptAmount());
                // A rejected amount restarts at quick value selection. The earlier selection
                // fields stay set until a new choice overwrites them.
                if (pResponse.didAcceptAmount()) {
                    onDone();
                } else {
                    onStatus(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                    showQuickValueSelection();
                }
            }

            @Override
            public void onError(IngenicoRbaWrapperError pError) {
                LOG.debug("[INGENICO] - GratuityFlow :: onStateValueVerification - Failure -> "
                    + pError);
                onStatus(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                notifyError(pError);
            }

            @Override
            public void onStatus(IngenicoRbaWrapperStatus pStatus) {
                notifyStatus(pStatus);
            }

            @Override
            public void onDone() {
                onStatus(IngenicoRbaWrapperStatus.GRATUITY_VALUE_VERIFICATION_COMPLETED);
                gotoNextState();
            }
        };

        ValueVerificationState state = new ValueVerificationState();
        setState(state);

        state.start(wrapper, callback);

        state.setOriginalAmount(gratuityConfig.getBaseAmount());
        state.setTip(selectedAmount, selectedPercentage);
        // The total shown is the base plus the tip. For example, a base of 4000 with a tip of 600
        // in the same currency gives 4600.
        ECLMoney total = ECLMoneyUtil.add(gratuityConfig.getBaseAmount(), selectedAmount);
        state.setTotalAmount(total);
        state.onEnter();
    }

    private void showCancellationConfirmation() {
        CancellationConfirmationListener callback = new CancellationConfirmationListener() {
            @Override
            public void onResponse(
                IngenicoGratuityCancellationConfirmationResponse pResponse) {
                LOG.debug("[INGENICO] - GratuityFlow :: onGratuityCancellationConfirmationAvailable - didCancel?: "
                    + pResponse.didCancelGratuity());
                // Confirming cancellation moves to the cancelled state through gotoNextState.
                // Declining goes back to quick value selection.
                if (pResponse.didCancelGratuity()) {
                    onDone();
                } else {
                    showQuickValueSelection();
                }
            }

            @Override
            public void onError(IngenicoRbaWrapperError pError) {
                LOG.debug("[INGENICO] - GratuityFlow :: onGratuityCancellationConfirmationAvailable - Failure -> "
                    + pError);
                onStatus(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED);
                notifyError(pError);
            }

            @Override
            public void onStatus(IngenicoRbaWrapperStatus pStatus) {
                notifyStatus(pStatus);
            }

            @Override
            public void onDone() {
                onStatus(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED);
                gotoNextState();
            }
        };

        CancellationConfirmationState state = new CancellationConfirmationState();
        setState(state);

        state.start(wrapper, callback);
        state.onEnter();
    }

    /**
     * A null current or new state is only logged; the assignment still happens.
     */
    private void setState(BaseGratuityState newState) {
        if (currentState == null) {
            LOG.error("unexpected null for currentGratuityState");
        }
        if (newState == null) {
            LOG.error("setting currentGratuityState to null");
        }
        LOG.debug("set currentGratuityState to {} from {}", newState,
            currentState);
        currentState = newState;
    }

    private void setSelection(IngenicoGratuityQuickValueSelection pSelection) {
        selectedQuickValue = pSelection;
    }

    /**
     * Device messages go to whatever state is current, which is why each show method sets the
     * state before its prompt starts.
     */
    private void dispatchMessage(MESSAGE_ID messageId) {
        currentState.handleMessage(messageId);
    }

    /**
     * Turns queued device responses into message ids for the current state. A hard reset bypasses
     * the states and reports an error directly, and other response types fall through to
     * NoOpResponseVisitor.
     */
    private class RbaMessageListener extends NoOpResponseVisitor {

        @Override
        public void visitHardReset(HardReset pHardReset) {
            notifyError(IngenicoRbaWrapperError.DeviceError.DeviceHardReset);
        }

        @Override
        public void visitNumericInput(NumericInput pNumericInput) {
            dispatchMessage(MESSAGE_ID.M21_NUMERIC_INPUT);
        }

        @Override
        public void visitFormEntry(FormEntry pFormEntry) {
            dispatchMessage(MESSAGE_ID.M24_FORM_ENTRY);
        }

        @Override
        public void visitMenu(MenuResponse pMenuResponse) {
            dispatchMessage(MESSAGE_ID.M35_MENU);
        }
    }
}
