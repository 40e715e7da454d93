package com.syvivia.mobile.android.mtlib;

/** Stand-in for the card reader SDK's link states (no registry serves the SDK). */
public enum MTConnectionState { Disconnected, Connecting, Connected, Disconnecting, Error }
