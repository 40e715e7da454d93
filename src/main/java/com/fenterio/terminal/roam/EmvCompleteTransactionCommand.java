package com.fenterio.terminal.roam;

public class EmvCompleteTransactionCommand { //GEN
}
