package com.zebra.sdk.printer;

/** Stand-in for the Zebra Link-OS SDK's printer languages (no registry serves the SDK). */
public enum PrinterLanguage { ZPL, CPCL }
