package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's ConnectionState values (no registry serves the SDK). */
public enum ConnectionState { Connected, Disconnected, Disconnecting, Connecting, Error }
