package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;

/** Tracks whether a reader pairing is under way; a connectivity state reports its end here. */
public class PairingManager {
    private static final PairingManager instance = new PairingManager();

    private volatile RuaConnectivityHelper lastPaired;

    public static PairingManager getInstance() { return instance; }

    public void onPairingFinished(RuaConnectivityHelper helper) {
        this.lastPaired = helper;
    }

    public RuaConnectivityHelper getLastPaired() { return lastPaired; }
}
