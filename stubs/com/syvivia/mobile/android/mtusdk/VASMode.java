package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's VASMode values (no registry serves the SDK). */
public enum VASMode { Single }
