package com.fenterio.terminal.roam.connectivity;

public class AudioConnectAndFindDevicesState { //GEN
}
