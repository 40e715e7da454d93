package com.fenterio.terminal.roam.connectivity;

public class UsbConnectingState { //GEN
}
