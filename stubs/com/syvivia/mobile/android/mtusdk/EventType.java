package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's EventType values (no registry serves the SDK). */
public enum EventType { NFCData, NFCResponse, NFCAPDUResponse, TransactionStatus, AuthorizationRequest, ConnectionState, BarCodeData, DeviceNotification, OperationStatus, DisplayMessage, InputRequest, EnhancedInputRequest, CardData, PINData, NFCEvent }
