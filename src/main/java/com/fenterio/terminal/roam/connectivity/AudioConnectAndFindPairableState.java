package com.fenterio.terminal.roam.connectivity;

public class AudioConnectAndFindPairableState { //GEN
}
