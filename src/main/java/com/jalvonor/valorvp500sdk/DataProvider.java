/*
 * Supplies the raw bytes stored under a numeric tag.
 */
package com.jalvonor.valorvp500sdk;

public interface DataProvider {
    byte[] getData2(int tag);
}
