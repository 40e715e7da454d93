package com.elo.device.enums;

/** Stand-in for the Elo device SDK's peripheral state (no registry serves the SDK). */
public enum Status { ENABLED, DISABLED }
