package com.fenterio.terminal.ingenico.transaction;

/** The flow before its first transaction: idle, so a transaction may start from it. */
public class InitialTransactionState extends NotStartedTransactionState {
}
