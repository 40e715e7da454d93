package com.fenterio.terminal.roam.connectivity;

public class DisconnectingThenBluetoothConnectingState { //GEN
}
