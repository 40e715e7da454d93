package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTime;

public interface ECLCardReaderGetDailyRebootTimeListener { //GEN
    void cardReaderGetDailyRebootTimeSuccess(CardReader cardReader, ECLTime eCLTime);
    void cardReaderGetDailyRebootTimeError(CardReader cardReader, ECLCommerceError eCLCommerceError);
}
