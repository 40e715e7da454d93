package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's TransactionStatus values (no registry serves the SDK). */
public enum TransactionStatus { CardInserted, CardRemoved, TransactionFailed, QuickChipDeferred, SignatureCaptureRequested, TransactionNotAccepted, TransactionApproved, TransactionCompleted, TechnicalFallback, CardSwiped, TransactionCancelled, HostCancelled, TimedOut, TransactionStartedFromDevice, TransactionStartedFromDeviceQuickChip, TransactionCancelledFromDevice }
