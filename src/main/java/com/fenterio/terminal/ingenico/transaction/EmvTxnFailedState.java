/*
 * Final state for an EMV transaction that failed or ended early; setup must supply the wrapper,
 * listener, error and completion flag before enter. On entry it reads the EMV status through a new
 * IngenicoOperation and, only when a card is reported inserted, puts the card reader back in
 * ready-to-start mode. It then reports to the listener: onSuccess when completedNormally is true,
 * otherwise onError.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoEmvCardInsertedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.FailureListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvTxnFailedState extends TransactionState {
    private FailureListener listener;
    private IngenicoRbaWrapperError error;
    private boolean completedNormally;
    private IngenicoRbaWrapper wrapper;

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_FAILED;
    }

    @Override
    public void enter() {
        notifyFailure();
    }

    private void notifyFailure() {

        IngenicoEmvStatus emvStatus = new IngenicoOperation(wrapper).getEmvStatus();
        if (emvStatus != null && emvStatus.getCardInsertedStatus() == IngenicoEmvCardInsertedStatus.INSERTED) {

            // A card is still inserted: put the card reader back into the ready state directly.
            log.debug("put terminal in ready to start");
            IngenicoOperation.putCardReaderInReadyToStartMode(wrapper);

        } else {
            // No usable status: the pinpad is reset later in the flow instead.
            log.debug("the pinpad will be reset at the end of the flow");
        }

        if (!completedNormally) {
            // A hard reset is reported to the listener as a cancellation on the device, so
            // DeviceHardReset becomes CancelledOnDevice; a null error reaches onError unchanged.
            if (error != null && error.getCode() == IngenicoRbaWrapperError.Code.DeviceHardReset)
                error = IngenicoRbaWrapperError.CardReadError.CancelledOnDevice;

            listener.onError(error);
        } else {
            listener.onSuccess();
        }
    }

    public void setup(IngenicoRbaWrapper wrapper, FailureListener listener, IngenicoRbaWrapperError error, boolean completedNormally) {
        this.wrapper = wrapper;
        this.listener = listener;
        this.error = error;
        this.completedNormally = completedNormally;
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        logUnhandledMessage(id);
    }

    @Override
    public boolean isReady() {
        return false;
    }

}
