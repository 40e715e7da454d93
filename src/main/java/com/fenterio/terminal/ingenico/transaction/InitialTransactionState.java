package com.fenterio.terminal.ingenico.transaction;

public class InitialTransactionState { //GEN
}
