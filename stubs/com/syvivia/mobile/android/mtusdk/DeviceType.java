package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's DeviceType values (no registry serves the SDK). */
public enum DeviceType { MMS }
