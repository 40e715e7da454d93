package com.fenterio.commerce;

/**
 * The terminal configuration a request needs is missing.
 */
class ConfigurationException extends Exception {
    ConfigurationException() {
        super("Terminal configuration is missing");
    }
}
