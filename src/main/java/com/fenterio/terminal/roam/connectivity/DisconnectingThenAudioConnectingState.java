package com.fenterio.terminal.roam.connectivity;

public class DisconnectingThenAudioConnectingState { //GEN
}
