package com.fenterio.terminal.ingenico.gratuity;

public enum GratuityFlowState {
    CANCELLATION_CONFIRMATION, CANCELLED, QUICK_VALUE_SELECTION, VALUE_CUSTOM_ENTRY, VERIFY_VALUE;
}
