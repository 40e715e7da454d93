package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import java.util.Set;

public class IngenicoPaymentTypeSelectionRequest {
    private java.util.EnumSet<IngenicoPaymentType> allowedPaymentTypes;
    public java.util.EnumSet<IngenicoPaymentType> getAllowedPaymentTypes() { return allowedPaymentTypes; }
    public void addAllowedPaymentType(Set<IngenicoPaymentType> set) { }
}
