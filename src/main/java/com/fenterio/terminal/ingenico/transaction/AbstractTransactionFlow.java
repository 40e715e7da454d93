package com.fenterio.terminal.ingenico.transaction;

public abstract class AbstractTransactionFlow { //GEN
}
