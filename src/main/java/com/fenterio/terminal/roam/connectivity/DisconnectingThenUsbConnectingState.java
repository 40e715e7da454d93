package com.fenterio.terminal.roam.connectivity;

public class DisconnectingThenUsbConnectingState { //GEN
}
