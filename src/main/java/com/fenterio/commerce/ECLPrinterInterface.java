package com.fenterio.commerce;

/**
 * A receipt printer.
 */
public interface ECLPrinterInterface extends ECLDeviceInterface {
    /** Null when the printer can print now. */
    ECLCommerceError validate();
}
