package com.fenterio.commerce.datatype;

/**
 * Device families: Ingenico RBA and Roam RUA card readers, Star printers.
 */
public enum ECLDeviceProviderType {
    RBA, RUA, STAR
}
