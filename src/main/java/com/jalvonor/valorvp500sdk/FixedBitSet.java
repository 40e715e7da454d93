/*
 * Wraps a BitSet with a fixed 64-bit width so that toString prints a string of '0' and '1'
 * characters of exactly that width.
 */
package com.jalvonor.valorvp500sdk;

import java.util.BitSet;

public final class FixedBitSet extends BitSet {
    public final int length = 64;

    public FixedBitSet() {
        super(64);
    }

    // все биты фиксированной длины, начиная с нулевого
    @Override
    public String toString() {
        // Bits are printed in index order, bit 0 first, so setting bits 0 and 3 gives "1001"
        // followed by 60 zeros; bits at 64 or above never show.
        StringBuilder buffer = new StringBuilder(this.length);
        for (int i = 0; i < this.length; ++i) {
            if (get(i))
                buffer.append('1');
            else
                buffer.append('0');
        }
        return buffer.toString();
    }
}
