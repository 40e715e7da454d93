package com.fenterio.terminal.roam.connectivity;

public class AudioDisconnectingState { //GEN
}
