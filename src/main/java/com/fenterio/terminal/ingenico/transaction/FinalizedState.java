/*
 * Ends a transaction by returning the pinpad to ready-to-start mode once no card is in the reader;
 * while a card is still inserted it only logs and leaves the pinpad as it is. Unlike the base
 * class defaults, it reports itself as neither ready nor retryable.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoDeviceHolder;
import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

public class FinalizedState extends TransactionState {
    /**
     * Pause in milliseconds, applied only for the model named in slowPinpadModel.
     */
    private static final long delayMillis = 300L;
    private static final String slowPinpadModel = "lk2500";

    private final IngenicoRbaWrapper wrapper;

    public FinalizedState(IngenicoRbaWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.FINALIZED;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public void enter() {
        IngenicoOperation operation = new IngenicoOperation(wrapper);
        IngenicoEmvStatus status = operation.getEmvStatus();

        // A null EMV status is treated the same as a card that is not inserted.
        if(status == null || status.getCardInsertedStatus() != IngenicoEmvCardInsertedStatus.INSERTED) {
            log.debug("Card is not inserted, going to put the pinpad in ready to start mode now");

            IngenicoDeviceInformation deviceInfo = IngenicoDeviceHolder.getInstance().getDeviceInformation();
            if(deviceInfo != null) {
                String deviceModel = deviceInfo.getDeviceModel();
                // The model match ignores case, so "LK2500" also triggers the delay; missing
                // device information or a missing model skips it.
                if(deviceModel != null && deviceModel.equalsIgnoreCase(slowPinpadModel)) {
                    try {
                        Thread.sleep(delayMillis); // Delay before sending the OFFLINE message to this model
                    } catch (InterruptedException e) {
                        // On interruption the delay is cut short, the error is logged and the
                        // ready-to-start call still goes out.
                        log.error("Could not delay OFFLINE message to RBA");
                    }
                }
            }

            IngenicoOperation.putCardReaderInReadyToStartMode(wrapper);
        } else {
            log.debug("Card not yet removed, need to wait for it");
        }
    }
}
