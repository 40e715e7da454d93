package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import java.util.Set;

public class IngenicoPaymentTypeSelectionRequest {
    private Object allowedPaymentTypes;
    public Object getAllowedPaymentTypes() { return allowedPaymentTypes; } //GEN??
    public void addAllowedPaymentType(Set<IngenicoPaymentType> set) { } //GEN
}
