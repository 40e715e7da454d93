package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's PaymentMethod values (no registry serves the SDK). */
public enum PaymentMethod { Contactless, MSR, Contact, NFC }
