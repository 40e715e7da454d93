package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.CardStatusEvent;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoDeviceHolder;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import java.util.Optional;

/**
 * This class handles the EMV card removal operation.
 * <p/>
 * Flow Overview:
 * <ol>
 * <li>Create an instance</li>
 * <li>Call {@link #enter()}</li>
 * <li>Send {@link #onEvent(com.fenterio.terminal.ingenico.CardStatusEvent)} events as they arrive</li>
 * </ol>
 * <p/>
 * If the card is not inserted, the notification will be sent immediately. Otherwise,
 * the notification will be sent once the card is removed.
 */
public class EmvRemoveCardState extends TransactionState {
    /**
     * Applied only to UPP devices, or when no device information is available.
     */
    private static final long REMOVE_DELAY_MS = 300;

    private final IngenicoOperation statusQuery;
    private final IngenicoRbaWrapper wrapper;
    private final CardRemovedListener listener;

    public EmvRemoveCardState(IngenicoRbaWrapper wrapper, CardRemovedListener listener) {
        this.statusQuery = new IngenicoOperation(wrapper);
        this.wrapper = wrapper;
        this.listener = listener;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_REMOVE_CARD;
    }

    @Override
    public void enter() {
        // Short delay before the card status is read, for UPP devices or when the device is unknown
        IngenicoDeviceInformation deviceInformation = IngenicoDeviceHolder.getInstance()
                .getDeviceInformation();
        // Missing device information is treated the same as a UPP device.
        if (deviceInformation == null || deviceInformation.isUppDevice()) {
            try {
                Thread.sleep(REMOVE_DELAY_MS);
            } catch (InterruptedException ex) {
                log.error("Could not delay 33.01 status message to RBA");
            }
        }
        // When a card is inserted, nothing is notified here. Notification waits for a REMOVED
        // event in onEvent.
        if (Optional.ofNullable(statusQuery.getEmvStatus())
                .map(status -> status.getCardInsertedStatus())
                .orElse(null) == IngenicoEmvCardInsertedStatus.INSERTED) {
            // Show the REMOVE_CARD predefined message on the device
            IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest();
            request.setPredefinedMessageType(IngenicoPredefinedMessageType.REMOVE_CARD);
            IngenicoOperation.showPredefinedMessage(wrapper, request, null);
        } else {
            // No card inserted: notify immediately
            listener.removed();
        }
    }

    /**
     * Notify when the card is removed.
     *
     * @param event Card event.
     */
    @Override
    public void onEvent(CardStatusEvent event) {
        // Any other card status is ignored.
        if (event.getCardStatus() == IngenicoCardStatus.REMOVED) {
            listener.removed();
        }
    }

    /**
     * Listener for card removal events.
     */
    public interface CardRemovedListener {
        void removed();
    }
}
