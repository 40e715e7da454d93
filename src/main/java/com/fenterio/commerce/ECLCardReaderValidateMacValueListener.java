package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears whether a MAC value matched the one the reader calculated.
 */
public interface ECLCardReaderValidateMacValueListener {
    void cardReaderValidatedMacValue(ECLCardReaderInterface reader, boolean valid);

    void cardReaderValidateMacValueError(ECLCardReaderInterface reader, ECCError error);
}
