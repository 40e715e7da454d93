package com.fenterio.commerce;

import java.lang.ref.WeakReference;

/**
 * The public face of a transaction processor. Calls from the application are routed through the
 * transaction's current state (its handler), and every listener the application passes in is
 * wrapped so that its callbacks run on the account's dispatcher.
 */
abstract class BaseTransactionProcessor implements ECLTransactionProcessorInterface {

    protected final ECLDispatcher dispatcher;
    /** Hears the transactions that are started without a listener of their own; may be null. */
    protected final ECLTransactionProcessingListener defaultListener;
    protected DeviceManager<ECLCardReaderInterface> deviceManager;
    protected final WeakReference<AbstractAccount> accountReference;

    BaseTransactionProcessor(ECLDispatcher dispatcher, ECLTransactionProcessingListener defaultListener,
            DeviceManager<ECLCardReaderInterface> deviceManager, WeakReference<AbstractAccount> accountReference) {
        this.dispatcher = dispatcher;
        this.defaultListener = defaultListener;
        this.deviceManager = deviceManager;
        this.accountReference = accountReference;
    }

    abstract void processTransaction(BaseTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener);

    abstract void continueTransaction(BaseTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener);

    abstract void cancelTransaction(BaseTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener);

    abstract void completeEmvTransaction(BaseTransaction transaction, AbstractTender tender, ECLEmvCardTransactionOutcome outcome, ECLTransactionProcessingListener listener);

    protected abstract void handleEmvOutcome(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLEmvCardTransactionOutcome outcome, ECLTransactionProcessingListener listener);

    abstract boolean isEnabled();

    private ECLTransactionProcessingListener dispatching(ECLTransactionProcessingListener listener) {
        ECLTransactionProcessingListener target = listener != null ? listener : defaultListener;
        return target == null ? null : new DispatchingLoggingListener(target, dispatcher);
    }

    @Override
    public void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener) {
        BaseTransaction baseTransaction = (BaseTransaction) transaction;
        baseTransaction.getHandler().startTransaction(baseTransaction, tender, dispatching(listener), (TransactionProcessor) this);
    }

    @Override
    public void continueTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener) {
        BaseTransaction baseTransaction = (BaseTransaction) transaction;
        continueTransaction(baseTransaction, (AbstractTender) tender,
                new TransactionListenerDecorator(dispatching(listener), (TransactionProcessor) this));
    }

    @Override
    public void cancelTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionProcessingListener listener) {
        BaseTransaction baseTransaction = (BaseTransaction) transaction;
        ECLTransactionProcessingListener target = new TransactionListenerDecorator(dispatching(listener), (TransactionProcessor) this);
        if (baseTransaction.canCancel()) {
            cancelTransaction(baseTransaction, (AbstractTender) tender, target);
        } else {
            baseTransaction.getHandler().rejectTransaction(baseTransaction, tender, target, (TransactionProcessor) this);
        }
    }

    /** The transaction's own checks, then the tender's for this kind of transaction. */
    @Override
    public ECLValidationErrors validateTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender) {
        ECLValidationErrors errors = transaction.validate();
        if (errors == null) {
            errors = new ECLValidationErrors();
        }
        if (tender != null) {
            errors.addErrors(tender.validate(transaction.getType()));
        }
        return errors;
    }

    /** Picks the transaction up again after the card reader reported what the flow waited for. */
    void resumeTransaction(BaseTransaction transaction, AbstractTender tender, ECLTransactionProcessingListener listener) {
        continueTransaction(transaction, tender, listener);
    }

    void continueProcessingTransaction(BaseTransaction transaction, AbstractTender tender, CardReaderTransactionHandler handler) {
        continueTransaction(transaction, tender, handler);
    }

    void processEmvOutcome(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLEmvCardTransactionOutcome outcome, CardReaderTransactionHandler handler) {
        handleEmvOutcome(transaction, tender, outcome, handler);
    }

    /** A disabled processor starts transactions in the confirm state instead of processing them. */
    boolean useAlternateStartState() {
        return !isEnabled();
    }

    /** Clears what the previous transaction left behind before a new one starts. */
    void prepareTransaction() {
        reset();
    }

    void transactionFinished() {
        reset();
    }

    void reset() {
    }
}
