package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's VASProtocol values (no registry serves the SDK). */
public enum VASProtocol { Full }
