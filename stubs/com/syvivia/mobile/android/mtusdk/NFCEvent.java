package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's NFCEvent values (no registry serves the SDK). */
public enum NFCEvent { AuthenticationFailed, TagRemoved, NFCMifareUltralight, MifareClassic1K, MifareClassic4K, MifareDESFire, Failed, IOFailed }
