package com.syvivia.mobile.android.mtlib;

/** Stand-in for the card reader SDK's link kinds (no registry serves the SDK). */
public enum MTConnectionType { USB, BLEEMVT }
