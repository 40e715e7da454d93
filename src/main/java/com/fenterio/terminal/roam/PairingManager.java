package com.fenterio.terminal.roam;

public class PairingManager {
    private static final PairingManager instance = new PairingManager();
    public static PairingManager getInstance() { return instance; }
}
