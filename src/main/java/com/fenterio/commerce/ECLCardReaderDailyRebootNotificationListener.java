package com.fenterio.commerce;

public interface ECLCardReaderDailyRebootNotificationListener {
    Object cardReaderWillPerformDailyReboot(long p0); //GEN??
}
