package com.fenterio.terminal.roam.connectivity;

public class AudioConnectAndPairState { //GEN
}
