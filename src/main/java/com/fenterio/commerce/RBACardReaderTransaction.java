package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.commerce.CardReaderStateMachine.TransactionStateListener;

public class RBACardReaderTransaction extends CardReaderTransaction {
    private DefaultTransactionFlow transactionFlow;
    public void setTransactionFlow(DefaultTransactionFlow defaultTransactionFlow) { this.transactionFlow = defaultTransactionFlow; }
    private CardReaderStateMachine.TransactionStateListener listener;
    public CardReaderStateMachine.TransactionStateListener getListener() { return listener; }
    private ECLCardTransactionOutcome outcome;
    public ECLCardTransactionOutcome getOutcome() { return outcome; }
    public void setOutcome(ECLCardTransactionOutcome eCLCardTransactionOutcome) { this.outcome = eCLCardTransactionOutcome; }
    public DefaultTransactionFlow getTransactionFlow() { return transactionFlow; }
    private String deviceSerialNumber;
    public String getDeviceSerialNumber() { return deviceSerialNumber; }
    private String rbaTransactionNumber;
    public String getRbaTransactionNumber() { return rbaTransactionNumber; }
    public RBACardReaderTransaction(ECLCardReaderTransactionDetails details) { super(details); }
    public void setListener(TransactionStateListener transactionStateListener) { this.listener = transactionStateListener; }
}
