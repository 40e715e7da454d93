package com.fenterio.terminal.roam.connectivity;

public class BluetoothDisconnectingState { //GEN
}
