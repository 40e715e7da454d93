package com.fenterio.commerce.datatype;

/**
 * How a card reader is reached: over the network (INET), or by whatever the device offers.
 */
public enum ECLConnectionMethod {
    UNKNOWN, INET
}
