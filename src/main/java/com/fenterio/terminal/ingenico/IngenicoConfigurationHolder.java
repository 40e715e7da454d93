/*
 * Holds one IngenicoConfigurationHelper, created at class load, that every getConfigurationHelper
 * call returns.
 */
package com.fenterio.terminal.ingenico;

public final class IngenicoConfigurationHolder {

    private final static IngenicoConfigurationHelper configurationHelper = new IngenicoConfigurationHelper();

    public static IngenicoConfigurationHelper getConfigurationHelper() {
        return configurationHelper;
    }
}
