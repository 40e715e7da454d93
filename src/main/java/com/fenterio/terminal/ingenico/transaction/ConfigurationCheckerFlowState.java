package com.fenterio.terminal.ingenico.transaction;

public enum ConfigurationCheckerFlowState {
    CHECK_FOR_SESSION_KEYS, CHECK_FOR_US_COMMON_DEBIT_SETTINGS, FINALIZED, NOT_STARTED;
}
