package com.zebra.barcode.sdk.sms.entities;

/** A scanner model a configuration file applies to. */
public class ScannerConfigModel {
    private final String modelValue;

    public ScannerConfigModel(String modelValue) {
        this.modelValue = modelValue;
    }

    public String getModelValue() {
        return modelValue;
    }
}
