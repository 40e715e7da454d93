package com.fenterio.commerce;

/** Told before a card reader's daily reboot and when it reconnects afterwards. */
public interface ECLCardReaderDailyRebootNotificationListener {
    default void cardReaderWillPerformDailyReboot(long rebootTimeMs) {}

    default void cardReaderWillReconnect() {}
}
