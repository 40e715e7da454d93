package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Hears whether a reader took its daily reboot time.
 */
public interface ECLCardReaderSetDailyRebootTimeListener {
    void cardReaderSetDailyRebootTime(ECLCardReaderInterface reader, com.fenterio.commerce.datatype.ECLTime time);

    void cardReaderSetDailyRebootTimeError(ECLCardReaderInterface reader, ECCError error);
}
