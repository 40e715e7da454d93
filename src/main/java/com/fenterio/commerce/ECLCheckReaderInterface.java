package com.fenterio.commerce;

/**
 * A check reader.
 */
public interface ECLCheckReaderInterface extends ECLDeviceInterface {
}
