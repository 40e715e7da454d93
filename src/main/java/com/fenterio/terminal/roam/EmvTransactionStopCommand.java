package com.fenterio.terminal.roam;

public class EmvTransactionStopCommand { //GEN
}
