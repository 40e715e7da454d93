package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTime;

public interface ECLCardReaderGetDailyRebootTimeListener {
    default void cardReaderGetDailyRebootTimeSuccess(CardReader cardReader, ECLTime eCLTime) {}
    default void cardReaderGetDailyRebootTimeError(CardReader cardReader, ECLCommerceError eCLCommerceError) {}
}
