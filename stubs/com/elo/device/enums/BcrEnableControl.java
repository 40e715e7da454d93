package com.elo.device.enums;

/** Stand-in for the Elo device SDK's barcode-reader control level (no registry serves the SDK). */
public enum BcrEnableControl { NONE, FULL }
